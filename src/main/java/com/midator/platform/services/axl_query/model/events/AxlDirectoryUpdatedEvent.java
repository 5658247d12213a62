/*
 * Concrete directory event for a provider whose directory was updated, adding no fields to
 * AxlDirectoryEvent. As an XML root element it can be marshalled on its own as element
 * axlDirectoryUpdatedEvent. In JSON it is tagged with type name AxlDirectoryUpdatedEvent under
 * "@class".
 */
package com.midator.platform.services.axl_query.model.events;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AxlDirectoryUpdatedEvent")
@XmlRootElement(name = "axlDirectoryUpdatedEvent")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("AxlDirectoryUpdatedEvent")
public class AxlDirectoryUpdatedEvent extends AxlDirectoryEvent {
    public AxlDirectoryUpdatedEvent(Long providerId) {
        super(providerId);
    }

    /**
     * Lists the same fields as the parent's text; only the class name in front is different.
     */
    @Override
    public String toString() {
        return "AxlDirectoryUpdatedEvent [providerId=" + providerId + ", timestamp=" + timestamp + ", message=" + message + ", userId=" + userId + ", public_="
                + public_ + "]";
    }
}
