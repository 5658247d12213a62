/*
 * Base for events that carry a whole stored Terminal. Concrete subclasses set the event kind, and
 * Jackson records their type name in "@class" for rebuilding.
 */
package com.midator.platform.services.telephony.model.events;

import com.midator.platform.services.common.model.Event;
import com.midator.platform.services.telephony.model.Terminal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * An event about a stored Terminal: it holds the Terminal.
 */
@XmlType(name = "TerminalEntityEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("TerminalEntityEvent")
public abstract class TerminalEntityEvent extends Event {

	/**
	 * The only XML element the class adds, since access is NONE. It is set once, and getTerminal
	 * returns this same reference.
	 */
	@XmlElement(name = "entity")
	protected final Terminal entity;

	public TerminalEntityEvent(Terminal entity) {
		super();
		this.entity = entity;
	}

	public Terminal getTerminal() {
		return entity;
	}
}
