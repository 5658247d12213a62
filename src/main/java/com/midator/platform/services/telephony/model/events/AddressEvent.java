/*
 * Base for telephony events about one address, which is named only by its id. The event id goes up
 * to TelephonyEvent and the address id stays here, where subclasses read it directly.
 */
package com.midator.platform.services.telephony.model.events;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * An event about a monitored address (line).
 */
@XmlType(name = "AddressEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("AddressEvent")
public abstract class AddressEvent extends TelephonyEvent {

	/**
	 * Boxed Long, so a null address id is accepted and is then left out of the XML.
	 */
	@XmlElement(name = "addressId")
	protected final Long addressId;

	public AddressEvent(Integer id, Long addressId) {
		super(id);
		this.addressId = addressId;
	}

	public Long getAddressId() {
		return addressId;
	}
}
