/*
 * Event for an Address that was changed, holding the new address as its entity and the address as
 * it stood before. It is bound for JAXB as addressUpdatedEvent and for Jackson with an @class
 * property holding AddressUpdatedEvent. The entity, timestamp and message fields come from
 * AddressEntityEvent.
 */
package com.midator.platform.services.telephony.model.events;

import com.midator.platform.services.telephony.model.Address;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "addressUpdatedEvent")
@XmlType(name = "AddressUpdatedEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.PROPERTY, property="@class")
@JsonTypeName("AddressUpdatedEvent")
public class AddressUpdatedEvent extends AddressEntityEvent {
	private final Address oldAddress;
	
	public AddressUpdatedEvent(Address entity, Address oldAddress) {
		super(entity);
		this.oldAddress = oldAddress;
	}

	/**
	 * Exposed as oldAddress in both JSON and XML; with access type NONE the field itself is not
	 * bound, only this getter.
	 */
	@JsonProperty("oldAddress")
	@XmlElement(name = "oldAddress")
	public Address getOldAddress() {
		return oldAddress;
	}
	

	@Override
	public String toString() {
		return "AddressUpdatedEvent [oldAddress=" + oldAddress + ", entity="
				+ entity + ", timestamp=" + timestamp + ", message=" + message
				+ "]";
	}
	
	
}
