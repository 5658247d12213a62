/*
 * Base for events that carry a whole stored Rule. getDialRule hands back the same reference the
 * constructor stored, and Jackson records the concrete type name under "@class".
 */
package com.midator.platform.services.telephony.model.events;

import com.midator.platform.services.common.model.Event;
import com.midator.platform.services.telephony.model.Rule;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * An event about a stored Rule: it holds the Rule.
 */
@XmlType(name = "DialRuleEntityEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("DialRuleEntityEvent")
public abstract class DialRuleEntityEvent extends Event {

	/**
	 * Bound as "entity" like the other entity events. It is final, so a subclass can read it but
	 * never swap in another Rule after construction.
	 */
	@XmlElement(name = "entity")
	protected final Rule entity;

	public DialRuleEntityEvent(Rule entity) {
		super();
		this.entity = entity;
	}

	public Rule getDialRule() {
		return entity;
	}
}
