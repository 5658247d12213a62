/*
 * Concrete event with the new presence Status of one address. As a root element it can be
 * marshalled on its own, and its JSON carries "@class": "AddressStatusChangedEvent" so Jackson can
 * pick this class back out.
 */
package com.midator.platform.services.telephony.model.events;

import com.midator.platform.presence.service.status.Status;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * Posted when the presence status of a monitored address changes.
 */
@XmlRootElement(name = "addressStatusChangedEvent")
@XmlType(name = "AddressStatusChangedEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("AddressStatusChangedEvent")
public class AddressStatusChangedEvent extends AddressEvent {

	@XmlElement(name = "status")
	private final Status status;

	/**
	 * The event id is a primitive int here, boxed into TelephonyEvent's Integer, so it can never
	 * be null; addressId and status may be null.
	 */
	public AddressStatusChangedEvent(int id, Long addressId, Status status) {
		super(id, addressId);
		this.status = status;
	}

	@Override
	public String toString() {
		// userId is not declared in this class or its parents shown here, so it prints whatever
		// value it inherits from Event.
		return "AddressStatusChangedEvent [id=" + id + ", addressId=" + addressId + ", status=" + status + ", userId="
				+ userId + "]";
	}
}
