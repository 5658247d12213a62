/*
 * Declares the lookup of a stored SAML login token by the email and session index it was saved
 * with.
 */
package com.midator.platform.services.security.persistence;

import com.midator.platform.persistence.GenericDao;
import com.midator.platform.services.security.model.Saml2LocalAuthenticationToken;

/**
 * DAO for the stored SAML logins.
 */
public interface Saml2UserInfoDao extends GenericDao<Saml2LocalAuthenticationToken, Long> {

	Saml2LocalAuthenticationToken findOneByEmailAndSessionIndex(String email, String sessionIndex);
}
