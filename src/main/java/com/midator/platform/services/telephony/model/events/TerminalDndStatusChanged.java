/*
 * Concrete event reporting a terminal's do-not-disturb state. It passes a fixed event id and keeps
 * the terminal id and the new state.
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
 * Posted when do-not-disturb is switched on or off on a monitored terminal.
 */
@XmlRootElement(name = "terminalDndStatusChanged")
@XmlType(name = "TerminalDndStatusChangedType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("TerminalDndStatusChanged")
public class TerminalDndStatusChanged extends TelephonyEvent {

	@XmlElement(name = "terminalId")
	private final Long terminalId;

	/**
	 * A primitive boolean, so unlike terminalId it is never null and is always written, true or
	 * false.
	 */
	@XmlElement(name = "dndStatus")
	private final boolean dndStatus;

	public TerminalDndStatusChanged(Long terminalId, boolean dndStatus) {
		// The id 1073745940 is fixed for every instance of this class; callers cannot choose it.
		super(1073745940);
		this.terminalId = terminalId;
		this.dndStatus = dndStatus;
	}

	@Override
	public String toString() {
		// Shows the terminal, the state and the inherited userId, but not the fixed event id.
		return "TerminalDndStatusChanged [terminalId=" + terminalId + ", dndStatus=" + dndStatus + ", userId=" + userId + "]";
	}
}
