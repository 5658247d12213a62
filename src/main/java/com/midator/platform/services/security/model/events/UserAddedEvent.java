/*
 * Event carrying the whole User that was added. Because XML access is limited to annotated
 * members, only the user element and whatever Event binds are written. JSON tags the event with
 * the type name UserAddedEvent in an @class property.
 */
package com.midator.platform.services.security.model.events;

import com.midator.platform.services.common.model.Event;
import com.midator.platform.services.security.model.User;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * Posted when an administrator adds a user.
 */
@XmlRootElement(name = "userAddedEvent")
@XmlType(name = "UserAddedEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("UserAddedEvent")
public class UserAddedEvent extends Event {

	/**
	 * The added user as one nested user element; it is final, so it cannot be swapped after the
	 * event is built.
	 */
	@XmlElement(name = "user")
	private final User user;

	public UserAddedEvent(User user) {
		super();
		this.user = user;
	}

	@Override
	public String toString() {
		return "UserAddedEvent [user=" + user + ", timestamp=" + timestamp + "]";
	}
}
