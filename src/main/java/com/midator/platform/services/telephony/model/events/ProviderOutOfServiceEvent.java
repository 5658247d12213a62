/*
 * Concrete event saying a provider went out of service. Its constructor fixes the event id, so
 * callers supply only the provider id.
 */
package com.midator.platform.services.telephony.model.events;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * Posted when a provider goes out of service.
 */
@XmlRootElement(name = "providerOutOfServiceEvent")
@XmlType(name = "ProviderOutOfServiceEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("ProviderOutOfServiceEvent")
public class ProviderOutOfServiceEvent extends ProviderEvent {

	public ProviderOutOfServiceEvent(Long providerId) {
		// The fixed id 113 goes to TelephonyEvent; with 111 for the in-service event, the id alone
		// tells the two apart.
		super(113, providerId);
	}

	@Override
	public String toString() {
		// Leaves out id, which is always 113 here, and shows the inherited timestamp.
		return "ProviderOutOfServiceEvent [providerId=" + providerId + ", timestamp=" + timestamp + "]";
	}
}
