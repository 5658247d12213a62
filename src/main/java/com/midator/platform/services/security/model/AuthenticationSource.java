package com.midator.platform.services.security.model;

/**
 * Where a user's password is checked: LOCAL in this platform's database, LDAP in a directory.
 */
public enum AuthenticationSource {
	/**
	 * User stores these by name, so renaming a constant breaks stored rows.
	 */
	LOCAL, LDAP
}
