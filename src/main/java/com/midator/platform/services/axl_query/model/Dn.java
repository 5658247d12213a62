/*
 * A plain mutable holder with no XML, JSON or JPA annotations. Its field names follow those of
 * DeviceAndLine, and it adds devicePkid. Every accessor is a direct get or set.
 */
package com.midator.platform.services.axl_query.model;

public class Dn {
	
	private String ePkid;
	private String dName;
	private String nDnorpattern;
	private String rpName;
	private String cfdCfadestination;
	/**
	 * Kept as a String, unlike the boolean of the same name in DeviceAndLine, so copying a value
	 * between the two types needs a conversion.
	 */
	private String cfdCfavoicemailenabled;
	private String devicePkid;

	public String getePkid() {
		return ePkid;
	}

	public void setePkid(String ePkid) {
		this.ePkid = ePkid;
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

	public String getCfdCfavoicemailenabled() {
		return cfdCfavoicemailenabled;
	}

	public void setCfdCfavoicemailenabled(String cfdCfavoicemailenabled) {
		this.cfdCfavoicemailenabled = cfdCfavoicemailenabled;
	}

	public String getDevicePkid() {
		return devicePkid;
	}


	public void setDevicePkid(String devicePkid) {
		this.devicePkid = devicePkid;
	}


	/**
	 * Leaves out devicePkid.
	 */
	@Override
	public String toString() {
		return "Dn [ePkid=" + ePkid + ", dName=" + dName + ", nDnorpattern="
				+ nDnorpattern + ", rpName=" + rpName + ", cfdCfadestination="
				+ cfdCfadestination + ", cfdCfavoicemailenabled="
				+ cfdCfavoicemailenabled + "]";
	}
	
	

}
