/*
 * Records that a connection became connected. It keeps a snapshot of the connection's status and
 * an optional device name instead of the Connection object. Unlike most events here, the caller
 * supplies the event id, which goes up with the connection's address id and id. Status and device
 * name are written as XML attributes, and the connection id as an element from ConnectionEvent.
 */
package com.midator.platform.services.telephony.model.events;

import com.midator.platform.services.telephony.model.Connection;
import com.midator.platform.services.telephony.model.ConnectionStatus;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "connectionConnectedEvent")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("ConnectionConnectedEvent")
public class ConnectionConnectedEvent extends ConnectionEvent {
	@XmlAttribute(name = "status")
	private final ConnectionStatus status;
	@XmlAttribute(name = "deviceName")
	protected final String deviceName;
	
	/**
	 * Delegates with a null device name, so getDeviceName returns null for events built this way.
	 */
	public ConnectionConnectedEvent(Integer jtapiEventId, Connection connection) {
		this(jtapiEventId, connection, null);
	}

	public ConnectionConnectedEvent(Integer jtapiEventId, Connection connection, String deviceName) {
		super(jtapiEventId, connection.getAddressId(), connection.getId());
		// Status is copied once at construction; later changes to the Connection's status do not
		// show up in this event.
		this.status = connection.getStatus();
		this.deviceName = deviceName;
	}

	@Override
	public String toString() {
		// Neither status nor deviceName appears in this text.
		return "ConnectionConnectedEvent [connectionId=" + connectionId + ", timestamp=" + timestamp
				+ ", message=" + message + ", userId=" + userId + ", public_=" + public_ + "]";
	}
	
	public ConnectionStatus getStatus() {
		return status;
	}

	public String getDeviceName() {
		return deviceName;
	}
}
