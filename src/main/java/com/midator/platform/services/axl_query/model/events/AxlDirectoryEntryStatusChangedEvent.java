/*
 * Directory entry event that also carries a Status that never changes, passing the device name,
 * provider id and entry id unchanged to its parent. The status is bound as an XML attribute named
 * "status", and Jackson tags the JSON with type name AxlDirectoryEntryStatusChangedEvent under
 * "@class".
 */
package com.midator.platform.services.axl_query.model.events;

import com.midator.platform.presence.service.status.Status;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AxlDirectoryEntryStatusChangedEvent")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("AxlDirectoryEntryStatusChangedEvent")
public class AxlDirectoryEntryStatusChangedEvent extends AxlDirectoryEntryEvent {
    @XmlAttribute(name = "status")
    private final Status status;

    public AxlDirectoryEntryStatusChangedEvent(String deviceName, Long providerId, Long directoryEntryId, Status status) {
        super(deviceName, providerId, directoryEntryId);
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Unlike the parent's text, this one also lists deviceName and the inherited timestamp and
     * message fields next to the status.
     */
    @Override
    public String toString() {
        return "AxlDirectoryEntryStatusChangedEvent [status=" + status + ", deviceName =" + deviceName + ", providerId=" + providerId + ", directoryEntryId=" + directoryEntryId + ", timestamp="
                + timestamp + ", message=" + message + "]";
    }
}
