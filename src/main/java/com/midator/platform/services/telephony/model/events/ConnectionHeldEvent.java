/*
 * Reports that a connection was put on hold, using the fixed event id 216. Only the address id and
 * connection id are taken from the Connection, and the object itself is not kept.
 */
package com.midator.platform.services.telephony.model.events;

import com.midator.platform.services.telephony.model.Connection;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "connectionHeldEvent")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("ConnectionHeldEvent")
public class ConnectionHeldEvent extends ConnectionEvent {
    public ConnectionHeldEvent(Connection connection) {
        // This follows the same path as the other id-only connection events. Only the number
        // passed up differs, so that number and the "@class" type name are what mark a hold.
        super(216, connection.getAddressId(), connection.getId());
    }

    @Override
    public String toString() {
        // Prints the connection id plus the inherited timestamp, message, userId and public_.
        return "ConnectionHeldEvent [connectionId=" + connectionId + ", timestamp=" + timestamp
                + ", message=" + message + ", userId=" + userId + ", public_=" + public_ + "]";
    }
}
