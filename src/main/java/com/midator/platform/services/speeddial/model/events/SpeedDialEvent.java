package com.midator.platform.services.speeddial.model.events;

import com.midator.platform.services.common.model.Event;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents an event for a given Speed Dial; the id is null when all speed dials changed.
 */
@XmlType(name = "SpeedDialEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName(value = "SpeedDialEvent")
public abstract class SpeedDialEvent extends Event {

    /**
     * Written as an XML attribute, not an element. When null, JAXB leaves the attribute out, which
     * marks an event about all speed dials.
     */
    @XmlAttribute(name = "speedDialId")
    protected final Long speedDialId;

    /**
     * @param speedDialId The id of the Speed Dial.
     */
    public SpeedDialEvent(Long speedDialId) {
        super();
        this.speedDialId = speedDialId;
    }

    /**
     * Null means the event concerns all speed dials.
     */
    public Long getSpeedDialId() {
        return speedDialId;
    }
}
