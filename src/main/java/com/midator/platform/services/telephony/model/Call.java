/*
 * Carries a call request, made of an address id and the dialed digits, bound to XML under root
 * call.
 */
package com.midator.platform.services.telephony.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "call")
@XmlAccessorType(XmlAccessType.NONE)
public class Call implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Only these two annotated fields are bound, since access type is NONE. Both start null, and
	 * nothing here checks that they are set or that the digits are numeric.
	 */
	@XmlElement(name = "addressId")
	private Long addressId;

	@XmlElement(name = "dialedDigits")
	private String dialedDigits;

	/**
	 * @return the addressId
	 */
	public Long getAddressId() {
		return addressId;
	}

	/**
	 * @param addressId
	 *            the addressId to set
	 */
	public void setAddressId(Long addressId) {
		this.addressId = addressId;
	}

	/**
	 * @return the dialedDigits
	 */
	public String getDialedDigits() {
		return dialedDigits;
	}

	/**
	 * @param dialedDigits
	 *            the dialedDigits to set
	 */
	public void setDialedDigits(String dialedDigits) {
		this.dialedDigits = dialedDigits;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "Call [addressId=" + addressId + ", dialedDigits="
				+ dialedDigits + "]";
	}

}
