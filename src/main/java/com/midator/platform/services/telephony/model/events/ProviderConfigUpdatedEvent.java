/*
 * Signals that a ProviderConfig changed. It carries the new config through
 * ProviderConfigEntityEvent and keeps the old one beside it. Both configs are serialized, so a
 * receiver sees the state before and after the change. The JSON type name goes into "@class" so
 * readers can pick this subclass.
 */
package com.midator.platform.services.telephony.model.events;

import com.midator.platform.services.telephony.model.ProviderConfig;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "providerConfigUpdatedEvent")
@XmlType(name = "ProviderConfigUpdatedEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("ProviderConfigUpdatedEvent")
public class ProviderConfigUpdatedEvent extends ProviderConfigEntityEvent {
	/**
	 * The previous config passed to the constructor. It is final and is never changed after
	 * construction.
	 */
	private final ProviderConfig oldProviderConfig;

	public ProviderConfigUpdatedEvent(final ProviderConfig entity, final ProviderConfig oldProviderConfig) {
		super(entity);
		this.oldProviderConfig = oldProviderConfig;
	}

	/**
	 * This getter is annotated for both formats under one name. Under XmlAccessType.NONE, only
	 * annotated members like this one are bound to XML.
	 */
	@JsonProperty("oldProviderConfig")
	@XmlElement(name = "oldProviderConfig")
	public ProviderConfig getOldProviderConfig() {
		return this.oldProviderConfig;
	}

	@Override
	public String toString() {
		// Lists the old config first and then the inherited fields, so a log line shows both
		// versions of the config.
		return "ProviderConfigUpdatedEvent [oldProviderConfig=" + this.oldProviderConfig + ", entity=" + this.entity
				+ ", timestamp=" + this.timestamp + ", message=" + this.message + "]";
	}
}
