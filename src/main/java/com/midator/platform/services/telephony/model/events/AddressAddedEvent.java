/*
 * Event carrying an Address that was added. It is bound for JAXB as addressAddedEvent and for
 * Jackson with an @class property holding AddressAddedEvent, so a reader can recover the subtype.
 * The entity, timestamp and message fields come from AddressEntityEvent.
 */
package com.midator.platform.services.telephony.model.events;

import com.midator.platform.services.telephony.model.Address;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "addressAddedEvent")
@XmlType(name = "AddressAddedEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.PROPERTY, property="@class")
@JsonTypeName("AddressAddedEvent")
public class AddressAddedEvent extends AddressEntityEvent {

	public AddressAddedEvent(Address entity) {
		super(entity);
	}

	@Override
	public String toString() {
		return "AddressAddedEvent [entity=" + entity + ", timestamp="
				+ timestamp + ", message=" + message + "]";
	}

}
