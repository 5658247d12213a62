/*
 * Abstract base for directory events that adds a final provider id to Event. It uses the type name
 * AxlDirectoryEvent in both the XML and the JSON binding. With XmlAccessType.NONE and no annotated
 * members here, XML binding takes no fields from this class.
 */
package com.midator.platform.services.multi.directory.model.events;

import com.midator.platform.services.common.model.Event;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AxlDirectoryEvent")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName(value = "AxlDirectoryEvent")
public abstract class DirectoryEvent extends Event {
	protected final Long providerId;

 	public DirectoryEvent(Long providerId) {
 		this.providerId = providerId;
 	}

 	public Long getProviderId() {
 		return providerId;
 	}

    @Override
    public String toString() {
        // timestamp, message, userId and public_ are not declared here; they are read from the
        // Event superclass.
        return "AxlDirectoryEvent [providerId=" + providerId
                + ", timestamp=" + timestamp + ", message=" + message
                + ", userId=" + userId + ", public_=" + public_ + "]";
    } 	
}
