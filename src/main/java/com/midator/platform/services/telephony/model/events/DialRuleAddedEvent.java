/*
 * Announces that a dial rule was added. All state, including the Rule entity, is held by
 * DialRuleEntityEvent. This class adds only its XML root and type names, its JSON type name and
 * its string form.
 */
package com.midator.platform.services.telephony.model.events;

import com.midator.platform.services.telephony.model.Rule;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "dialRuleAddedEvent")
@XmlType(name = "DialRuleAddedEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("DialRuleAddedEvent")
public class DialRuleAddedEvent extends DialRuleEntityEvent {
    public DialRuleAddedEvent(Rule entity) {
        // The Rule goes to DialRuleEntityEvent unchanged, and this class adds no id or field of
        // its own.
        super(entity);
    }

    @Override
    public String toString() {
        // Prints the entity with the inherited timestamp, message, userId and public_.
        return "DialRuleAddedEvent [entity=" + entity + ", timestamp=" + timestamp + ", message=" + message + ", userId=" + userId + ", public_="
                + public_ + "]";
    }
}
