/*
 * Announces that a dial rule was removed. It is built exactly like DialRuleAddedEvent, and
 * receivers tell the two apart only by "@class" in JSON or by the root element and type names in
 * XML.
 */
package com.midator.platform.services.telephony.model.events;

import com.midator.platform.services.telephony.model.Rule;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "dialRuleRemovedEvent")
@XmlType(name = "DialRuleRemovedEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("DialRuleRemovedEvent")
public class DialRuleRemovedEvent extends DialRuleEntityEvent {
    public DialRuleRemovedEvent(Rule entity) {
        // The removed Rule becomes the inherited entity, and nothing else is recorded.
        super(entity);
    }

    @Override
    public String toString() {
        // Prints the entity with the inherited timestamp, message, userId and public_.
        return "DialRuleRemovedEvent [entity=" + entity + ", timestamp=" + timestamp + ", message=" + message + ", userId=" + userId + ", public_="
                + public_ + "]";
    }
}
