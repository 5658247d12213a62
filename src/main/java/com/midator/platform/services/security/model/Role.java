package com.midator.platform.services.security.model;

import org.springframework.security.core.GrantedAuthority;

/**
 * The roles a user can hold; each is its own granted authority.
 */
public enum Role implements GrantedAuthority {
	/**
	 * Each name carries the ROLE_ prefix that hasRole checks expect. User stores the names, so
	 * renaming one breaks stored rows.
	 */
	ROLE_ADMIN, ROLE_USER;

	@Override
	public String getAuthority() {
		return name();
	}
}
