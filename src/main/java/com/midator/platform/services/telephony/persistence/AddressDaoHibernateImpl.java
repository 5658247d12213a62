/*
 * Answers Address queries with Hibernate Criteria on the current session of the shared base class,
 * joining each Address to its terminal and, where needed, on to that terminal's provider. Methods
 * without their own annotation inherit MANDATORY propagation and fail unless a transaction is
 * already open; the finders marked with plain @Transactional start one when none exists. The
 * collection finders set DISTINCT_ROOT_ENTITY so that rows multiplied by joins collapse to one
 * Address each. The two deletes run bulk HQL statements instead of loading entities.
 */
package com.midator.platform.services.telephony.persistence;

import com.midator.platform.persistence.AbstractGenericDaoHibernateImpl;
import com.midator.platform.services.telephony.model.Address;

import java.util.Collection;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository("addressDao")
@Transactional(propagation=Propagation.MANDATORY)
public class AddressDaoHibernateImpl extends AbstractGenericDaoHibernateImpl<Address, Long> implements AddressDao
{
	/**
	 * Property names used in Criteria paths. NAME and PARTITION apply to Address on the root
	 * criteria, but findByTerminalName applies NAME inside the terminal sub-criteria, where it
	 * means the terminal's name.
	 */
	private final static String PROVIDER = "provider";
	private final static String PROVIDER_ID = "provider_id";
	private final static String TERMINAL_ID = "terminal_id";
	private final static String NAME = "name";
	private final static String PARTITION = "partition";
	private final static String TERMINAL = "terminal";
	private final static String USER = "user";
	private final Logger logger = LoggerFactory.getLogger(AddressDaoHibernateImpl.class);

	public Address findOneByTerminalIdNameAndPartition(Long terminalId, final String name, final String partition)
	{
		logger.debug("findOneByTerminalIdAndName invoked. terminalId = {}, name = {}, partition = {}", terminalId, name, partition);
		// uniqueResult returns null when nothing matches and throws when more than one Address
		// matches. Name, partition and terminal together must therefore identify at most one row.
		// The terminal is matched by identifier on the joined sub-criteria.
		return (Address) getCurrentSession().createCriteria(Address.class)
				.add(Restrictions.eq(NAME, name))
				.add(Restrictions.eq(PARTITION,partition))
				.createCriteria(TERMINAL)
				.add(Restrictions.idEq(terminalId))
				.uniqueResult();
	}

	@Transactional
	public Collection<Address> findByUserId(Long userId)
	{
		logger.debug("findByUsername invoked. userId = {}", userId);
		// Sorts by Address id first and then by the terminal's provider. The userId restriction is
		// added after switching to the terminal sub-criteria, so it tests a property of the
		// terminal, not of Address.
		return getCurrentSession().createCriteria(Address.class)
				.addOrder(Order.asc("id"))
				.createCriteria(TERMINAL)
				.addOrder(Order.asc(PROVIDER))
				.add(Restrictions.eq("userId", userId))
				.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
				.list();
	}

	@Transactional
	public Collection<Address> findByTerminalName(final String terminalName)
	{
		logger.debug("findByTerminalName invoked. terminalName = {}", terminalName);
		// The equality on NAME follows createCriteria(TERMINAL), so it compares the terminal's
		// name; the addresses of every terminal with that name are returned.
		return getCurrentSession().createCriteria(Address.class)
				.createCriteria(TERMINAL)
				.add(Restrictions.eq(NAME, terminalName))
				.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
				.list();
	}

	@Transactional
	public Collection<Address> findByName(final String name)
	{
		logger.debug("findByName invoked. name = {}", name);
		return getCurrentSession().createCriteria(Address.class)
				.add(Restrictions.eq(NAME, name))
				.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
				.list();
	}

	@Transactional
	public Collection<Address> findByTerminalId(final Long terminalId)
	{
		logger.debug("findByTerminalId invoked. terminalId = {}", terminalId);
		return getCurrentSession().createCriteria(Address.class)
				.createCriteria(TERMINAL)
				.add(Restrictions.idEq(terminalId))
				.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
				.list();
	}

	@Transactional
	public Collection<Address> findByProviderId(Long providerId)
	{
		logger.debug("findByProviderId invoked. providerId = {}", providerId);
		// Two nested joins, Address to terminal to provider, mean an address is found through the
		// provider of its terminal. The provider is matched by its identifier.
		return getCurrentSession().createCriteria(Address.class)
				.createCriteria(TERMINAL)
				.createCriteria(PROVIDER)
				.add(Restrictions.idEq(providerId))
				.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
				.list();
	}

	@Transactional(propagation=Propagation.MANDATORY)
	public Collection<Address> findAll()
	{
		logger.debug("findAll invoked");
		// Orders by address name and then by the terminal's provider. The cast is needed because
		// Criteria.list returns a raw List.
		return (Collection<Address>) getCurrentSession().createCriteria(Address.class)
				.addOrder(Order.asc(NAME))
				.createCriteria(TERMINAL)
				.addOrder(Order.asc(PROVIDER))
				.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
				.list();
	}
	
	@Transactional(propagation=Propagation.MANDATORY)
	public void deleteAllByTerminaId(Long terminalId)
	{
		logger.debug("deleteAllByProviderId invoked. providerId = {}", terminalId);
		// A bulk HQL delete removes the matching rows directly in the database. Address objects
		// already loaded in this session are not updated, and no cascades run.
		getCurrentSession().createQuery("DELETE FROM Address WHERE terminal_id = :terminalId").setParameter("terminalId", terminalId)
				.executeUpdate();
	}

	@Override
	public void deleteAllByProviderId(Long providerId)
	{
		logger.debug("delete by provider id invoked. providerId = {}", providerId);
		// The entity name comes from getDomainClass's simple name, so the statement targets
		// Address. The provider id is bound as a named parameter rather than spliced into the
		// text.
		getCurrentSession().createQuery("DELETE FROM " + getDomainClass().getSimpleName() + " WHERE provider_id = :providerId")
				.setParameter("providerId",providerId)
				.executeUpdate();
	}

	@Override
	protected Class<Address> getDomainClass()
	{
		return Address.class;
	}
}
