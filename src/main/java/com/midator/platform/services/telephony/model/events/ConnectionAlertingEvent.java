/*
 * Wraps a Connection in an alerting event keyed by the connection's address id and connection id.
 * It keeps the whole Connection for the XML "connection" element and the getter, and sends the
 * fixed id 104 through ConnectionEvent to AddressEvent.
 */
package com.midator.platform.services.telephony.model.events;

import com.midator.platform.services.telephony.model.Connection;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "connectionAlertingEvent")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("ConnectionAlertingEvent")
public class ConnectionAlertingEvent extends ConnectionEvent {
    @XmlElement(name = "connection")
    protected final Connection connection;

    public ConnectionAlertingEvent(Connection connection) {
        // Both ids are read from the connection before anything is stored, so a null connection
        // throws NullPointerException here.
        super(104, connection.getAddressId(), connection.getId());
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    @Override
    public String toString() {
        // Prints the connection id and inherited fields only; the stored Connection is left out of
        // the text.
        return "ConnectionAlertingEvent [connectionId=" + connectionId + ", timestamp=" + timestamp
                + ", message=" + message + ", userId=" + userId + ", public_=" + public_ + "]";
    }

}
