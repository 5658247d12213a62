/*
 * A plain JAXB bean for a terminal as sent by a client, separate from the model Terminal carried
 * by TerminalEntityEvent. Only the five annotated fields are bound, and the plain getters and
 * setters accept null or any value, so validation is left to whoever consumes the object.
 */
package com.midator.platform.services.telephony.model.web;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A terminal as a client sends it to add or change one: provider and user are named by their ids.
 */
@XmlRootElement(name = "terminal")
@XmlAccessorType(XmlAccessType.NONE)
public class Terminal {

	@XmlElement(name = "id")
	private Long id;

	@XmlElement(name = "name")
	private String name;

	@XmlElement(name = "label")
	private String label;

	/**
	 * The owner is given by id only; this class never checks that such a user exists.
	 */
	@XmlElement(name = "userId")
	private Long userId;

	/**
	 * The provider is referred to by id alone, the same way Address refers to its terminal, so
	 * resolving it happens elsewhere.
	 */
	@XmlElement(name = "providerId")
	private Long providerId;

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

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getProviderId() {
		return providerId;
	}

	public void setProviderId(Long providerId) {
		this.providerId = providerId;
	}
}
