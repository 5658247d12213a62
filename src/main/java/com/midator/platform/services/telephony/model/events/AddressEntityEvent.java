/*
 * Base for events that carry a whole stored Address, not just its id. Concrete subclasses fix the
 * event kind, and Jackson writes their type name into an "@class" property so a reader can rebuild
 * the right subclass.
 */
package com.midator.platform.services.telephony.model.events;

import com.midator.platform.services.common.model.Event;
import com.midator.platform.services.telephony.model.Address;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * An event about a stored Address: it holds the Address.
 */
@XmlType(name = "AddressEntityEventType")
@XmlAccessorType(XmlAccessType.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonTypeName("AddressEntityEvent")
public abstract class AddressEntityEvent extends Event {

	/**
	 * Access type NONE binds only annotated members, so this is the one element the class adds to
	 * the XML. It is set once in the constructor, and getAddress hands back that same reference.
	 */
	@XmlElement(name = "entity")
	protected final Address entity;

	public AddressEntityEvent(Address entity) {
		super();
		this.entity = entity;
	}

	public Address getAddress() {
		return entity;
	}
}
