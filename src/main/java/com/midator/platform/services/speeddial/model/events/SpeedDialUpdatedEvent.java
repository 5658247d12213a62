/*
 * Event announcing that a speed dial changed, carrying only its id, which the parent
 * SpeedDialEvent holds. The @class property with value SpeedDialUpdatedEvent lets Jackson restore
 * this subtype, and XML wraps it in a speedDialUpdatedEvent root element.
 */
package com.midator.platform.services.speeddial.model.events;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents an event when a given Speed Dial is updated.
 */
@XmlRootElement(name = "speedDialUpdatedEvent")
@XmlType(name = "SpeedDialUpdatedEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName(value="SpeedDialUpdatedEvent")
public class SpeedDialUpdatedEvent extends   SpeedDialEvent {

    /**
     * @param speedDialId The id of the updated Speed Dial.
     */
    public SpeedDialUpdatedEvent(Long speedDialId) {
        super(speedDialId);
    }

    @Override
    public String toString() {
        // Lists the id with the timestamp, message, user and public flag fields, all inherited
        // from parent classes.
        return "SpeedDialUpdatedEvent [speedDialId=" + speedDialId
                + ", timestamp=" + timestamp + ", message=" + message
                + ", userId=" + userId + ", public_=" + public_ + "]";
    }

}
