/*
 * Reports a connection in progress with the fixed event id 109. It carries only the address id and
 * connection id read from the given Connection, and JSON tags it "ConnectionInProgressEvent" under
 * "@class".
 */
package com.midator.platform.services.telephony.model.events;

import com.midator.platform.services.telephony.model.Connection;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "connectionInProgressEvent")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("ConnectionInProgressEvent")
public class ConnectionInProgressEvent extends ConnectionEvent {

    public ConnectionInProgressEvent(Connection connection) {
        // A null connection throws NullPointerException on the first getter, before the superclass
        // runs.
        super(109, connection.getAddressId(), connection.getId());
    }

    @Override
    public String toString() {
        // Prints the connection id plus the inherited timestamp, message, userId and public_.
        return "ConnectionInProgressEvent [connectionId=" + connectionId + ", timestamp=" + timestamp
                + ", message=" + message + ", userId=" + userId + ", public_=" + public_ + "]";
    }
}
