/*
 * Event for an edited speed dial entry that carries the new entry, held by the parent through
 * super(entity), and the entry as it was before. Jackson writes the type name
 * SpeedDialEntryUpdated into an @class property so readers can pick this subtype, and XML uses the
 * speedDialEntryUpdated root element. The constructor is protected, so only this package or
 * subclasses create it.
 */
package com.midator.platform.services.speeddial.model.events;

import com.midator.platform.services.speeddial.model.SpeedDialEntry;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents an event when a given {@link SpeedDialEntry} is updated.
 */
@XmlRootElement(name = "speedDialEntryUpdated")
@XmlType(name = "SpeedDialEntryUpdatedType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName(value="SpeedDialEntryUpdated")
public class SpeedDialEntryUpdated extends   SpeedDialEntryEntityEvent {

    /**
     * Set once in the constructor; it is null if the caller passes null.
     */
    private final SpeedDialEntry oldSpeedDialEntry;
        
    /**
     * Construct a {@link SpeedDialEntryUpdated} event for the given {@link SpeedDialEntry}.
     * 
     * @param entity The updated {@link SpeedDialEntry}.
     * @param oldSpeedDialEntry The previous {@link SpeedDialEntry}.
     * 
     */
    
    protected SpeedDialEntryUpdated(SpeedDialEntry entity, SpeedDialEntry oldSpeedDialEntry) {
        super(entity);
        this.oldSpeedDialEntry = oldSpeedDialEntry;
        
    }

    /**
     * Annotated on the getter so the old entry is written under oldSpeedDialEntry in both XML and
     * JSON; the field itself carries no binding.
     */
    @XmlElement(name = "oldSpeedDialEntry")
    @JsonProperty("oldSpeedDialEntry")
    public SpeedDialEntry getOldSpeedDialEntry() {
        return oldSpeedDialEntry;
    }

    @Override
    public String toString() {
        return "SpeedDialEntryUpdated [oldSpeedDialEntry=" + oldSpeedDialEntry + ", entity=" + entity + ", timestamp=" + timestamp + ", message=" + message + ", userId=" + userId + ", public_=" + public_
                + "]";
    }
        
}
