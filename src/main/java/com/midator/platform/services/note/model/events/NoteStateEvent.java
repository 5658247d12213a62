/*
 * Event telling listeners whether an entry has notes. Its three values are final and set once by
 * the constructor; they go out as XML attributes and as JSON properties, with "@class" set to
 * NoteStateEvent.
 */
package com.midator.platform.services.note.model.events;

import com.midator.platform.services.common.model.Event;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Whether a listed entry has notes: the id of a speed dial or directory entry, the note type
 * looked at (SPEEDDIAL or DIRECTORY), and the answer.
 */
@XmlRootElement(name = "noteStateEvent")
@XmlType(name = "NoteStateEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("NoteStateEvent")
public class NoteStateEvent extends Event {

	/**
	 * A Long, so it may be null; JAXB then leaves the attribute out.
	 */
	@XmlAttribute(name = "entryId")
	@JsonProperty("entryId")
	private final Long entryId;

	/**
	 * A plain String rather than NoteType, and nothing checks it, so SPEEDDIAL, which NoteType
	 * lacks, can be carried.
	 */
	@XmlAttribute(name = "noteType")
	@JsonProperty("noteType")
	private final String noteType;

	/**
	 * Primitive, so it is always written, false included.
	 */
	@XmlAttribute(name = "hasNote")
	@JsonProperty("hasNote")
	private final boolean hasNote;

	public NoteStateEvent(Long entryId, String noteType, boolean hasNote) {
		super();
		this.entryId = entryId;
		this.noteType = noteType;
		this.hasNote = hasNote;
	}

	@Override
	public String toString() {
		// Unlike the note entity events, this lists only timestamp and userId among the inherited
		// fields.
		return "NoteStateEvent [entryId=" + entryId + ", noteType=" + noteType + ", hasNote=" + hasNote
				+ ", timestamp=" + timestamp + ", userId=" + userId + "]";
	}
}
