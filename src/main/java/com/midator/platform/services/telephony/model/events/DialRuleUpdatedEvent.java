/*
 * Reports a changed dial rule. The new rule is the inherited entity and the previous rule is kept
 * beside it, so receivers can compare the two. The old rule is written through its annotated
 * getter, not the field. The JSON type name "DialRuleUpdateEvent" and XML root
 * "dialRuleUpdateEvent" differ from the class name, so consumers must match those strings.
 */
package com.midator.platform.services.telephony.model.events;

import com.midator.platform.services.telephony.model.Rule;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "dialRuleUpdateEvent")
@XmlType(name = "DialRuleUpdateEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("DialRuleUpdateEvent")
public class DialRuleUpdatedEvent extends DialRuleEntityEvent {
    /**
     * The field has no annotation; with access NONE, XML reaches it only through getOldRule.
     */
    private final Rule oldRule;

    /**
     * The new rule comes first and the previous one second; nothing checks either for null.
     */
    public DialRuleUpdatedEvent(Rule entity, Rule oldRule) {
        super(entity);
        this.oldRule = oldRule;
    }

    /**
     * These annotations name the old rule "oldRule" in both XML and JSON output.
     */
    @XmlElement(name = "oldRule")
    @JsonProperty("oldRule")
    public Rule getOldRule() {
        return oldRule;
    }

    @Override
    public String toString() {
        // Prints both the old rule and the new entity, followed by the inherited timestamp,
        // message, userId and public_.
        return "DialRuleUpdatedEvent [oldRule=" + oldRule + ", entity=" + entity + ", timestamp=" + timestamp + ", message=" + message
                + ", userId=" + userId + ", public_=" + public_ + "]";
    }
}
