/*
 * Abstract base for events about a provider's whole directory rather than one entry, adding a
 * provider id that never changes to the shared Event. Its providerId has no XML annotation, so
 * with access type NONE this class does not bind it as XML.
 */
package com.midator.platform.services.axl_query.model.events;

import com.midator.platform.services.common.model.Event;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AxlDirectoryEvent")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("AxlDirectoryEvent")
public abstract class AxlDirectoryEvent extends Event {
    protected final Long providerId;

    public AxlDirectoryEvent(Long providerId) {
        super();
        this.providerId = providerId;
    }

    public Long getProviderId() {
        return providerId;
    }

    /**
     * Prints providerId along with the inherited timestamp, message, userId and public_ fields.
     */
    @Override
    public String toString() {
        return "AxlDirectoryEvent [providerId=" + providerId + ", timestamp=" + timestamp + ", message=" + message + ", userId=" + userId + ", public_="
                + public_ + "]";
    }

}
