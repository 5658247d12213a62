/*
 * Base that adds an event id to Event. Every telephony event in this package passes that id up
 * through its constructor chain.
 */
package com.midator.platform.services.telephony.model.events;

import com.midator.platform.services.common.model.Event;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * An event of the telephony layer, with the JTAPI event id it comes from.
 */
@XmlType(name = "TelephonyEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("TelephonyEvent")
public abstract class TelephonyEvent extends Event {

	/**
	 * Boxed and final: set once by the constructor, and read directly by subclasses, such as
	 * AddressStatusChangedEvent in its toString.
	 */
	@XmlElement(name = "id")
	protected final Integer id;

	public TelephonyEvent(Integer id) {
		super();
		this.id = id;
	}
}
