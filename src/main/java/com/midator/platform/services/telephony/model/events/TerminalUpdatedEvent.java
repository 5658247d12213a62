/*
 * Signals that a Terminal changed. It carries the new terminal through TerminalEntityEvent and
 * adds the old one. Both are serialized, so a receiver gets the state before and after the change.
 * The JSON type name in "@class" identifies this subclass.
 */
package com.midator.platform.services.telephony.model.events;

import com.midator.platform.services.telephony.model.Terminal;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "terminalUpdatedEvent")
@XmlType(name = "TerminalUpdatedEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("TerminalUpdatedEvent")
public class TerminalUpdatedEvent extends TerminalEntityEvent {
	/**
	 * The terminal as passed in by the constructor. It is final and set once.
	 */
	private final Terminal oldTerminal;

	public TerminalUpdatedEvent(final Terminal entity, final Terminal oldTerminal) {
		super(entity);
		this.oldTerminal = oldTerminal;
	}

	/**
	 * This getter is bound in both JSON and XML under the name oldTerminal. Under
	 * XmlAccessType.NONE, only annotated members are bound to XML.
	 */
	@JsonProperty("oldTerminal")
	@XmlElement(name = "oldTerminal")
	public Terminal getOldTerminal() {
		return this.oldTerminal;
	}

	@Override
	public String toString() {
		return "TerminalUpdatedEvent [oldTerminal=" + this.oldTerminal + ", entity=" + this.entity + ", timestamp="
				+ this.timestamp + ", message=" + this.message + "]";
	}
}
