package com.midator.platform.services.speeddial.model.events;

import com.midator.platform.presence.service.status.Status;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a {@link SpeedDialEntryEvent} for a given {@link Status} updated.
 */
@XmlType(name = "SpeedDialEntryStatusChangedEvent")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName(value="SpeedDialEntryStatusChangedEvent")
public class SpeedDialEntryStatusChangedEvent extends SpeedDialEntryEvent {

    /**
     * status is written as an XML attribute. deviceName has no binding annotation and no getter,
     * so under XmlAccessType.NONE it is never serialized and appears only in toString.
     */
    @XmlAttribute(name="status")
    private final Status status;
    
    private String deviceName;
    /**
     * Construct an {@link SpeedDialEntryStatusChangedEvent}.
     * 
     * @param deviceName The device name.
     * @param providerId a given Provider id.
     * @param speedDialEntryId The Speed Dial Entry id.
     * @param speedDialId The Speed Dial id.
     * @param status The updated status.
     */
    public SpeedDialEntryStatusChangedEvent(String deviceName, Long providerId, Long speedDialEntryId, Long speedDialId, Status status) {
        // The ids go to SpeedDialEntryEvent, which stores them in final fields.
        super(providerId, speedDialEntryId, speedDialId);
        this.status = status;
        this.deviceName = deviceName;
    }
    
    public Status getStatus() {
        return status;
    }

  
    /**
     * Prints deviceName, status and the entry ids, but not providerId.
     */
    @Override
    public String toString() {
        return "SpeedDialEntryStatusChangedEvent [status=" + status
                 + ", deviceName= " + deviceName + " ,speedDialId=" + speedDialId
                + ", speedDialEntryId=" + speedDialEntryId + ", timestamp="
                + timestamp + ", message=" + message + "]";
    }
}
