/*
 * Hibernate DAO for stored SAML login tokens. It tells the generic Hibernate base which entity
 * class it handles and adds one Criteria query that finds a token by email and session index.
 */
package com.midator.platform.services.security.persistence;

import com.midator.platform.persistence.AbstractGenericDaoHibernateImpl;
import com.midator.platform.services.security.model.Saml2LocalAuthenticationToken;

import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository("saml2UserInfoDao")
public class Saml2UserInfoDaoHibernateImpl extends AbstractGenericDaoHibernateImpl<Saml2LocalAuthenticationToken, Long>
		implements Saml2UserInfoDao {

	private final Logger logger = LoggerFactory.getLogger(Saml2UserInfoDaoHibernateImpl.class);

	@Override
	protected Class<Saml2LocalAuthenticationToken> getDomainClass() {
		return Saml2LocalAuthenticationToken.class;
	}

	/**
	 * MANDATORY propagation makes the call throw when no transaction is active, so it must run
	 * inside a transaction the caller has already opened.
	 */
	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public Saml2LocalAuthenticationToken findOneByEmailAndSessionIndex(String email, String sessionIndex) {
		logger.debug("findOneByEmailAndSessionIndex invoked. email = {}, sessionIndex = {}", email, sessionIndex);
		// Both restrictions must match. setMaxResults(1) keeps uniqueResult from throwing when
		// several rows share the email and session index, and one of those rows comes back. When
		// no row matches, the result is null.
		return (Saml2LocalAuthenticationToken) getCurrentSession().createCriteria(Saml2LocalAuthenticationToken.class)
				.add(Restrictions.eq("email", email)).add(Restrictions.eq("sessionIndex", sessionIndex))
				.setMaxResults(1).uniqueResult();
	}
}
