/*
 * JAXB wrapper that writes a role collection as a roles element, with one role child per entry.
 */
package com.midator.platform.services.security.model;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * XML wrapper for a list of roles.
 */
@XmlRootElement(name = "roles")
@XmlAccessorType(XmlAccessType.NONE)
public class Roles {

	@XmlElement(name = "role")
	private Collection<Role> roles;

	/**
	 * Needed by JAXB to create the object when reading XML.
	 */
	public Roles() {
	}

	public Roles(Collection<Role> roles) {
		this.roles = roles;
	}

	/**
	 * Returns the held collection itself, not a copy.
	 */
	public Collection<Role> getRoles() {
		return roles;
	}
}
