/*
 * Authenticates login attempts against the remote aCO server through UserProxy. The password is
 * Base64-encoded and the user is fetched, and the status value in the returned user's external id
 * decides whether the attempt ends with null or goes on as a local ROLE_USER account. On success
 * the user's password is encoded with the configured PasswordEncoder, and a token holding the User
 * as principal is stored in the SecurityContext and returned.
 */
package com.midator.platform.services.security;

import com.midator.platform.acoserver.proxy.user.UserProxy;
import com.midator.platform.log.HttpAppender;
import com.midator.platform.services.security.model.AuthenticationSource;
import com.midator.platform.services.security.model.Role;
import com.midator.platform.services.security.model.User;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;

/**
 * Class which authenticates User
 */
@Component
public class AcoAuthenticationProvider implements AuthenticationProvider {

	private final Logger logger = LoggerFactory.getLogger(AcoAuthenticationProvider.class);

    @Resource(name="passwordEncoder")
	private PasswordEncoder passwordEncoder;

	@Autowired
	private UserProxy userProxy;

    @SuppressWarnings("unchecked")
	/**
	 * Returns the authentication for the user, or null if the user could not be obtained.
	 * 
	 * @param authentication {@link Authentication}
	 * @return authentication token holding the User object, or null
	 * 
	 * @throws AuthenticationException
	 */
	@Override
	public Authentication authenticate(Authentication authentication) throws AuthenticationException {
		String username = authentication.getName();
		String password = (String) authentication.getCredentials();

		// The raw password is Base64-encoded before it is sent, with bytes taken in the platform
		// default charset; for example, "abc" becomes "YWJj".
		byte [] encodedBytes = Base64.encodeBase64(password.getBytes());
		password =  new String(encodedBytes);
		try{
			logger.debug("Trying to authenticate User in aCO Server");
			User user = userProxy.getUser(username, password, false);
			// These status values end the attempt with null, which ProviderManager treats as no
			// result from this provider.
			if("noExist".equals(user.getExternalId()) || "unauthorized".equals(user.getExternalId())
					|| "noConnection".equals(user.getExternalId())){
				return null;
			}
			// A user carrying one of these status values is admitted as a LOCAL account with only
			// ROLE_USER and a fixed password, which is then encoded below like any other.
			if("noCreditUser".equals(user.getExternalId()) || "licenseIssues".equals(user.getExternalId()) || "unauthorized_422".equals(user.getExternalId()) || "noExist".equals(user.getExternalId())
					|| "unauthorized".equals(user.getExternalId()) || "noConnection".equals(user.getExternalId())){
				user.setPassword("noCreditUser");
				Set<Role> roles = ImmutableSet.of(Role.ROLE_USER);
				user.setRoles(roles);
				user.setAuthenticationSource(AuthenticationSource.LOCAL);
			}
			logger.debug("Trying to encrypt password");
			// The encoded password is written back onto the user and also becomes the token's
			// credentials.
			user.setPassword(passwordEncoder.encode(user.getPassword()));
		    Collection<? extends GrantedAuthority> authorities = user.getAuthorities();

			Authentication auth= new UsernamePasswordAuthenticationToken(user, user
					.getPassword(), authorities);
			// The token is placed in the SecurityContext here as well as being returned.
			SecurityContextHolder.getContext().setAuthentication(auth);
			return auth;
		}catch(Exception e){
			Object[] paramArray = {username, e.getMessage(), e.getCause()};
			// Any failure, including a null user from the proxy, is logged with the HTTP_CRITICAL
			// marker and turned into null instead of an AuthenticationException.
			logger.error(HttpAppender.HTTP_CRITICAL,"Error trying to get the user from aCO Server user = {}, error = {}, cause = {} ", paramArray);
			return null;
		}
	}

	@Override
	public boolean supports(Class<?> clazz) {
		return true;
	}
}
