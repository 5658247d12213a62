/*
 * Abstract base for connection events. It adds a connection id to the event id and address id that
 * AddressEvent holds. Subclasses pick the event id and pull both ids from a Connection. The id is
 * bound as an XML element, and with access NONE only annotated members are written.
 */
package com.midator.platform.services.telephony.model.events;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ConnectionEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("ConnectionEvent")
public abstract class ConnectionEvent extends AddressEvent {
	@XmlElement(name = "connectionId")
	protected final String connectionId;

	public ConnectionEvent(Integer id, Long addressId, String connectionId) {
		// The numeric id and address id go to AddressEvent unchanged, and the connection id is
		// kept as given, null included.
		super(id, addressId);
		this.connectionId = connectionId;
	}

	public String getConnectionId() {
		return connectionId;
	}

	@Override
	public String toString() {
		// Prints only the connection id, timestamp and message; the address id is not shown.
		return "ConnectionEvent [connectionId=" + connectionId + ", timestamp="
				+ timestamp + ", message=" + message + "]";
	}

}
