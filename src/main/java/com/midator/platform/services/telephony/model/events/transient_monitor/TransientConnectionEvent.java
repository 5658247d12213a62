/*
 * Abstract base for transient monitor events about a connection. It extends the address event with
 * a call id and the called and calling parties. The address values go up to TransientAddressEvent,
 * and this class stores only the call fields. Concrete subclasses write their own JSON type name
 * into "@class".
 */
package com.midator.platform.services.telephony.model.events.transient_monitor;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "TransientConnectionEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("TransientConnectionEvent")
public abstract class TransientConnectionEvent extends TransientAddressEvent {
	/**
	 * These are annotated on the field, like the parent's, so the XML binding under
	 * XmlAccessType.NONE picks them up.
	 */
	@XmlElement(name = "callId")
	private final Integer callId;
	@XmlElement(name = "calledParty")
	private final String calledParty;
	@XmlElement(name = "callingParty")
	private final String callingParty;

	public TransientConnectionEvent(final Long providerId, final String addressName, final String partition,
			final Integer callId, final String calledParty, final String callingParty) {
		// The parent owns and assigns the address fields, so only the three call fields are set
		// below.
		super(providerId, addressName, partition);
		this.callId = callId;
		this.calledParty = calledParty;
		this.callingParty = callingParty;
	}

	public Integer getCallId() {
		return this.callId;
	}

	public String getCalledParty() {
		return this.calledParty;
	}

	public String getCallingParty() {
		return this.callingParty;
	}
}
