/*
 * Base for telephony events about one provider, named by id. The event id goes to TelephonyEvent
 * and the provider id is kept here for subclasses and their toString.
 */
package com.midator.platform.services.telephony.model.events;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * An event about a provider.
 */
@XmlType(name = "ProviderEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("ProviderEvent")
public abstract class ProviderEvent extends TelephonyEvent {

	/**
	 * Boxed Long, so it may be null; JAXB then leaves the element out.
	 */
	@XmlElement(name = "providerId")
	protected final Long providerId;

	public ProviderEvent(Integer id, Long providerId) {
		super(id);
		this.providerId = providerId;
	}

	public Long getProviderId() {
		return providerId;
	}
}
