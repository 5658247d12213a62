/*
 * Event carrying a CallNote that was removed. It is bound for JAXB as callNoteRemovedEvent and for
 * Jackson with an @class property holding CallNoteRemovedEvent, so a reader can recover the
 * subtype. Access type NONE binds only annotated members; entity, timestamp, message, userId and
 * public_ come from CallNoteEntityEvent.
 */
package com.midator.platform.services.telephony.model.events;

import com.midator.platform.services.telephony.model.CallNote;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "callNoteRemovedEvent")
@XmlType(name = "CallNoteRemovedEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.PROPERTY, property="@class")
@JsonTypeName("CallNoteRemovedEvent")
public class CallNoteRemovedEvent extends CallNoteEntityEvent {

	public CallNoteRemovedEvent(CallNote entity) {
		super(entity);
	}
	
	@Override
	public String toString() {
		return "CallNoteRemovedEvent [entity=" + entity + ", timestamp="
				+ timestamp + ", message=" + message + ", userId=" + userId
				+ ", public_=" + public_ + "]";
	}

}
