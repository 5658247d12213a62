/*
 * Carries a changed Connection in full, so receivers get its current state, not just its ids. The
 * fixed event id 1073754133 goes up with the connection's address id and id, and the object is
 * written as the XML "connection" element.
 */
package com.midator.platform.services.telephony.model.events;

import com.midator.platform.services.telephony.model.Connection;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "connectionUpdatedEvent")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("ConnectionUpdatedEvent")
public class ConnectionUpdatedEvent extends ConnectionEvent {
    @XmlElement(name = "connection")
    protected final Connection connection;

    public ConnectionUpdatedEvent(Connection connection) {
        // The ids are read from the same Connection that is stored, so they match getConnection at
        // construction time; null throws here.
        super(1073754133, connection.getAddressId(), connection.getId());
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    @Override
    public String toString() {
        // Prints the whole Connection as well as its id and the inherited timestamp, message,
        // userId and public_.
        return "ConnectionUpdatedEvent [connection=" + connection + ", connectionId=" + connectionId + ", timestamp=" + timestamp + ", message="
                + message + ", userId=" + userId + ", public_=" + public_ + "]";
    }
}
