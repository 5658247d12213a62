package com.midator.platform.services.multi.directory.mongo.model;

import com.midator.platform.mongo.model.BaseEntity;

import java.util.List;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * An HL7 facility: its name is the facility code, with the hospital it belongs to and its rooms.
 */
@Document(collection = "HL7Facility")
public class Facility extends BaseEntity {

	/**
	 * There are no setters, so the values come only from the mapped HL7Facility document.
	 */
	private String hospital;

	private List<Room> rooms;

	public String getHospital() {
		return hospital;
	}

	public List<Room> getRooms() {
		return rooms;
	}
}
