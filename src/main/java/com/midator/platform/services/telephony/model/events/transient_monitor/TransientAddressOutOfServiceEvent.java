/*
 * Concrete event for a transiently monitored address going out of service. State is kept by
 * TransientAddressEvent, and this class adds only the type names that let XML and JSON readers
 * tell it from the in-service event.
 */
package com.midator.platform.services.telephony.model.events.transient_monitor;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * Posted to the user monitoring an address for a while: the address went out of service.
 */
@XmlRootElement(name = "transientAddressOutOfServiceEvent")
@XmlType(name = "TransientAddressOutOfServiceEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("TransientAddressOutOfServiceEvent")
public class TransientAddressOutOfServiceEvent extends TransientAddressEvent {

	public TransientAddressOutOfServiceEvent(final Long providerId, final String addressName, final String partition) {
		// Passes providerId, addressName and partition up unchanged, so they carry whatever the
		// caller gave, null included.
		super(providerId, addressName, partition);
	}

	@Override
	public String toString() {
		// partition is not shown, only provider and address name.
		return "TransientAddressOutOfServiceEvent [providerId=" + getProviderId() + ", addressName=" + getAddressName() + "]";
	}
}
