/*
 * Event holding two User snapshots, the state after a change and the state before it, so a
 * listener can compare their fields. Both are written as nested elements, and JSON tags the event
 * as UserUpdatedEvent.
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
 * Posted when a user is changed: the user after and before the change.
 */
@XmlRootElement(name = "userUpdatedEvent")
@XmlType(name = "UserUpdatedEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("UserUpdatedEvent")
public class UserUpdatedEvent extends Event {

	@XmlElement(name = "user")
	private final User user;

	/**
	 * The user as it was before the change, written as oldUser next to user.
	 */
	@XmlElement(name = "oldUser")
	private final User oldUser;

	/**
	 * Argument order matters: the new user comes first and the old one second, and swapping them
	 * reverses the reported change.
	 */
	public UserUpdatedEvent(User user, User oldUser) {
		super();
		this.user = user;
		this.oldUser = oldUser;
	}

	@Override
	public String toString() {
		return "UserUpdatedEvent [user=" + user + ", oldUser=" + oldUser + ", timestamp=" + timestamp + "]";
	}
}
