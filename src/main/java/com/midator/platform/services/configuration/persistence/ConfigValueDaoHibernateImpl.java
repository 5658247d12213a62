/*
 * Implements the user-scoped ConfigValue lookups with Hibernate Criteria queries on the current
 * session that the generic base class supplies. The finders restrict rows either through a join to
 * the user association or, in the global variant, by an OR of the global flag and the user id. The
 * class-level MANDATORY propagation covers public methods that have no annotation of their own.
 * The four finders declare plain @Transactional, so each one joins a running transaction or starts
 * a new one.
 */
package com.midator.platform.services.configuration.persistence;

import com.midator.platform.persistence.AbstractGenericDaoHibernateImpl;
import com.midator.platform.services.configuration.model.ConfigValue;

import java.util.Collection;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository ("configValueDao")
@Transactional(propagation = Propagation.MANDATORY)
public class ConfigValueDaoHibernateImpl  extends AbstractGenericDaoHibernateImpl<ConfigValue, Long> implements
ConfigValueDao {
	
	// These are property names on ConfigValue used in the criteria. They must match the mapped
	// entity, or the queries fail at run time.
	private final static String KEY = "key";
	private final static String USER = "user";
	private final static String GLOBAL = "global";
	
	private final Logger logger = LoggerFactory.getLogger(ConfigValueDaoHibernateImpl.class);

	@Override
	@Transactional
	public ConfigValue findOneByUserIdAndId(final Long userId, final Long id) {

		logger.debug("findOneByUserIdAndId invoked. userId = {}, id = {}", new Object[] { userId, id });
		Criteria crit = getCurrentSession().createCriteria(ConfigValue.class);
		crit.add(Restrictions.idEq(id));
		// The sub-criteria joins the owning user and matches its identifier. An entry with the
		// right id but a different owner therefore gives null.
		crit.createCriteria(USER).add(Restrictions.idEq(userId));
		// uniqueResult returns null when no row matches and throws when more than one row matches.
		return (ConfigValue) crit.uniqueResult();
		
	}

	@Override
	@Transactional
	public ConfigValue findOneByUserIdAndKey(Long userId, String key) {
		logger.debug("findOneByUserIdAndKey invoked. userId = {}, key = {}", userId, key );
		Criteria crit = getCurrentSession().createCriteria(ConfigValue.class);
		crit.add(Restrictions.eq(KEY, key));
		crit.createCriteria(USER).add(Restrictions.idEq(userId));
		return (ConfigValue) crit.uniqueResult();
	}

	@Override
	@Transactional
	public Collection<ConfigValue> findByUserId(Long userId) {
		logger.debug("findByUserId invoked. userId = {}", userId);
		Criteria crit = getCurrentSession().createCriteria(ConfigValue.class);
		crit.createCriteria(USER).add(Restrictions.idEq(userId));
		// Removes duplicate root entities that the user join could produce.
		crit.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		return crit.list();
	}

	@Override
	@Transactional
	public Collection<ConfigValue> findByUserIdWithGlobal(Long userId) {
		logger.debug("findByUserIdWithGlobal invoked. userId = {}", userId);
		Criteria crit = getCurrentSession().createCriteria(ConfigValue.class);
		// Global entries and the user's own entries are combined with OR, so both are returned.
		crit.add(Restrictions.or(Restrictions.eq(GLOBAL, true),
				Restrictions.eq(USER + ".id", userId)));
		
		crit.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		return crit.list();
	}

	@Override
	protected Class<ConfigValue> getDomainClass() {
		return ConfigValue.class;
	}

}
