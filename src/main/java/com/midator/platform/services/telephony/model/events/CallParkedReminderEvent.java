/*
 * Describes a reminder about an already parked call, reusing the parent's parkedCall field and
 * fixed event id and differing only in XML root name, JSON type name and string form.
 */
package com.midator.platform.services.telephony.model.events;

import com.midator.platform.services.telephony.model.ParkedCall;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "callParkedReminderEvent")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("CallParkedReminderEvent")
public class CallParkedReminderEvent extends CallParkedEvent {
    public CallParkedReminderEvent(Long providerId, ParkedCall parkedCall) {
        // The parent constructor supplies the event id, so a reminder and a plain park share it;
        // readers tell them apart by "@class" in JSON or by the root element in XML.
        super(providerId, parkedCall);
    }

    @Override
    public String toString() {
        // Unlike the parent's text, this also prints the inherited providerId, timestamp and
        // message.
        return "CallParkedReminderEvent [parkedCall=" + parkedCall + ", providerId=" + providerId + ", timestamp=" + timestamp + ", message="
                + message + "]";
    }
}
