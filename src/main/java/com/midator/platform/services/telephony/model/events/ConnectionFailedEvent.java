/*
 * Reports a failed connection with the fixed event id 108. It keeps the connection's address id
 * and id but not the Connection itself, so the event carries no failure detail beyond what its
 * superclasses hold.
 */
package com.midator.platform.services.telephony.model.events;

import com.midator.platform.services.telephony.model.Connection;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "connectionFailedEvent")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("ConnectionFailedEvent")
public class ConnectionFailedEvent extends ConnectionEvent {

    public ConnectionFailedEvent(Connection connection) {
        // The connection is read only for its two ids; passing null throws NullPointerException
        // before any field is set.
        super(108, connection.getAddressId(), connection.getId());
    }

    @Override
    public String toString() {
        // Output adds the inherited userId and public_ to the connection id, timestamp and
        // message.
        return "ConnectionFailedEvent [connectionId=" + connectionId + ", timestamp=" + timestamp
                + ", message=" + message + ", userId=" + userId + ", public_=" + public_ + "]";
    }
}
