package com.midator.platform.services.telephony.model;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Transient;

/**
 * A group of operators of a provider, as the management server sends it; its dial rules are
 * stored as Rule rows with the group's external id.
 */
@Entity
public class GroupConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * There is no setter: only the persistence provider assigns the id, and it is null before
	 * saving.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;

	private Long providerId;

	private String externalGroupId;

	private String name;

	/** CUCM for the call manager's own directory, otherwise the secondary directory's type. */
	private String directorySourceType;

	/**
	 * Not stored with the group; it stays null until the rules are set.
	 */
	@Transient
	private List<Rule> rules;

	public Long getId() {
		return id;
	}

	public Long getProviderId() {
		return providerId;
	}

	public void setProviderId(Long providerId) {
		this.providerId = providerId;
	}

	public String getExternalGroupId() {
		return externalGroupId;
	}

	public void setExternalGroupId(String externalGroupId) {
		this.externalGroupId = externalGroupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * There is no setter, so this value only comes from the database.
	 */
	public String getDirectorySourceType() {
		return directorySourceType;
	}

	public List<Rule> getRules() {
		return rules;
	}

	public void setRules(List<Rule> rules) {
		this.rules = rules;
	}

	@Override
	public String toString() {
		return "GroupConfig [id=" + id + ", providerId=" + providerId + ", externalGroupId=" + externalGroupId
				+ ", name=" + name + "]";
	}
}
