/*
 * Concrete event saying a provider went in service. It only fixes the event id; the provider id is
 * the sole value a caller chooses.
 */
package com.midator.platform.services.telephony.model.events;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * Posted when a provider goes in service.
 */
@XmlRootElement(name = "providerInServiceEvent")
@XmlType(name = "ProviderInServiceEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("ProviderInServiceEvent")
public class ProviderInServiceEvent extends ProviderEvent {

	public ProviderInServiceEvent(Long providerId) {
		// The fixed id 111 goes to TelephonyEvent, so every instance carries the same id and only
		// providerId differs.
		super(111, providerId);
	}

	@Override
	public String toString() {
		// Prints the inherited timestamp but not id, which is always 111 for this class.
		return "ProviderInServiceEvent [providerId=" + providerId + ", timestamp=" + timestamp + "]";
	}
}
