/*
 * Hibernate DAO for users. It names User as the entity for the generic base and adds three
 * Criteria lookups, by email, username and group id. Each lookup joins the caller's transaction or
 * opens its own when there is none.
 */
package com.midator.platform.services.security.persistence;

import com.midator.platform.persistence.AbstractGenericDaoHibernateImpl;
import com.midator.platform.services.security.model.User;

import java.util.Collection;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository("userDao")
public class UserDaoHibernateImpl extends AbstractGenericDaoHibernateImpl<User, Long> implements UserDao {

	private final Logger logger = LoggerFactory.getLogger(UserDaoHibernateImpl.class);

	@Override
	protected Class<User> getDomainClass() {
		return User.class;
	}

	@Override
	@Transactional
	public User findOneByEmail(String email) {
		logger.debug("findOneByEmail invoked. email = {}", email);
		// DISTINCT_ROOT_ENTITY folds repeated root rows into one User before uniqueResult runs.
		// uniqueResult returns null when nothing matches and throws if two distinct users share
		// the email.
		return (User) getCurrentSession().createCriteria(User.class).add(Restrictions.eq("email", email))
				.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY).uniqueResult();
	}

	@Override
	@Transactional
	public User findOneByUsername(String username) {
		logger.debug("findOneByUsername invoked. username = {}", username);
		return (User) getCurrentSession().createCriteria(User.class).add(Restrictions.eq("username", username))
				.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY).uniqueResult();
	}

	@Override
	@Transactional
	public Collection<User> findOneByGroupId(String groupId) {
		logger.debug("findOneByGroupId invoked. groupId = {}", groupId);
		// Returns every user with the group id, not just one, as a list with duplicates folded; no
		// match gives an empty list.
		return getCurrentSession().createCriteria(User.class).add(Restrictions.eq("groupId", groupId))
				.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY).list();
	}
}
