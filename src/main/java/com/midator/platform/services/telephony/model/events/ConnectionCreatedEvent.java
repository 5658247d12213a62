/*
 * Announces a new connection with the fixed event id 106. It is keyed by the connection's address
 * id and id and carries the full Connection as the XML "connection" element, reachable through
 * getConnection.
 */
package com.midator.platform.services.telephony.model.events;

import com.midator.platform.services.telephony.model.Connection;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "connectionCreatedEvent")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.PROPERTY, property="@class")
@JsonTypeName("ConnectionCreatedEvent")
public class ConnectionCreatedEvent extends ConnectionEvent {
	@XmlElement(name = "connection")
	protected final Connection connection;

	public ConnectionCreatedEvent(Connection connection) {
		// Ids are read from the connection first, so it must not be null; 106 passes unchanged up
		// the constructor chain.
		super(106, connection.getAddressId(), connection.getId());
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}

	@Override
	public String toString() {
		// Prints the Connection itself with its id, timestamp and message, but not userId or
		// public_.
		return "ConnectionCreatedEvent [connection=" + connection + ", connectionId=" + connectionId
				+ ", timestamp=" + timestamp + ", message=" + message + "]";
	}

}
