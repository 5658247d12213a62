package com.midator.platform.services.exchange.entities;

import com.midator.platform.mongo.model.DirectorySource;
import com.midator.platform.mongo.model.Group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * One Exchange server account (URL, user, password) and the directory groups that use it. Two
 * instances are equal when URL, user and password are equal, so groups sharing an account
 * collapse into one.
 */
public class ExchangeGroups {

	private String exchangeURL;
	private String exchangeUserID;
	private String exchangePassword;
	private String exchangeVersion;
	private String exchangeDomain;
	private String exchangeError;
	/**
	 * The frequency is fixed by the group passed to the constructor. Groups added later do not
	 * change it.
	 */
	private final int exchangeFrequency;
	private Long provideId;
	/**
	 * getGroups returns this live list, so callers see and can change the account's groups.
	 */
	private final List<String> groups = new ArrayList<String>();
	/**
	 * Volatile publishes each new map to other threads. A published map should be replaced rather
	 * than changed in place.
	 */
	private volatile HashMap<String, List<DirectorySource>> hashMultiDirectory;
	/**
	 * Written by the availability task, read by the web socket task.
	 */
	private volatile HashMap<String, List<Long>> hashEmailGroupIds;

	/**
	 * Takes the group's Exchange URL, user, password, version and availability frequency
	 * (minutes); the group's id is added by the caller through addExternalIdGroup.
	 */
	public ExchangeGroups(Group group) {
		this.exchangeURL = group.getExchangeURL();
		this.exchangeUserID = group.getExchangeUserID();
		this.exchangePassword = group.getExchangePassword();
		this.exchangeVersion = group.getExchangeVersion();
		this.exchangeFrequency = group.getExchangeAvailabilityFrequency();
	}

	public String getExchangeURL() {
		return exchangeURL;
	}

	/**
	 * URL, user and password take part in equals and hashCode. Changing them while this object
	 * sits in a hash set or map key breaks lookups there.
	 */
	public void setExchangeURL(String exchangeURL) {
		this.exchangeURL = exchangeURL;
	}

	public String getExchangeUserID() {
		return exchangeUserID;
	}

	public void setExchangeUserID(String exchangeUserID) {
		this.exchangeUserID = exchangeUserID;
	}

	public String getExchangePassword() {
		return exchangePassword;
	}

	public void setExchangePassword(String exchangePassword) {
		this.exchangePassword = exchangePassword;
	}

	public void setExchangeVersion(String exchangeVersion) {
		this.exchangeVersion = exchangeVersion;
	}

	public void setExchangeDomain(String exchangeDomain) {
		this.exchangeDomain = exchangeDomain;
	}

	public void setExchangeError(String exchangeError) {
		this.exchangeError = exchangeError;
	}

	/**
	 * Minutes between availability refreshes, from the first group (30 when the group has none).
	 */
	public int getExchangeFrequency() {
		return exchangeFrequency;
	}

	public Long getProvideId() {
		return provideId;
	}

	public void setProvideId(Long provideId) {
		this.provideId = provideId;
	}

	/**
	 * Adds a group's external (Mongo) id; an id already present is not added twice.
	 */
	public void addExternalIdGroup(String externalGroupId) {
		// A null id is ignored. The duplicate check scans the list.
		if (externalGroupId != null && !groups.contains(externalGroupId)) {
			groups.add(externalGroupId);
		}
	}

	/**
	 * The external ids of the groups using this account.
	 */
	public List<String> getGroups() {
		return groups;
	}

	public HashMap<String, List<DirectorySource>> getHashMultiDirectory() {
		return hashMultiDirectory;
	}

	public void setHashMultiDirectory(HashMap<String, List<DirectorySource>> hashMultiDirectory) {
		this.hashMultiDirectory = hashMultiDirectory;
	}

	/**
	 * E-mail address to directory entry ids; null until the availability task has built it.
	 */
	public HashMap<String, List<Long>> getHashEmailGroupIds() {
		return hashEmailGroupIds;
	}

	public void setHashEmailGroupIds(HashMap<String, List<Long>> hashEmailGroupIds) {
		this.hashEmailGroupIds = hashEmailGroupIds;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof ExchangeGroups)) {
			return false;
		}
		ExchangeGroups that = (ExchangeGroups) other;
		return Objects.equals(exchangeURL, that.exchangeURL)
				&& Objects.equals(exchangeUserID, that.exchangeUserID)
				&& Objects.equals(exchangePassword, that.exchangePassword);
	}

	@Override
	public int hashCode() {
		return Objects.hash(exchangeURL, exchangeUserID, exchangePassword);
	}
}
