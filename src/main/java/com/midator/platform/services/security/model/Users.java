/*
 * Wraps a collection of users for JAXB as a users root element holding one user element per entry.
 */
package com.midator.platform.services.security.model;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * XML wrapper for a list of users.
 */
@XmlRootElement(name = "users")
@XmlAccessorType(XmlAccessType.NONE)
public class Users {

	@XmlElement(name = "user")
	private Collection<User> users;

	public Users() {
	}

	/**
	 * Keeps the given collection itself, not a copy, so later changes to it show up when it is
	 * marshalled.
	 */
	public Users(Collection<User> users) {
		this.users = users;
	}

	public Collection<User> getUsers() {
		return users;
	}
}
