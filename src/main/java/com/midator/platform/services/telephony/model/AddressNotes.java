/*
 * Wraps a collection of address notes so they can be returned as one XML document, with root
 * addressNotes and one addressNote element per entry.
 */
package com.midator.platform.services.telephony.model;

import java.io.Serializable;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "addressNotes")
@XmlAccessorType(XmlAccessType.NONE)
public class AddressNotes implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Null after the no-argument constructor, which JAXB needs to build the wrapper when
	 * unmarshalling. A collection passed in is stored by reference, not copied.
	 */
	@XmlElement(name = "addressNote")
	private Collection<AddressNote> addressNotes;

	public AddressNotes() {

	}

	public AddressNotes(Collection<AddressNote> addressNotes) {
		this.addressNotes = addressNotes;
	}

	/**
	 * @return the addressNotes
	 */
	public Collection<AddressNote> getAddressNotes() {
		return addressNotes;
	}

	/**
	 * @param addressNotes the addressNotes to set
	 */
	public void setAddressNotes(Collection<AddressNote> addressNotes) {
		this.addressNotes = addressNotes;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "AddressNotes [addressNotes=" + addressNotes + "]";
	}

}
