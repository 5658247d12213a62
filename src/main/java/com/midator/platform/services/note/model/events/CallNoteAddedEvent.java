/*
 * Event announcing a note added to a call. It adds nothing to NoteEntityEvent; JAXB writes it as
 * the callNoteAddedEvent element, and Jackson tags its JSON with "@class" set to
 * CallNoteAddedEvent.
 */
package com.midator.platform.services.note.model.events;

import com.midator.platform.services.note.model.Note;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A note on a call was added.
 */
@XmlRootElement(name = "callNoteAddedEvent")
@XmlType(name = "CallNoteAddedEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("CallNoteAddedEvent")
public class CallNoteAddedEvent extends NoteEntityEvent {

	/**
	 * Stores the given note through the base constructor without checking it, so null is kept.
	 */
	public CallNoteAddedEvent(Note entity) {
		super(entity);
	}

	/**
	 * Includes the fields inherited from Event next to the note, for logging.
	 */
	@Override
	public String toString() {
		return "CallNoteAddedEvent [entity=" + entity + ", timestamp=" + timestamp + ", message=" + message
				+ ", userId=" + userId + ", public_=" + public_ + "]";
	}
}
