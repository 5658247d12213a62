/*
 * Wraps a collection of Address objects for JAXB as an addresss root element with one address
 * element per entry.
 */
package com.midator.platform.services.telephony.model;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * XML wrapper for a list of addresss.
 */
@XmlRootElement(name = "addresss")
@XmlAccessorType(XmlAccessType.NONE)
public class Addresses {

	@XmlElement(name = "address")
	private Collection<Address> addresss;

	public Addresses() {
	}

	/**
	 * There is no getter, so the collection is reachable only through JAXB's field binding.
	 */
	public Addresses(Collection<Address> addresss) {
		this.addresss = addresss;
	}
}
