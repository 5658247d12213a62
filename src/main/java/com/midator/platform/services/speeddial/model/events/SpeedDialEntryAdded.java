package com.midator.platform.services.speeddial.model.events;

import com.midator.platform.services.speeddial.model.SpeedDialEntry;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents an event when a given {@link SpeedDialEntry} is added.
 */
@XmlRootElement(name = "speedDialEntryAdded")
@XmlType(name = "SpeedDialEntryAddedType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName(value="SpeedDialEntryAdded")
public class SpeedDialEntryAdded extends SpeedDialEntryEntityEvent {

    /**
     * Construct a {@link SpeedDialEntryAdded} for the given {@link SpeedDialEntry}.
     * 
     * @param entity The added {@link SpeedDialEntry}
     */
    public SpeedDialEntryAdded(SpeedDialEntry entity) {
        // SpeedDialEntryEntityEvent holds the entity. The "@class" property carries
        // "SpeedDialEntryAdded" so JSON readers can choose this subtype.
        super(entity);
    }

    /**
     * entity, timestamp, message, userId and public_ are all inherited from the superclass chain.
     */
    @Override
    public String toString() {
        return "SpeedDialEntryAdded [entity=" + entity + ", timestamp=" + timestamp + ", message=" + message + ", userId=" + userId + ", public_=" + public_ + "]";
    }
}
