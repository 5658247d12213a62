/*
 * Base for events that carry a whole stored CallNote. Subclasses choose the event kind, and
 * Jackson writes their type name under "@class".
 */
package com.midator.platform.services.telephony.model.events;

import com.midator.platform.services.common.model.Event;
import com.midator.platform.services.telephony.model.CallNote;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * An event about a stored CallNote: it holds the CallNote.
 */
@XmlType(name = "CallNoteEntityEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("CallNoteEntityEvent")
public abstract class CallNoteEntityEvent extends Event {

	/**
	 * Only annotated members are bound, so this field is the XML content the class adds. It is
	 * final and set once, and it may be null.
	 */
	@XmlElement(name = "entity")
	protected final CallNote entity;

	public CallNoteEntityEvent(CallNote entity) {
		super();
		this.entity = entity;
	}
}
