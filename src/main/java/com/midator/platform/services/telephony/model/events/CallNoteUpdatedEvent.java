/*
 * Event for a CallNote that was changed, holding the new note as its entity and the note as it
 * stood before. It is bound for JAXB as callNoteUpdatedEvent and for Jackson with an @class
 * property holding CallNoteUpdatedEvent. The entity, timestamp, message, userId and public_ fields
 * come from CallNoteEntityEvent.
 */
package com.midator.platform.services.telephony.model.events;

import com.midator.platform.services.telephony.model.CallNote;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "callNoteUpdatedEvent")
@XmlType(name = "CallNoteUpdatedEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.PROPERTY, property="@class")
@JsonTypeName("CallNoteUpdatedEvent")
public class CallNoteUpdatedEvent extends CallNoteEntityEvent
{
	private final CallNote oldCallNote;
	
	public CallNoteUpdatedEvent(CallNote entity, CallNote oldCallNote) {
		super(entity);
		this.oldCallNote = oldCallNote;
	}

	/**
	 * Exposed as oldCallNote in both JSON and XML; with access type NONE the field itself is not
	 * bound, only this getter.
	 */
	@JsonProperty("oldCallNote")
	@XmlElement(name = "oldCallNote")
	public CallNote getOldCallNote() {
		return oldCallNote;
	}
	
	@Override
	public String toString() {
		return "CallNoteUpdatedEvent [oldCallNote=" + oldCallNote
				+ ", entity=" + entity + ", timestamp=" + timestamp
				+ ", message=" + message + ", userId=" + userId + ", public_="
				+ public_ + "]";
	}
}
