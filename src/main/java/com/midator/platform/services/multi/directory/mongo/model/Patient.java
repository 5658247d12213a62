/*
 * Read-only view of an HL7Patient document: the facility, room and bed a patient occupies and the
 * patient's name parts, filled by the Mongo mapping and read through getters only.
 */
package com.midator.platform.services.multi.directory.mongo.model;

import com.midator.platform.mongo.model.BaseEntity;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * A patient the HL7 feed placed in a room and bed of a facility.
 */
@Document(collection = "HL7Patient")
public class Patient extends BaseEntity {

	/**
	 * The code a Facility carries as its name.
	 */
	private String facilityCode;
	private String externalId;
	private String roomNumber;
	private String bed;
	private String firstName;
	private String lastName;
	private String middleName;

	public String getFacilityCode() {
		return facilityCode;
	}

	public String getRoomNumber() {
		return roomNumber;
	}

	public String getBed() {
		return bed;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getMiddleName() {
		return middleName;
	}
}
