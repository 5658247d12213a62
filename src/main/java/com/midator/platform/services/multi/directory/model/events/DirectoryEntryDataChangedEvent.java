/*
 * Carries the new name parts of the person behind a directory entry, together with the provider,
 * entry and container ids it inherits; Jackson writes and reads the subtype name in an @class
 * property. The fields are final and have no setters, so an instance cannot change once it is
 * built.
 */
package com.midator.platform.services.multi.directory.model.events;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * The person behind a directory entry changed: an HL7 feed put a new patient in the entry's room
 * and bed. It carries the patient's name parts.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName(value = "DirectoryEntryDataChangedEvent")
public class DirectoryEntryDataChangedEvent extends DirectoryEntryEvent {

	/**
	 * Each name part is written as an XML attribute and as a JSON member of the same name.
	 */
	@XmlAttribute(name = "firstName")
	@JsonProperty("firstName")
	private final String firstName;

	@XmlAttribute(name = "lastName")
	@JsonProperty("lastName")
	private final String lastName;

	@XmlAttribute(name = "middleName")
	@JsonProperty("middleName")
	private final String middleName;

	/**
	 * The inherited ids go to the base constructor; the name parts are stored as given, null
	 * included.
	 */
	public DirectoryEntryDataChangedEvent(Long providerId, Long entryId, String containerEntryId,
			String firstName, String lastName, String middleName) {
		super(providerId, entryId, containerEntryId);
		this.firstName = firstName;
		this.lastName = lastName;
		this.middleName = middleName;
	}

	@Override
	public String toString() {
		return "DirectoryEntryDataChangedEvent [providerId=" + providerId + ", entryId=" + entryId
				+ ", containerEntryId=" + containerEntryId + ", firstName=" + firstName + ", lastName="
				+ lastName + ", middleName=" + middleName + "]";
	}
}
