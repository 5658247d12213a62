package com.midator.platform.services.multi.directory.model;

import com.midator.platform.services.axl_query.model.DirectoryEntry;
import com.midator.platform.services.common.model.Entry;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A directory entry of an HL7 source joined with its RoomEntry: the facility, room and bed the
 * number belongs to. It is not an entity of its own: the RoomEntry DAO builds it from a native
 * query over DirectoryEntry and RoomEntry.
 */
@XmlRootElement(name = "hl7PatientDirectoryEntry")
@XmlAccessorType(XmlAccessType.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class HL7PatientDirectoryEntry extends DirectoryEntry implements Entry {

	/**
	 * ignoreUnknown lets JSON with extra members be read without failing.
	 */
	private static final long serialVersionUID = 1L;

	@XmlElement(name = "room")
	@JsonProperty("room")
	private String room;

	@XmlElement(name = "bed")
	@JsonProperty("bed")
	private String bed;

	@XmlElement(name = "facilityCode")
	@JsonProperty("facilityCode")
	private String facilityCode;

	@XmlElement(name = "hospital")
	@JsonProperty("hospital")
	private String hospital;

	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public String getBed() {
		return bed;
	}

	public void setBed(String bed) {
		this.bed = bed;
	}

	public String getFacilityCode() {
		return facilityCode;
	}

	public void setFacilityCode(String facilityCode) {
		this.facilityCode = facilityCode;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	@Override
	public String toString() {
		// The fields of the base entry come after these, inside the same brackets.
		return "HL7PatientDirectoryEntry [room=" + room + ", bed=" + bed + ", facilityCode=" + facilityCode
				+ ", hospital=" + hospital + ", " + super.toString() + "]";
	}
}
