/*
 * A flat, serializable record that carries one row of combined device and line data for a
 * provider. It is exposed to XML under the element names given on each field. Access type NONE
 * means only the annotated fields are bound, and every getter and setter is a plain pass-through.
 */
package com.midator.platform.services.axl_query.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "deviceAndLine")
@XmlAccessorType(XmlAccessType.NONE)
public class DeviceAndLine implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The field is set by the caller and is not derived from any other field.
     */
    @XmlElement(name = "providerId")
    private Long providerId;

    /**
     * Each element name is given explicitly, so renaming a Java field alone does not change the
     * XML.
     */
    @XmlElement(name = "ePkid")
    private String ePkid;
    @XmlElement(name = "eFirstname")
    private String eFirstname;
    @XmlElement(name = "eLastname")
    private String eLastname;

    @XmlElement(name = "dName")
    private String dName;
    @XmlElement(name = "nDnorpattern")
    private String nDnorpattern;
    @XmlElement(name = "rpName")
    private String rpName;
    @XmlElement(name = "cfdCfadestination")
    private String cfdCfadestination;
    /**
     * Primitive booleans default to false when never set and are always written. Unset String
     * fields stay null, and JAXB omits them.
     */
    @XmlElement(name = "cfdCfavoicemailenabled")
    private boolean cfdCfavoicemailenabled;
    @XmlElement(name = "extensionMobility")
    private boolean extensionMobility;

    public Long getProviderId() {
        return providerId;
    }

    public void setProviderId(Long providerId) {
        this.providerId = providerId;
    }

    /**
     * These four fields are annotated after the accessors but are bound all the same, because
     * binding reads field annotations regardless of position.
     */
    @XmlElement(name = "dmodel")
    private String dmodel;

    @XmlElement(name = "tksupportfeature")
    private String tksupportfeature;

    @XmlElement(name = "tkmodelsupportfeature")
    private String tkmodelsupportfeature;

    @XmlElement(name = "ddescription")
    private String ddescription;

    public String getePkid() {
        return ePkid;
    }

    public void setePkid(String ePkid) {
        this.ePkid = ePkid;
    }

    public String geteFirstname() {
        return eFirstname;
    }

    public void seteFirstname(String eFirstname) {
        this.eFirstname = eFirstname;
    }

    public String geteLastname() {
        return eLastname;
    }

    public void seteLastname(String eLastname) {
        this.eLastname = eLastname;
    }

    public String getdName() {
        return dName;
    }

    public void setdName(String dName) {
        this.dName = dName;
    }

    public String getnDnorpattern() {
        return nDnorpattern;
    }

    public void setnDnorpattern(String nDnorpattern) {
        this.nDnorpattern = nDnorpattern;
    }

    public String getRpName() {
        return rpName;
    }

    public void setRpName(String rpName) {
        this.rpName = rpName;
    }

    public String getCfdCfadestination() {
        return cfdCfadestination;
    }

    public void setCfdCfadestination(String cfdCfadestination) {
        this.cfdCfadestination = cfdCfadestination;
    }

    /**
     * Bean-based tools such as Jackson accept get-prefixed boolean getters as well as is-prefixed
     * ones.
     */
    public boolean getCfdCfavoicemailenabled() {
        return cfdCfavoicemailenabled;
    }

    public void setCfdCfavoicemailenabled(boolean cfdCfavoicemailenabled) {
        this.cfdCfavoicemailenabled = cfdCfavoicemailenabled;
    }

    public boolean getExtensionMobility() {
        return extensionMobility;
    }

    public void setExtensionMobility(boolean extensionMobility) {
        this.extensionMobility = extensionMobility;
    }

    public String getDmodel() {
        return dmodel;
    }

    public void setDmodel(String dmodel) {
        this.dmodel = dmodel;
    }

    public String getTksupportfeature() {
        return tksupportfeature;
    }

    public void setTksupportfeature(String tksupportfeature) {
        this.tksupportfeature = tksupportfeature;
    }

    public String getTkmodelsupportfeature() {
        return tkmodelsupportfeature;
    }

    public void setTkmodelsupportfeature(String tkmodelsupportfeature) {
        this.tkmodelsupportfeature = tkmodelsupportfeature;
    }

    public String getDdescription() {
        return ddescription;
    }

    public void setDdescription(String ddescription) {
        this.ddescription = ddescription;
    }

    /**
     * Leaves out dmodel, tksupportfeature, tkmodelsupportfeature and ddescription.
     */
    @Override
    public String toString() {
        return "DeviceAndLine [providerId=" + providerId + ", ePkid=" + ePkid
                + ", eFirstname=" + eFirstname + ", eLastname=" + eLastname
                + ", dName=" + dName + ", nDnorpattern=" + nDnorpattern
                + ", rpName=" + rpName + ", cfdCfadestination="
                + cfdCfadestination + ", cfdCfavoicemailenabled="
                + cfdCfavoicemailenabled + ", extensionMobility="
                + extensionMobility + "]";
    }

}
