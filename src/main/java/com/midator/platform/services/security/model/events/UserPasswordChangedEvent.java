/*
 * Event that names a user whose password changed by id alone, so no User object and no password
 * value travel with it; JSON tags it as UserPasswordChangedEvent in an @class property.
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
 * Posted when a user's password is changed.
 */
@XmlRootElement(name = "userPasswordChangedEvent")
@XmlType(name = "UserPasswordChangedEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("UserPasswordChangedEvent")
public class UserPasswordChangedEvent extends Event {

	/**
	 * The user's id as a boxed Long, which may be null; it is written as an id element.
	 */
	@XmlElement(name = "id")
	private final Long id;

	public UserPasswordChangedEvent(Long id) {
		super();
		this.id = id;
	}

	@Override
	public String toString() {
		return "UserPasswordChangedEvent [id=" + id + ", timestamp=" + timestamp + "]";
	}
}
