/*
 * Concrete event saying a terminal came in service. It extends TelephonyEvent directly, so it
 * keeps its own terminal id rather than an address id.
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
 * Posted when a monitored terminal comes in service.
 */
@XmlRootElement(name = "terminalInServiceEvent")
@XmlType(name = "TerminalInServiceEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("TerminalInServiceEvent")
public class TerminalInServiceEvent extends TelephonyEvent {

	/**
	 * Boxed Long, so a null terminal id is accepted and is then omitted from the XML.
	 */
	@XmlElement(name = "terminalId")
	private final Long terminalId;

	public TerminalInServiceEvent(Long terminalId) {
		// The id 1073745923 is fixed here, so all in-service events share it and differ only by
		// terminalId.
		super(1073745923);
		this.terminalId = terminalId;
	}

	@Override
	public String toString() {
		return "TerminalInServiceEvent [terminalId=" + terminalId + ", userId=" + userId + "]";
	}
}
