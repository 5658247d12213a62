/*
 * Base for events that carry a whole stored AddressNote. Subclasses pick the event kind, and
 * Jackson records their type name in the "@class" property.
 */
package com.midator.platform.services.telephony.model.events;

import com.midator.platform.services.common.model.Event;
import com.midator.platform.services.telephony.model.AddressNote;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * An event about a stored AddressNote: it holds the AddressNote.
 */
@XmlType(name = "AddressNoteEntityEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("AddressNoteEntityEvent")
public abstract class AddressNoteEntityEvent extends Event {

	/**
	 * Bound as the element "entity", the same name the other entity events use, so clients find
	 * the payload in one place whatever its type. It is protected, so subclasses reach it
	 * directly.
	 */
	@XmlElement(name = "entity")
	protected final AddressNote entity;

	public AddressNoteEntityEvent(AddressNote entity) {
		super();
		this.entity = entity;
	}
}
