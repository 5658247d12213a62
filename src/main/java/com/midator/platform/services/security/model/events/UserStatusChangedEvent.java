/*
 * Event that reports a user's new enabled state as a user id and a flag, without the User object;
 * JSON tags it as UserStatusChangedEvent in an @class property.
 */
package com.midator.platform.services.security.model.events;

import com.midator.platform.services.common.model.Event;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * Posted when a user is enabled or disabled.
 */
@XmlRootElement(name = "userStatusChangedEvent")
@XmlType(name = "UserStatusChangedEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("UserStatusChangedEvent")
public class UserStatusChangedEvent extends Event {

	/**
	 * Boxed id of the user; a null value leaves the id element out of the XML.
	 */
	@XmlElement(name = "id")
	private final Long id;

	/**
	 * The state after the change: true when enabled and false when disabled. It is a primitive, so
	 * it always has a value to write.
	 */
	@XmlElement(name = "enabled")
	private final boolean enabled;

	public UserStatusChangedEvent(Long id, boolean enabled) {
		super();
		this.id = id;
		this.enabled = enabled;
	}

	@Override
	public String toString() {
		return "UserStatusChangedEvent [id=" + id + ", enabled=" + enabled + ", timestamp=" + timestamp + "]";
	}
}
