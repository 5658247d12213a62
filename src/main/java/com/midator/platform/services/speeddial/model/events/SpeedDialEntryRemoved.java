package com.midator.platform.services.speeddial.model.events;

import com.midator.platform.services.speeddial.model.SpeedDialEntry;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents an event when a given {@link SpeedDialEntry} is removed.
 */
@XmlRootElement(name = "speedDialEntryRemoved")
@XmlType(name = "SpeedDialEntryRemovedType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName(value="SpeedDialEntryRemoved")
public class SpeedDialEntryRemoved extends SpeedDialEntryEntityEvent {

    /**
     * Construct a {@link SpeedDialEntryRemoved} for the given {@link SpeedDialEntry}.
     * 
     * @param entity The removed {@link SpeedDialEntry}
     */
    public SpeedDialEntryRemoved(SpeedDialEntry entity) {
        // The entity lives in SpeedDialEntryEntityEvent. The "@class" value
        // "SpeedDialEntryRemoved" lets JSON readers tell this event from the added and updated
        // ones.
        super(entity);
    }

    /**
     * All of these fields are inherited. This class adds no state of its own beyond its type name.
     */
    @Override
    public String toString() {
        return "SpeedDialEntryRemoved [entity=" + entity + ", timestamp=" + timestamp + ", message=" + message + ", userId=" + userId + ", public_=" + public_ + "]";
    }

}
