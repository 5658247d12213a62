/*
 * Maps a login that LDAP has authenticated onto the locally stored User with the same username, so
 * the LDAP context and authorities are only logged and the stored user is returned as it is.
 * Writing a user back to LDAP is not supported and throws UnsupportedOperationException. The
 * setter lets userDao be wired without field injection.
 */
package com.midator.platform.services.security;

import com.midator.platform.services.security.model.User;
import com.midator.platform.services.security.persistence.UserDao;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.ldap.userdetails.UserDetailsContextMapper;

public class MidatorPlatformUserDetailsContextMapper implements UserDetailsContextMapper {

	private final Logger logger = LoggerFactory.getLogger(MidatorPlatformUserDetailsContextMapper.class);

	@Autowired
	private UserDao userDao;

	@Override
	public UserDetails mapUserFromContext(DirContextOperations ctx, String username, Collection<? extends GrantedAuthority> authorities) {
		logger.debug("mapUserFromContext invoked. ctx = {}, username = {}, authorities = {}", new Object[] { ctx, username, authorities });
		User user = userDao.findOneByUsername(username);
		return user;
	}

	@Override
	public void mapUserToContext(UserDetails user, DirContextAdapter ctx) {
		throw new UnsupportedOperationException();
	}

	public void setUserDao(UserDao userDao) {
		this.userDao = userDao;
	}
}
