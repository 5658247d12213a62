/*
 * Common base of the add, remove and update note events for lines, calls and directory numbers. It
 * holds the note and takes the remaining event data from Event; being abstract, it cannot be
 * created on its own.
 */
package com.midator.platform.services.note.model.events;

import com.midator.platform.services.common.model.Event;
import com.midator.platform.services.note.model.Note;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An event about a note kept on the management server: it holds the Note.
 */
@XmlType(name = "NoteEntityEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("NoteEntityEvent")
public abstract class NoteEntityEvent extends Event {

	/**
	 * Final, so the note an event names cannot be replaced after construction. Under access type
	 * NONE, this annotation alone puts it into the XML.
	 */
	@XmlElement(name = "entity")
	protected final Note entity;

	public NoteEntityEvent(Note entity) {
		super();
		this.entity = entity;
	}
}
