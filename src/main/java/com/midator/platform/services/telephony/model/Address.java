/*
 * Maps a line to its table and to XML and JSON. The plain fields are the persisted columns, the
 * three @Transient fields travel only in XML and JSON, and the owning Terminal is joined eagerly
 * on terminal_id. The terminal object itself is hidden from XML and JSON, which get its id and
 * name through two derived getters instead.
 */
package com.midator.platform.services.telephony.model;

import com.midator.platform.presence.service.status.Status;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A line (directory number and partition) of a terminal. Its presence status, colour and note
 * flag are filled in for the answer and not stored.
 */
@XmlRootElement(name = "address")
@XmlAccessorType(XmlAccessType.NONE)
@Entity
public class Address implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * AUTO lets the JPA provider choose how ids are generated; the id stays null until the entity
	 * is persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@XmlElement(name = "id")
	@JsonProperty("id")
	private Long id;

	@XmlElement(name = "name")
	@JsonProperty("name")
	private String name;

	/** PARTITION is a reserved word of the database, so the column name is quoted. */
	@Column(name = "`partition`")
	@XmlElement(name = "partition")
	@JsonProperty("partition")
	private String partition;

	@XmlElement(name = "label")
	@JsonProperty("label")
	private String label;

	/**
	 * Owning side of Terminal's addresses set, so this field decides the terminal_id column. EAGER
	 * loads the terminal with every address, and the object itself is left out of XML and JSON.
	 */
	@XmlTransient
	@JsonIgnore
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "terminal_id")
	private Terminal terminal;

	@XmlElement(name = "groupId")
	@JsonProperty("groupId")
	private String groupId;

	/**
	 * A primitive, so it is false until it is set.
	 */
	@XmlElement(name = "emergency")
	@JsonProperty("emergency")
	private boolean emergency;

	@Transient
	@XmlElement(name = "status")
	@JsonProperty("status")
	private Status status;

	@Transient
	@XmlElement(name = "color")
	@JsonProperty("color")
	private String color;

	/**
	 * Like status and color, this is set for each response; an Address just loaded from the
	 * database has it false.
	 */
	@Transient
	@XmlElement(name = "hasNote")
	@JsonProperty("hasNote")
	private boolean hasNote;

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

	public Terminal getTerminal() {
		return terminal;
	}

	/**
	 * Setting the terminal also changes what getTerminalId and getTerminalName report and, once
	 * saved, the terminal_id column.
	 */
	public void setTerminal(Terminal terminal) {
		this.terminal = terminal;
	}

	/**
	 * Derived from the joined terminal and written in its place; null when no terminal is set.
	 */
	@XmlElement(name = "terminalId")
	@JsonProperty("terminalId")
	public Long getTerminalId() {
		return terminal == null ? null : terminal.getId();
	}

	@XmlElement(name = "terminalName")
	@JsonProperty("terminalName")
	public String getTerminalName() {
		// Null when the line has no terminal, otherwise the terminal's name as it is when
		// serialized.
		return terminal == null ? null : terminal.getName();
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public boolean isEmergency() {
		return emergency;
	}

	public void setEmergency(boolean emergency) {
		this.emergency = emergency;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public boolean isHasNote() {
		return hasNote;
	}

	public void setHasNote(boolean hasNote) {
		this.hasNote = hasNote;
	}

	/** The line's number, as JTAPI addresses print themselves. */
	@Override
	public String toString() {
		return name;
	}
}
