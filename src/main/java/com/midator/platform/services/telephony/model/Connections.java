/*
 * Wraps a collection of Connection objects for JAXB as a connections root element with one
 * connection element per entry, filled through the setter.
 */
package com.midator.platform.services.telephony.model;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * XML wrapper for a list of connections.
 */
@XmlRootElement(name = "connections")
@XmlAccessorType(XmlAccessType.NONE)
public class Connections {

	@XmlElement(name = "connection")
	private Collection<Connection> connections;

	public Collection<Connection> getConnections() {
		return connections;
	}

	/**
	 * Replaces the whole collection; null leaves no connection elements.
	 */
	public void setConnections(Collection<Connection> connections) {
		this.connections = connections;
	}
}
