/*
 * Carries a parked call as a provider-level event that can be written as XML or JSON. The
 * constructor fixes the event id, hands the provider id to ProviderEvent and stores the ParkedCall
 * as given. Because access is NONE, XML picks up only annotated members such as parkedCall, and
 * JSON names the type in an "@class" property.
 */
package com.midator.platform.services.telephony.model.events;

import com.midator.platform.services.telephony.model.ParkedCall;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "CallParkedEvent")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("CallParkedEvent")
public class CallParkedEvent extends ProviderEvent {
    @XmlElement(name = "parkedCall")
    protected final ParkedCall parkedCall;

    public CallParkedEvent(Long providerId, ParkedCall parkedCall) {
        // Every instance, CallParkedReminderEvent included, passes this same fixed event id up;
        // parkedCall is stored without a null check.
        super(1073754113, providerId);
        this.parkedCall = parkedCall;
    }

    public ParkedCall getParkedCall() {
        return parkedCall;
    }

    @Override
    public String toString() {
        return "CallParkedEvent [parkedCall=" + parkedCall + "]";
    }
}
