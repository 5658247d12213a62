package com.midator.platform.services.configuration.model;

import com.midator.platform.services.security.model.User;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A configuration value of a user, or of every user when global.
 */
@XmlRootElement(name = "configValue")
@XmlAccessorType(XmlAccessType.NONE)
@Entity
public class ConfigValue implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The id is generated by the database, so it stays null until the value is persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@XmlElement(name = "id")
	private Long id;

	/** KEY is a reserved word of the database, so the column name is quoted. */
	@Column(name = "`key`")
	@XmlElement(name = "key")
	private String key;

	@XmlElement(name = "value")
	private String value;

	/**
	 * Left out of the XML because the access type is NONE and the field has no XmlElement; it is
	 * loaded with every value.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	private User user;

	/**
	 * When true, the value applies to every user rather than only to the user it references.
	 */
	@XmlElement(name = "global")
	private boolean global;

	public String getKey() {
		return key;
	}
}
