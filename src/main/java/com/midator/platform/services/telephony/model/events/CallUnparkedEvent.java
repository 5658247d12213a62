/*
 * Reports that a call left a park position, naming it by two strings, the park DN and the parked
 * call id, instead of a ParkedCall object. Both strings are written as XML elements, and JSON
 * carries the type name in "@class". The provider id and a fixed event id go to ProviderEvent.
 */
package com.midator.platform.services.telephony.model.events;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "callUnparkedEvent")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("CallUnparkedEvent")
public class CallUnparkedEvent extends ProviderEvent {
    @XmlElement(name = "parkedCallId")
    protected final String parkedCallId;
    @XmlElement(name = "parkDn")
    protected final String parkDn;

    /**
     * Arguments come as parkDn then parkedCallId, the reverse of the field order, so callers
     * passing two plain strings must keep this order or the values swap silently.
     */
    public CallUnparkedEvent(Long providerId, String parkDn, String parkedCallId) {
        // This is the same id CallParkedEvent passes, so the JSON "@class" name or the XML root
        // element is what separates an unpark from a park.
        super(1073754113, providerId);
        this.parkDn = parkDn;
        this.parkedCallId = parkedCallId;
    }

    public String getParkDn() {
        return parkDn;
    }

    public String getParkedCallId() {
        return parkedCallId;
    }

    @Override
    public String toString() {
        return "CallUnparkedEvent [parkedCallId=" + parkedCallId + ", parkDn=" + parkDn + ", providerId=" + providerId + ", timestamp=" + timestamp
                + ", message=" + message + "]";
    }
}
