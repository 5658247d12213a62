/*
 * Abstract base for events that concern one session, identified by its UUID, with the timestamp
 * inherited from Event.
 */
package com.midator.platform.services.security.model.events;

import com.midator.platform.services.common.model.Event;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * An event about the session with the given UUID.
 */
@XmlType(name = "SessionEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("SessionEvent")
public abstract class SessionEvent extends Event {

	/**
	 * Written as a uuid element, and final, so it is fixed when the event is built while
	 * subclasses can still read it directly.
	 */
	@XmlElement(name = "uuid")
	protected final UUID uuid;

	public SessionEvent(UUID uuid) {
		super();
		this.uuid = uuid;
	}
}
