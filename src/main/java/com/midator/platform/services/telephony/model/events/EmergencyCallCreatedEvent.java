/*
 * Holds the details of one emergency call: an address id, a group id, the operator's name and
 * number, and the time the call was established. The constructor sets every field once, and the
 * getters only read them. Jackson writes the type name into an "@class" property, so a reader can
 * map the JSON back to this subclass. The timestamp uses the project's DateTime serializer pair.
 */
package com.midator.platform.services.telephony.model.events;

import com.midator.platform.services.common.util.DateTimeJsonDeserializer;
import com.midator.platform.services.common.util.DateTimeJsonSerializer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@XmlRootElement(name = "emergencyCallCreatedEvent")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("EmergencyCallCreatedEvent")
public class EmergencyCallCreatedEvent extends TelephonyEvent {
	private final Long addressId;
	private final String groupId;
	private final String operatorName;
	private final String operatorNumber;

	/**
	 * The JSON name is fixed here, the custom serializer and deserializer convert the Joda
	 * DateTime, and the Hibernate type persists it together with its time zone.
	 */
	@JsonProperty("emergencyCallEstablishedTime")
	@JsonSerialize(using = DateTimeJsonSerializer.class)
	@JsonDeserialize(using = DateTimeJsonDeserializer.class)
	@Type(type = "org.jadira.usertype.dateandtime.joda.PersistentDateTimeWithZone")
	private final DateTime emergencyCallEstablishedTime;

	public EmergencyCallCreatedEvent(final Long addressId, final String groupId, final String operatorName,
			final String operatorNumber, final DateTime emergencyCallEstablishedTime) {
		// Every instance of this event hands the same fixed value 1 to the TelephonyEvent
		// constructor.
		super(1);
		this.addressId = addressId;
		this.groupId = groupId;
		this.operatorName = operatorName;
		this.operatorNumber = operatorNumber;
		this.emergencyCallEstablishedTime = emergencyCallEstablishedTime;
	}

	public Long getAddressId() {
		return this.addressId;
	}

	public String getGroupId() {
		return this.groupId;
	}

	/**
	 * Returns the userId field inherited from TelephonyEvent, which this constructor does not
	 * assign.
	 */
	@Override
	public Long getUserId() {
		return this.userId;
	}

	public String getOperatorName() {
		return this.operatorName;
	}

	public String getOperatorNumber() {
		return this.operatorNumber;
	}

	public DateTime getEmergencyCallEstablishedTime() {
		return this.emergencyCallEstablishedTime;
	}
}
