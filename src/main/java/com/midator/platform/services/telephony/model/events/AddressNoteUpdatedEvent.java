/*
 * Event for an AddressNote that was changed, holding both the new note as its entity and the note
 * as it stood before. It is bound for JAXB as addressNoteUpdatedEvent and for Jackson with an
 * @class property holding AddressNoteUpdatedEvent. The entity, timestamp, message, userId and
 * public_ fields come from AddressNoteEntityEvent.
 */
package com.midator.platform.services.telephony.model.events;

import com.midator.platform.services.telephony.model.AddressNote;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "addressNoteUpdatedEvent")
@XmlType(name = "AddressNoteUpdatedEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.PROPERTY, property="@class")
@JsonTypeName("AddressNoteUpdatedEvent")
public class AddressNoteUpdatedEvent extends AddressNoteEntityEvent
{
	private final AddressNote oldAddressNote;
	
	public AddressNoteUpdatedEvent(AddressNote entity, AddressNote oldAddressNote) {
		super(entity);
		this.oldAddressNote = oldAddressNote;
	}

	/**
	 * Exposed as oldAddressNote in both JSON and XML; with access type NONE the field itself is
	 * not bound, only this getter.
	 */
	@JsonProperty("oldAddressNote")
	@XmlElement(name = "oldAddressNote")
	public AddressNote getOldAddressNote() {
		return oldAddressNote;
	}
	

	@Override
	public String toString() {
		return "AddressNoteUpdatedEvent [oldAddressNote=" + oldAddressNote
				+ ", entity=" + entity + ", timestamp=" + timestamp
				+ ", message=" + message + ", userId=" + userId + ", public_="
				+ public_ + "]";
	}
}
