/*
 * Persists a device's name, label, owning user id and two provider references, and exposes them to
 * XML and JSON. The Provider object and the set of lines are loaded eagerly but kept out of both
 * formats, and the provider is written as its id instead. equals and hashCode use the name alone,
 * so a Set or Map keyed by terminals folds duplicates by name even when their ids differ.
 */
package com.midator.platform.services.telephony.model;

import java.io.Serializable;
import java.util.Objects;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A phone device monitored for a user (or, with no user, an emergency 911 device), with its lines.
 * Two terminals with the same name are the same device.
 */
@XmlRootElement(name = "terminal")
@XmlAccessorType(XmlAccessType.NONE)
@Entity
public class Terminal implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@XmlElement(name = "id")
	@JsonProperty("id")
	private Long id;

	@XmlElement(name = "name")
	@JsonProperty("name")
	private String name;

	@XmlElement(name = "label")
	@JsonProperty("label")
	private String label;

	@Column(name = "user_id")
	@XmlElement(name = "userId")
	@JsonProperty("userId")
	private Long userId;

	/**
	 * Joined on provider_id and loaded with the terminal; XML and JSON see only its id, through
	 * getProviderId.
	 */
	@XmlTransient
	@JsonIgnore
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "provider_id")
	private Provider provider;

	/** The provider the device is monitored on (the provider of its call manager). */
	@XmlElement(name = "realProviderId")
	@JsonProperty("realProviderId")
	private Long realProviderId;

	/**
	 * Inverse side of Address.terminal, so lines are linked through their terminal_id column, and
	 * adding to this set alone writes nothing. There is no setter.
	 */
	@XmlTransient
	@JsonIgnore
	@OneToMany(mappedBy = "terminal", fetch = FetchType.EAGER)
	private Set<Address> addresses;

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

	public Provider getProvider() {
		return provider;
	}

	public void setProvider(Provider provider) {
		this.provider = provider;
	}

	@XmlElement(name = "providerId")
	@JsonProperty("providerId")
	public Long getProviderId() {
		// Null when no provider is set, otherwise the joined provider's id.
		return provider == null ? null : provider.getId();
	}

	public Long getRealProviderId() {
		return realProviderId;
	}

	public void setRealProviderId(Long realProviderId) {
		this.realProviderId = realProviderId;
	}

	public Set<Address> getAddresses() {
		return addresses;
	}

	@Override
	public boolean equals(Object object) {
		// Compares names only, ignoring id and every other field; two terminals whose names are
		// both null are equal.
		return object instanceof Terminal && Objects.equals(name, ((Terminal) object).name);
	}

	@Override
	public int hashCode() {
		// Hashes the name the same way equals compares it, so changing a terminal's name while it
		// sits in a HashSet leaves it under the wrong hash.
		return Objects.hashCode(name);
	}

	@Override
	public String toString() {
		return "Terminal [id=" + id + ", name=" + name + ", label=" + label + ", userId=" + userId
				+ ", realProviderId=" + realProviderId + "]";
	}
}
