/*
 * Spring Data MongoDB document for a room and bed entry, stored in the HL7Room collection. Setters
 * keep strings exactly as given, and every getter trims on the way out and passes null through.
 * For example, after setBed(" 2A ") the field keeps the spaces while getBed() returns "2A".
 */
package com.midator.platform.services.multi.directory.mongo.model;

import com.midator.platform.mongo.model.BaseEntity;

import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "HL7Room")
public class Room extends BaseEntity {
	
	private String facilityCode;
	
	private String hospital;
	
	private String roomNumber;
	
	private String bed;
	
	private String phoneNumber;

	public String getFacilityCode() {
		// The null check is needed because trim on a missing value would throw a
		// NullPointerException.
		return facilityCode != null ? facilityCode.trim() : null;
	}

	public void setFacilityCode(String facilityCode) {
		this.facilityCode = facilityCode;
	}

	public String getHospital() {
		return hospital != null ? hospital.trim() : null;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getRoomNumber() {
		return roomNumber != null ? roomNumber.trim() : null;
	}

	public void setRoomNumber(String roomNumber) {
		this.roomNumber = roomNumber;
	}

	public String getBed() {
		return bed != null ? bed.trim() : null;
	}

	public void setBed(String bed) {
		this.bed = bed;
	}

	public String getPhoneNumber() {
		return phoneNumber != null ? phoneNumber.trim() : null;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	
	
}
