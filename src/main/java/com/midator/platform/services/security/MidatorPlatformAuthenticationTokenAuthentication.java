/*
 * Spring Security authentication for a request that presented an access token. The constructor
 * marks it authenticated at once, so whatever builds it has to have checked the token beforehand.
 */
package com.midator.platform.services.security;

import java.util.Collection;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * An authentication granted on an access token: the token is the credential, the user it names
 * the principal.
 */
public class MidatorPlatformAuthenticationTokenAuthentication extends AbstractAuthenticationToken {

	private static final long serialVersionUID = 1L;

	/**
	 * Returned as the credentials for as long as this object lives.
	 */
	private final String token;

	private final UserDetails principal;

	public MidatorPlatformAuthenticationTokenAuthentication(Collection<? extends GrantedAuthority> authorities,
			String token, UserDetails principal) {
		super(authorities);
		this.token = token;
		this.principal = principal;
		// Nothing here validates the token or the principal; null values are stored as given.
		setAuthenticated(true);
	}

	@Override
	public Object getCredentials() {
		return token;
	}

	@Override
	public Object getPrincipal() {
		return principal;
	}
}
