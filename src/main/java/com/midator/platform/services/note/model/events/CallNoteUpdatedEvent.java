/*
 * Event announcing a changed note on a call, carrying both states. The new note sits in
 * NoteEntityEvent's entity and the prior one in oldNote; both are XML elements, and the JSON is
 * tagged with "@class" set to CallNoteUpdatedEvent.
 */
package com.midator.platform.services.note.model.events;

import com.midator.platform.services.note.model.Note;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A note on a call was updated; it also holds the note as it was before.
 */
@XmlRootElement(name = "callNoteUpdatedEvent")
@XmlType(name = "CallNoteUpdatedEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("CallNoteUpdatedEvent")
public class CallNoteUpdatedEvent extends NoteEntityEvent {

	/**
	 * The call note before the change. It needs its own XML and JSON annotations, since access
	 * type NONE binds nothing unannotated.
	 */
	@XmlElement(name = "oldNote")
	@JsonProperty("oldNote")
	private final Note oldNote;

	/**
	 * The first argument is the updated note and the second the prior one; as both are Note, the
	 * compiler cannot catch a swap.
	 */
	public CallNoteUpdatedEvent(Note entity, Note oldNote) {
		super(entity);
		this.oldNote = oldNote;
	}

	/**
	 * Prints oldNote ahead of the new note and the inherited fields.
	 */
	@Override
	public String toString() {
		return "CallNoteUpdatedEvent [oldNote=" + oldNote + ", entity=" + entity + ", timestamp=" + timestamp
				+ ", message=" + message + ", userId=" + userId + ", public_=" + public_ + "]";
	}
}
