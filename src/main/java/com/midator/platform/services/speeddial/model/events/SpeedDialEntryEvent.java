package com.midator.platform.services.speeddial.model.events;

import com.midator.platform.services.common.model.Event;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents an event for a given Speed Dial Entry.
 */
@XmlType(name = "SpeedDialEntryEvent")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName(value="SpeedDialEntryEvent")
public class SpeedDialEntryEvent extends Event {

    /**
     * With XmlAccessType.NONE only these annotated ids are written, as XML attributes. All three
     * are final, so they are set once in the constructor and never change.
     */
    @XmlAttribute(name="providerId")
    protected final Long providerId;
    
    @XmlAttribute(name="speedDialEntryId")
    protected final Long speedDialEntryId;
    
    @XmlAttribute(name="speedDialId")
    protected final Long speedDialId;
    
    /**
     * For a given Provider Descriptor Id construct an {@link SpeedDialEntryEvent}.
     * 
     * @param providerDescriptorId a given Provider Descriptor Id.
     * @param speedDialEntryId The Speed Dial Entry id.
     * @param speedDialId The Speed Dial id.
     */
    public SpeedDialEntryEvent(Long providerDescriptorId, Long speedDialEntryId, Long speedDialId) {
        super();
        // The constructor argument providerDescriptorId is stored and serialized under the name
        // providerId.
        this.providerId = providerDescriptorId;
        this.speedDialEntryId = speedDialEntryId;
        this.speedDialId = speedDialId;
    }

        
    public Long getSpeedDialId() {
        return speedDialId;
    }

    
    public Long getSpeedDialEntryId() {
        return speedDialEntryId;
    }

    
    public Long getSpeedDialName() {
        return speedDialId;
    }



    public Long getProviderId() {
        return providerId;
    }

    /**
     * Lists only the three ids and leaves out the inherited timestamp and message.
     */
    @Override
    public String toString() {
        return "SpeedDialEntryEvent [providerId=" + providerId + ", speedDialEntryId=" + speedDialEntryId
                + ", speedDialId=" + speedDialId + "]";
    }


}
