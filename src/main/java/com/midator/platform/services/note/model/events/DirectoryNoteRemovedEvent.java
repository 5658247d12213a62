/*
 * Event announcing a note removed from a directory number. It carries the removed note only; JAXB
 * writes it as directoryNoteRemovedEvent, and Jackson writes "@class" as
 * DirectoryNoteRemovedEvent.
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
 * A note on a directory number was removed.
 */
@XmlRootElement(name = "directoryNoteRemovedEvent")
@XmlType(name = "DirectoryNoteRemovedEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("DirectoryNoteRemovedEvent")
public class DirectoryNoteRemovedEvent extends NoteEntityEvent {

	/**
	 * Stores the removed note through the base constructor; no null check is made.
	 */
	public DirectoryNoteRemovedEvent(Note entity) {
		super(entity);
	}

	/**
	 * Prints the note with the fields inherited from Event, for log output.
	 */
	@Override
	public String toString() {
		return "DirectoryNoteRemovedEvent [entity=" + entity + ", timestamp=" + timestamp + ", message=" + message
				+ ", userId=" + userId + ", public_=" + public_ + "]";
	}
}
