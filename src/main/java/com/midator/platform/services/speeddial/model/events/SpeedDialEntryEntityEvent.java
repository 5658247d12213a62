/*
 * Abstract base for events that carry a whole SpeedDialEntry, written as an entity element. JSON
 * tags each instance with its type name in an @class property, so the concrete subclass is
 * restored when the event is read.
 */
package com.midator.platform.services.speeddial.model.events;

import com.midator.platform.services.common.model.Event;
import com.midator.platform.services.speeddial.model.SpeedDialEntry;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An event about a stored {@link SpeedDialEntry}: it holds the entry.
 */
@XmlType(name = "SpeedDialEntryEntityEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName(value = "SpeedDialEntryEntityEvent")
public abstract class SpeedDialEntryEntityEvent extends Event {

    /**
     * Final and protected, so subclasses can read the entry but cannot replace it after
     * construction.
     */
    @XmlElement(name = "entity")
    protected final SpeedDialEntry entity;

    public SpeedDialEntryEntityEvent(SpeedDialEntry entity) {
        super();
        this.entity = entity;
    }
}
