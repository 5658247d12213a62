/*
 * Holds one single sign-on configuration stored by Spring Data MongoDB in the "SSO" collection. It
 * carries an enable flag, a type string, a set of iDP-prefixed host, entity, endpoint and
 * certificate strings, a set of sP-prefixed entity and URL strings, and a list of group strings.
 * Every member is a plain accessor, and no value is validated or derived here.
 */
package com.midator.platform.mongo.model;

import java.util.List;

import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "SSO")
public class SSO extends BaseEntity {

    /**
     * A Boolean wrapper, so it can be null as well as true or false. getEnabled returns null
     * unchanged, and unboxing it directly, as in if (sso.getEnabled()), throws
     * NullPointerException when the value is unset.
     */
    private Boolean enabled;

    private String typeConfiguration;

    /**
     * The accessors keep a lowercase letter after get/set, as in getiDPHost and getsPEntityID,
     * matching the field casing. Renaming a field without renaming its accessors changes the bean
     * property name.
     */
    private String iDPHost;
    private String iDPEntityID;
    private String iDPEndPoint;
    private String iDPLogoutEndPoint;
    /**
     * The certificates are held as plain strings. Nothing in this class parses them or checks
     * their format.
     */
    private String certificateX509;
    private String certificateX509Signing;
    private String certificateX509Encrytion;

    private String sPEntityID;
    private String sPMetadaURL;
    private String sPAssertionConsumerURL;
    private String sPSingleLogoutURL;

    /**
     * The getter returns this same list and the setter keeps the caller's list, so changes through
     * either reference are shared. Nothing here checks that the entries match stored groups.
     */
    private List<String> groups;

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getTypeConfiguration() {
        return typeConfiguration;
    }

    public void setTypeConfiguration(String typeConfiguration) {
        this.typeConfiguration = typeConfiguration;
    }

    public String getiDPHost() {
        return iDPHost;
    }

    public void setiDPHost(String iDPHost) {
        this.iDPHost = iDPHost;
    }

    public String getiDPEntityID() {
        return iDPEntityID;
    }

    public void setiDPEntityID(String iDPEntityID) {
        this.iDPEntityID = iDPEntityID;
    }

    public String getiDPEndPoint() {
        return iDPEndPoint;
    }

    public void setiDPEndPoint(String iDPEndPoint) {
        this.iDPEndPoint = iDPEndPoint;
    }

    public String getiDPLogoutEndPoint() {
        return iDPLogoutEndPoint;
    }

    public void setiDPLogoutEndPoint(String iDPLogoutEndPoint) {
        this.iDPLogoutEndPoint = iDPLogoutEndPoint;
    }

    public String getCertificateX509() {
        return certificateX509;
    }

    public void setCertificateX509(String certificateX509) {
        this.certificateX509 = certificateX509;
    }

    public String getCertificateX509Signing() {
        return certificateX509Signing;
    }

    public void setCertificateX509Signing(String certificateX509Signing) {
        this.certificateX509Signing = certificateX509Signing;
    }

    public String getCertificateX509Encrytion() {
        return certificateX509Encrytion;
    }

    public void setCertificateX509Encrytion(String certificateX509Encrytion) {
        this.certificateX509Encrytion = certificateX509Encrytion;
    }

    public String getsPEntityID() {
        return sPEntityID;
    }

    public void setsPEntityID(String sPEntityID) {
        this.sPEntityID = sPEntityID;
    }

    public String getsPMetadaURL() {
        return sPMetadaURL;
    }

    public void setsPMetadaURL(String sPMetadaURL) {
        this.sPMetadaURL = sPMetadaURL;
    }

    public String getsPAssertionConsumerURL() {
        return sPAssertionConsumerURL;
    }

    public void setsPAssertionConsumerURL(String sPAssertionConsumerURL) {
        this.sPAssertionConsumerURL = sPAssertionConsumerURL;
    }

    public String getsPSingleLogoutURL() {
        return sPSingleLogoutURL;
    }

    public void setsPSingleLogoutURL(String sPSingleLogoutURL) {
        this.sPSingleLogoutURL = sPSingleLogoutURL;
    }

    public List<String> getGroups() {
        return groups;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }
}
