/*
 * Concrete event saying a terminal went out of service. Like the in-service event, it holds only a
 * terminal id beside the fixed event id.
 */
package com.midator.platform.services.telephony.model.events;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * Posted when a monitored terminal goes out of service.
 */
@XmlRootElement(name = "terminalOutOfService")
@XmlType(name = "TerminalOutOfServiceType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("TerminalOutOfService")
public class TerminalOutOfService extends TelephonyEvent {

	/**
	 * Final and set only by the constructor; JAXB writes it as "terminalId" and omits it when
	 * null.
	 */
	@XmlElement(name = "terminalId")
	private final Long terminalId;

	public TerminalOutOfService(Long terminalId) {
		// The fixed id 1073745924 is one above the in-service event's, and consumers can tell the
		// two apart by it.
		super(1073745924);
		this.terminalId = terminalId;
	}

	@Override
	public String toString() {
		return "TerminalOutOfService [terminalId=" + terminalId + ", userId=" + userId + "]";
	}
}
