/*
 * Base for events that carry a whole stored ProviderConfig. Concrete subclasses fix the event
 * kind, and Jackson writes their type name into the "@class" property so the right subclass is
 * rebuilt on reading.
 */
package com.midator.platform.services.telephony.model.events;

import com.midator.platform.services.common.model.Event;
import com.midator.platform.services.telephony.model.ProviderConfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * An event about a stored ProviderConfig: it holds the ProviderConfig.
 */
@XmlType(name = "ProviderConfigEntityEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("ProviderConfigEntityEvent")
public abstract class ProviderConfigEntityEvent extends Event {

	/**
	 * Access type NONE means only this annotated field reaches the XML. It is set once in the
	 * constructor, and getProviderConfig returns the same object, not a copy.
	 */
	@XmlElement(name = "entity")
	protected final ProviderConfig entity;

	public ProviderConfigEntityEvent(ProviderConfig entity) {
		super();
		this.entity = entity;
	}

	public ProviderConfig getProviderConfig() {
		return entity;
	}
}
