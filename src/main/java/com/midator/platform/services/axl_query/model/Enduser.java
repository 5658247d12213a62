/*
 * Mutable holder of twelve string attributes for one end user, filled through setters and read
 * through getters. None of the values is checked or converted, so any of them may be null.
 * Equality and hashing use a fixed subset of six fields, while toString prints all twelve.
 */
package com.midator.platform.services.axl_query.model;

import java.util.Objects;

public class Enduser 
{
	private String ePkid;
	private String eFirstname;
	private String eLastname;
	private String eTelephonenumber;
	private String eMobile;
	private String eHomephone;
	private String eDepartment;
	private String eManager;
	private String eTitle;
	private String eMailid;
	private String nDnorpattern;
	private String rpName;
	
	public String getePkid() {
		return ePkid;
	}
	public void setePkid(String epkid) {
		this.ePkid = epkid;
	}
	public String geteFirstname() {
		return eFirstname;
	}
	public void seteFirstname(String firstname) {
		this.eFirstname = firstname;
	}
	public String geteLastname() {
		return eLastname;
	}
	public void seteLastname(String lastname) {
		this.eLastname = lastname;
	}
	public String geteTelephonenumber() {
		return eTelephonenumber;
	}
	public void seteTelephonenumber(String telephonenumber) {
		this.eTelephonenumber = telephonenumber;
	}
	public String geteMobile() {
		return eMobile;
	}
	public void seteMobile(String mobile) {
		this.eMobile = mobile;
	}
	public String geteHomephone() {
		return eHomephone;
	}
	public void seteHomephone(String homephone) {
		this.eHomephone = homephone;
	}
	public String geteDepartment() {
		return eDepartment;
	}
	public void seteDepartment(String department) {
		this.eDepartment = department;
	}
	public String geteManager() {
		return eManager;
	}
	public void seteManager(String manager) {
		this.eManager = manager;
	}
	public String geteTitle() {
		return eTitle;
	}
	public void seteTitle(String title) {
		this.eTitle = title;
	}
	public String geteMailid() {
		return eMailid;
	}
	public void seteMailid(String mailid) {
		this.eMailid = mailid;
	}
	public String getnDnorpattern() {
		return nDnorpattern;
	}
	public void setnDnorpattern(String ndnorpattern) {
		this.nDnorpattern = ndnorpattern;
	}
	public String getRpName() {
		return rpName;
	}
	public void setRpName(String rpname) {
		this.rpName = rpname;
	}
	
	/**
	 * Two instances are equal when ePkid, eFirstname, eLastname, eTelephonenumber, nDnorpattern
	 * and rpName all match, and Objects.equals counts two nulls as a match. The other six fields
	 * are ignored, so two users that differ only in eMobile count as equal and a HashSet keeps
	 * just one of them.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
	    // Null fails this instanceof test and yields false, and a subclass instance passes it.
	    if (!(o instanceof Enduser)) {
	        return false;
	    }
	    Enduser eu = (Enduser) o;
	    return Objects.equals(ePkid, eu.ePkid)
	    		&& Objects.equals(eFirstname, eu.eFirstname) && Objects.equals(eLastname, eu.eLastname)
	    		&& Objects.equals(eTelephonenumber, eu.eTelephonenumber)
	    		&& Objects.equals(nDnorpattern, eu.nDnorpattern) && Objects.equals(rpName, eu.rpName);
	}
	
	/**
	 * Hashes exactly the six fields that equals compares, so equal instances share a hash code;
	 * adding a field to one method but not the other breaks hash-based collections.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(ePkid,eFirstname,eLastname,eTelephonenumber,nDnorpattern,rpName);
	}
	
	@Override
	public String toString() {
		return "Enduser [ePkid=" + ePkid + ", eFirstname=" + eFirstname + ", eLastname=" + eLastname + ", eTelephonenumber="
				+ eTelephonenumber + ", eMobile=" + eMobile + ", eHomephone=" + eHomephone + ", eDepartment=" + eDepartment
				+ ", eManager=" + eManager + ", eTitle=" + eTitle + ", eMailid=" + eMailid + ", nDnorpattern=" + nDnorpattern
				+ ", rpName=" + rpName + "]";
	}
	
}
