/*
 * Pairs one Enduser with one Dn in a plain mutable holder, and both references stay null until
 * they are set.
 */
package com.midator.platform.services.axl_query.model;

public class EnduserDn {
	private Enduser enduser;
	private Dn dn;
	
	public Enduser getEnduser() {
		return enduser;
	}
	public void setEnduser(Enduser enduser) {
		this.enduser = enduser;
	}
	public Dn getDn() {
		return dn;
	}
	public void setDn(Dn dn) {
		this.dn = dn;
	}
}
