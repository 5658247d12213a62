/*
 * Looks up Connection entities with single-table Hibernate Criteria on the userId, addressId and
 * ciscoCallId properties. Every method requires a transaction the caller already opened. Two
 * methods return single results and two return lists; findByAddressId and
 * findConnectionsByAddressId apply the same addressId filter and differ only in result shape.
 */
package com.midator.platform.services.telephony.persistence;

import com.midator.platform.persistence.AbstractGenericDaoHibernateImpl;
import com.midator.platform.services.telephony.model.Connection;

import java.util.Collection;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository("connectionDao")
@Transactional(propagation=Propagation.MANDATORY)
public class ConnectionDaoHibernateImpl extends AbstractGenericDaoHibernateImpl<Connection, String> implements ConnectionDao
{
	private final Logger logger = LoggerFactory.getLogger(ConnectionDaoHibernateImpl.class);

	@Override
	protected Class<Connection> getDomainClass()
	{
		return Connection.class;
	}

	@Transactional(propagation=Propagation.MANDATORY)
	public Collection<Connection> findByUserId(Long userId)
	{
		logger.debug("findByUsername invoked. userId = {}", userId);
		return getCurrentSession().createCriteria(Connection.class).add(Restrictions.eq("userId", userId)).setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
				.list();
	}

	@Transactional(propagation=Propagation.MANDATORY)
	public Connection findByAddressId(Long addressId)
	{
		logger.debug("findByAddress invoked. addressId = {}", addressId);
		// uniqueResult gives null when no connection has this address and throws when several do.
		// Use findConnectionsByAddressId when more than one may exist.
		return (Connection) getCurrentSession().createCriteria(Connection.class).add(Restrictions.eq("addressId", addressId)).uniqueResult();
	}

	@Transactional(propagation=Propagation.MANDATORY)
	public Connection findByCiscoCallId(Integer ciscoCallId)
	{
		logger.debug("findByCiscoCallId invoked. ciscoCallId = {}", ciscoCallId);
		// Like findByAddressId, this returns null for no match and throws when more than one
		// connection carries the call id.
		return (Connection) getCurrentSession().createCriteria(Connection.class).add(Restrictions.eq("ciscoCallId", ciscoCallId)).uniqueResult();
	}

	@Transactional(propagation=Propagation.MANDATORY)
	public Collection<Connection> findConnectionsByAddressId(Long addressId)
	{
		return getCurrentSession().createCriteria(Connection.class).add(Restrictions.eq("addressId", addressId)).setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
				.list();
	}

}
