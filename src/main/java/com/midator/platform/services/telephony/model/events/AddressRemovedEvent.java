/*
 * Event carrying an Address that was removed. It is bound for JAXB as addressRemovedEvent and for
 * Jackson with an @class property holding AddressRemovedEvent, so a reader can recover the
 * subtype. Access type NONE binds only annotated members; entity, timestamp and message come from
 * AddressEntityEvent.
 */
package com.midator.platform.services.telephony.model.events;

import com.midator.platform.services.telephony.model.Address;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "addressRemovedEvent")
@XmlType(name = "AddressRemovedEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.PROPERTY, property="@class")
@JsonTypeName("AddressRemovedEvent")
public class AddressRemovedEvent extends AddressEntityEvent {

	public AddressRemovedEvent(Address entity) {
		super(entity);
	}

	@Override
	public String toString() {
		return "AddressRemovedEvent [entity=" + entity + ", timestamp="
				+ timestamp + ", message=" + message + "]";
	}

}
