/*
 * Abstract base for transient monitor events about an address. It holds a provider id, an address
 * name and a partition, all set once by the constructor. It declares no XML root element itself.
 * Its JSON type info makes each concrete subclass write its own type name into "@class".
 */
package com.midator.platform.services.telephony.model.events.transient_monitor;

import com.midator.platform.services.common.model.Event;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "TransientAddressEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("TransientAddressEvent")
public abstract class TransientAddressEvent extends Event {
	@XmlElement(name = "providerId")
	private final Long providerId;
	@XmlElement(name = "addressName")
	private final String addressName;
	@XmlElement(name = "partition")
	private final String partition;

	/**
	 * Subclasses must pass all three values here, because the fields are final and only this
	 * constructor assigns them.
	 */
	public TransientAddressEvent(final Long providerId, final String addressName, final String partition) {
		this.providerId = providerId;
		this.addressName = addressName;
		this.partition = partition;
	}

	public Long getProviderId() {
		return this.providerId;
	}

	public String getAddressName() {
		return this.addressName;
	}

	public String getPartition() {
		return this.partition;
	}
}
