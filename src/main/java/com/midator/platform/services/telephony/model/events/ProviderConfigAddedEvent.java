/*
 * Signals that a ProviderConfig was added. The config is held by ProviderConfigEntityEvent, and
 * this class adds no state of its own. Its XML root element and its JSON type name in "@class" let
 * serialized events map back to this subclass.
 */
package com.midator.platform.services.telephony.model.events;

import com.midator.platform.services.telephony.model.ProviderConfig;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "providerConfigAddedEvent")
@XmlType(name = "ProviderConfigAddedEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("ProviderConfigAddedEvent")
public class ProviderConfigAddedEvent extends ProviderConfigEntityEvent {
	public ProviderConfigAddedEvent(final ProviderConfig entity) {
		super(entity);
	}

	@Override
	public String toString() {
		// Builds the text only from the entity, timestamp and message fields inherited from the
		// parent classes.
		return "ProviderConfigAddedEvent [entity=" + this.entity + ", timestamp=" + this.timestamp + ", message="
				+ this.message + "]";
	}
}
