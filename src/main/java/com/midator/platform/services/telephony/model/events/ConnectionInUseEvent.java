/*
 * Reports that a connection is in use, with the fixed event id 217. It keeps only the address id
 * and connection id from the Connection, and marks the type as "ConnectionInUseEvent" in JSON and
 * "connectionInUseEvent" in XML.
 */
package com.midator.platform.services.telephony.model.events;

import com.midator.platform.services.telephony.model.Connection;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "connectionInUseEvent")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("ConnectionInUseEvent")
public class ConnectionInUseEvent extends ConnectionEvent {
    public ConnectionInUseEvent(Connection connection) {
        // The connection is read for its ids only and must not be null.
        super(217, connection.getAddressId(), connection.getId());
    }

    @Override
    public String toString() {
        // Prints the connection id plus the inherited timestamp, message, userId and public_.
        return "ConnectionInUseEvent [connectionId=" + connectionId + ", timestamp=" + timestamp
                + ", message=" + message + ", userId=" + userId + ", public_=" + public_ + "]";
    }
}
