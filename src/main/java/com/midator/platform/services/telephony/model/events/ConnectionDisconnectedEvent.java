/*
 * Signals a disconnected connection with the fixed event id 107. It keeps only the address id and
 * connection id read from the Connection, not the object, so nothing else about the connection
 * travels with the event.
 */
package com.midator.platform.services.telephony.model.events;

import com.midator.platform.services.telephony.model.Connection;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "connectionDisconnectedEvent")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("ConnectionDisconnectedEvent")
public class ConnectionDisconnectedEvent extends ConnectionEvent {

	public ConnectionDisconnectedEvent(Connection connection) {
		// Only getAddressId and getId are called; a null connection throws NullPointerException
		// before the event exists.
		super(107, connection.getAddressId(), connection.getId());
	}

	@Override
	public String toString() {
		return "ConnectionDisconnectedEvent [connectionId=" + connectionId + ", timestamp=" + timestamp
				+ ", message=" + message + ", userId=" + userId + ", public_=" + public_ + "]";
	}
}
