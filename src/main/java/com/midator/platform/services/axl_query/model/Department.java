/*
 * A serialisable holder for one department name, bound to XML and JSON under the same name.
 */
package com.midator.platform.services.axl_query.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A department name found in the local directory, offered as a search filter.
 */
@XmlRootElement(name = "department")
@XmlAccessorType(XmlAccessType.NONE)
public class Department implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * With XmlAccessType.NONE, only this annotated field is bound, as the element name.
	 */
	@XmlElement(name = "name")
	@JsonProperty("name")
	private String name;

	/**
	 * JAXB and Jackson use this no-argument constructor, creating the object before they set name.
	 */
	public Department() {
	}

	public Department(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "Department [name=" + name + "]";
	}
}
