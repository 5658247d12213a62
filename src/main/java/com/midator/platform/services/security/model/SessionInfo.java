/*
 * Immutable record of one logged-in operator: every field is final and set once by the
 * constructor. uuid, roles and username have no getters here.
 */
package com.midator.platform.services.security.model;

import java.io.Serializable;
import java.util.Set;
import java.util.UUID;

/**
 * What sessionCache keeps of a logged in operator under the session's UUID.
 */
public class SessionInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final UUID uuid;
	private final Long userId;
	/**
	 * Kept as passed, not copied; it has to be a serializable set for this record to serialize.
	 */
	private final Set<Role> roles;
	private final String username;
	private final String email;
	private final String externalToken;
	private final String userExternalId;
	private final String userGroupId;
	private final String userTenantId;

	/**
	 * Nothing is checked; null values are stored as given.
	 */
	public SessionInfo(UUID uuid, Long userId, Set<Role> roles, String username, String email, String externalToken,
			String userExternalId, String userGroupId, String userTenantId) {
		this.uuid = uuid;
		this.userId = userId;
		this.roles = roles;
		this.username = username;
		this.email = email;
		this.externalToken = externalToken;
		this.userExternalId = userExternalId;
		this.userGroupId = userGroupId;
		this.userTenantId = userTenantId;
	}

	public Long getUserId() {
		return userId;
	}

	public String getEmail() {
		return email;
	}

	public String getExternalToken() {
		return externalToken;
	}

	public String getUserExternalId() {
		return userExternalId;
	}

	public String getUserGroupId() {
		return userGroupId;
	}

	public String getUserTenantId() {
		return userTenantId;
	}

	@Override
	public String toString() {
		// Leaves out externalToken and the external, group and tenant ids.
		return "SessionInfo [uuid=" + uuid + ", userId=" + userId + ", roles=" + roles + ", username=" + username
				+ ", email=" + email + "]";
	}
}
