/*
 * An event that names one user by id. JAXB binds it as the root element dbSyncEvent, and Jackson
 * writes its type name DbSyncEvent into an @class property, so a receiver can tell it apart from
 * other Event kinds.
 */
package com.midator.platform.acoserver.events;

import com.midator.platform.services.common.model.Event;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * Posted for each operator of a group whose call manager data was synchronised again.
 */
@XmlRootElement(name = "dbSyncEvent")
@XmlType(name = "DbSyncEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("DbSyncEvent")
public class DbSyncEvent extends Event {

	public DbSyncEvent(Long userId) {
		super();
		// userId and timestamp are fields inherited from Event.
		this.userId = userId;
	}

	@Override
	public String toString() {
		return "DbSyncEvent [userId=" + userId + ", timestamp=" + timestamp + "]";
	}
}
