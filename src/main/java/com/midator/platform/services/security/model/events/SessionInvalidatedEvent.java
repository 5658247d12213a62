/*
 * Concrete session event for an invalidated session. It adds nothing to the UUID and timestamp of
 * its parents except the XML root name and the JSON type name SessionInvalidatedEvent, which goes
 * into an @class property.
 */
package com.midator.platform.services.security.model.events;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * Posted when a newer login of the same operator ends this session.
 */
@XmlRootElement(name = "sessionInvalidatedEvent")
@XmlType(name = "SessionInvalidatedEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("SessionInvalidatedEvent")
public class SessionInvalidatedEvent extends SessionEvent {

	public SessionInvalidatedEvent(UUID uuid) {
		super(uuid);
	}

	@Override
	public String toString() {
		// Shows the session UUID and the timestamp inherited from Event; a null UUID prints as
		// null.
		return "SessionInvalidatedEvent [uuid=" + uuid + ", timestamp=" + timestamp + "]";
	}
}
