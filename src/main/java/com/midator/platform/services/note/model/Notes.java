package com.midator.platform.services.note.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * XML and JSON wrapper for a list of notes. Each note is written as a note element.
 */
@XmlRootElement(name = "notes")
@XmlAccessorType(XmlAccessType.NONE)
public class Notes implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * XML writes one note element per entry. JSON writes a single array named notes. A null
	 * collection writes no note element in XML.
	 */
	@XmlElement(name = "note")
	@JsonProperty("notes")
	private Collection<Note> notes;

	public Collection<Note> getNotes() {
		return notes;
	}

	/**
	 * Keeps the caller's collection itself, not a copy, so later changes to it show in the output.
	 */
	public void setNotes(Collection<Note> notes) {
		this.notes = notes;
	}

	@Override
	public String toString() {
		return "Notes [notes=" + notes + "]";
	}
}
