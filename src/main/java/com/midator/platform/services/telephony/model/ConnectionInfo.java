/*
 * Holds a connection's string id with the ids of its user, address, terminal and provider, all
 * fixed at construction. It also holds a growable list of Cisco JTAPI terminal connections that
 * callers fill through the getter.
 */
package com.midator.platform.services.telephony.model;

import java.util.ArrayList;
import java.util.List;

import com.cisco.jtapi.extensions.CiscoTerminalConnection;

/**
 * What the platform keeps of a connection of a monitored line while the call lasts: its ids and
 * the terminal connections of the line's devices.
 */
public class ConnectionInfo {

	private final String id;
	private final Long userId;
	private final Long addressId;
	private final Long terminalId;
	private final Long providerId;
	/**
	 * Final, so it starts empty and is never replaced; only its contents change.
	 */
	private final List<CiscoTerminalConnection> terminalConnections = new ArrayList<CiscoTerminalConnection>();

	public ConnectionInfo(String id, Long userId, Long addressId, Long terminalId, Long providerId) {
		this.id = id;
		this.userId = userId;
		this.addressId = addressId;
		this.terminalId = terminalId;
		this.providerId = providerId;
	}

	public String getId() {
		return id;
	}

	public Long getUserId() {
		return userId;
	}

	public Long getAddressId() {
		return addressId;
	}

	public Long getTerminalId() {
		return terminalId;
	}

	public Long getProviderId() {
		return providerId;
	}

	/**
	 * Returns the live list, not a copy, so callers add and remove terminal connections on it
	 * directly.
	 */
	public List<CiscoTerminalConnection> getTerminalConnections() {
		return terminalConnections;
	}

	@Override
	public String toString() {
		return "ConnectionInfo [id=" + id + ", userId=" + userId + ", addressId=" + addressId + ", terminalId="
				+ terminalId + ", providerId=" + providerId + "]";
	}
}
