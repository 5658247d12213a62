/*
 * Signals that a Terminal was added. The terminal is held by TerminalEntityEvent, and this class
 * adds no state. Its XML root name and its JSON "@class" type name let serialized events map back
 * to this subclass.
 */
package com.midator.platform.services.telephony.model.events;

import com.midator.platform.services.telephony.model.Terminal;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "terminalAddedEvent")
@XmlType(name = "TerminalAddedEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("TerminalAddedEvent")
public class TerminalAddedEvent extends TerminalEntityEvent {
	public TerminalAddedEvent(final Terminal entity) {
		super(entity);
	}

	@Override
	public String toString() {
		// Built only from fields inherited from the parent classes: entity, timestamp and message.
		return "TerminalAddedEvent [entity=" + this.entity + ", timestamp=" + this.timestamp + ", message="
				+ this.message + "]";
	}
}
