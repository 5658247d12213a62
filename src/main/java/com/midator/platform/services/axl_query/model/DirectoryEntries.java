/*
 * Carries DirectoryEntry objects for XML and JSON exchange together with a total count and a list
 * of ids. It is both the result of a directory search and the input to the status and free-busy
 * calls.
 */
package com.midator.platform.services.axl_query.model;

import java.io.Serializable;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Page of directory entries. The total and the id list are not written to XML, only the entries;
 * the id list is read from a request's JSON.
 */
@XmlRootElement(name = "directoryEntries")
@XmlAccessorType(XmlAccessType.NONE)
public class DirectoryEntries implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * A separate value, null until set; nothing here keeps it equal to the collection's size.
	 */
	private Integer total;

	/**
	 * The element name matches the root name, so each entry appears as a directoryEntries element
	 * inside the directoryEntries root.
	 */
	@XmlElement(name = "directoryEntries")
	private Collection<DirectoryEntry> directoryEntries;

    private Collection<Long> directoryEntriesIds;

	/**
	 * Stores the given collection by reference. total and the id list stay null.
	 */
	public DirectoryEntries(Collection<DirectoryEntry> directoryEntries) {
		super();
		this.directoryEntries = directoryEntries;
	}

	public DirectoryEntries() {
	}

	public Collection<DirectoryEntry> getDirectoryEntries() {
		return directoryEntries;
	}

	public void setDirectoryEntries(Collection<DirectoryEntry> directoryEntries) {
		this.directoryEntries = directoryEntries;
	}

	public Collection<Long> getDirectoryEntriesIds() {
		return directoryEntriesIds;
	}

	@JsonProperty("directoryEntriesIds")
	public void setDirectoryEntriesIds(Collection<Long> directoryEntriesIds) {
		this.directoryEntriesIds = directoryEntriesIds;
	}
	
	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	/**
	 * Leaves out total and the id list.
	 */
	@Override
	public String toString() {
		return "DirectoryEntries [directoryEntries=" + directoryEntries + "]";
	}


}
