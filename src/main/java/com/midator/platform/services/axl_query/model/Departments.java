package com.midator.platform.services.axl_query.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * XML and JSON wrapper for a list of departments. Each one is written as a department element.
 */
@XmlRootElement(name = "departments")
@XmlAccessorType(XmlAccessType.NONE)
public class Departments implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The JSON name is plural while each XML element is a singular department with no wrapper
	 * element, so the two formats shape the same collection differently.
	 */
	@XmlElement(name = "department")
	@JsonProperty("departments")
	private Collection<Department> departments;

	/**
	 * Needed by JAXB and Jackson; departments stays null until it is filled.
	 */
	public Departments() {
	}

	public Departments(Collection<Department> departments) {
		this.departments = departments;
	}

	@Override
	public String toString() {
		return "Departments [departments=" + departments + "]";
	}
}
