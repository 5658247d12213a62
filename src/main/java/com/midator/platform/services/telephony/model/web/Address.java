/*
 * A plain JAXB bean for a line as sent by a client, distinct from the model Address in the event
 * classes, so imports must pick the right package. Access is NONE, so only the five annotated
 * fields are bound, and the setters store values without any check, so any field may be null.
 */
package com.midator.platform.services.telephony.model.web;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A line as a client sends it to add or change one: the terminal is named by its id.
 */
@XmlRootElement(name = "address")
@XmlAccessorType(XmlAccessType.NONE)
public class Address {

	/**
	 * Boxed, so it can be left null; nothing here decides what a missing id means.
	 */
	@XmlElement(name = "id")
	private Long id;

	@XmlElement(name = "name")
	private String name;

	@XmlElement(name = "partition")
	private String partition;

	@XmlElement(name = "label")
	private String label;

	/**
	 * The terminal is held only as an id. Any lookup of the stored Terminal happens outside this
	 * class, and nothing here checks that the id exists.
	 */
	@XmlElement(name = "terminalId")
	private Long terminalId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPartition() {
		return partition;
	}

	public void setPartition(String partition) {
		this.partition = partition;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Long getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(Long terminalId) {
		this.terminalId = terminalId;
	}
}
