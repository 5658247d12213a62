/*
 * Concrete connection event for a call on a transiently monitored address that disconnected. The
 * call data is held by TransientConnectionEvent, and this class adds only the type names that let
 * readers of XML or JSON rebuild the disconnected kind.
 */
package com.midator.platform.services.telephony.model.events.transient_monitor;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * Posted to the user monitoring an address for a while: a call on it disconnected.
 */
@XmlRootElement(name = "transientConnectionDisconnectedEvent")
@XmlType(name = "TransientConnectionDisconnectedEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("TransientConnectionDisconnectedEvent")
public class TransientConnectionDisconnectedEvent extends TransientConnectionEvent {

	public TransientConnectionDisconnectedEvent(final Long providerId, final String addressName, final String partition, final Integer callId,
			final String calledParty, final String callingParty) {
		// Forwards the six values in order, with no checks of its own.
		super(providerId, addressName, partition, callId, calledParty, callingParty);
	}

	@Override
	public String toString() {
		// Only provider, address name and call id appear in the text; partition and the calling
		// and called parties are left out.
		return "TransientConnectionDisconnectedEvent [providerId=" + getProviderId() + ", addressName=" + getAddressName() + ", callId=" + getCallId() + "]";
	}
}
