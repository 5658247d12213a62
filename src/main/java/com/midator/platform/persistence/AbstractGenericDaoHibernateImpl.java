/*
 * Provides find, create, update and delete operations for one entity type over the Hibernate
 * session bound to the current transaction, with subclasses supplying the entity class. Each
 * public operation logs at debug level, goes through getCurrentSession, and uses MANDATORY
 * propagation, so the caller must already hold a Spring-managed transaction or the call fails.
 */
package com.midator.platform.persistence;

import java.io.Serializable;
import java.util.Collection;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public abstract class AbstractGenericDaoHibernateImpl<T, ID extends Serializable> implements GenericDao<T, ID> {
	
	private final Logger logger = LoggerFactory.getLogger(AbstractGenericDaoHibernateImpl.class);
	
	@Autowired
	protected SessionFactory sessionFactory;
	/**
	 * Set once in the constructor and used by findOne; findAll and deleteAll call getDomainClass
	 * again instead.
	 */
	protected final Class<T> domainClass;
	
	protected abstract Class<T> getDomainClass();
	
	/**
	 * getDomainClass runs while this superclass constructor executes, before subclass fields are
	 * initialized, so implementations must return a constant class rather than a field value.
	 */
	public AbstractGenericDaoHibernateImpl() {
		domainClass = getDomainClass();
	}
	
	protected final Session getCurrentSession() {
		logger.debug("getCurrentSession invoked");
		return sessionFactory.getCurrentSession();
	}

	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public T findOne(ID id) {
		logger.debug("findOne invoked. id = {}", id);
		return getCurrentSession().get(domainClass, id);
	}

	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public Collection<T> findAll() {
		logger.debug("findAll invoked");
		// DISTINCT_ROOT_ENTITY collapses the repeated root rows that joined fetches produce, so
		// each entity appears once in the list.
		return getCurrentSession().createCriteria(getDomainClass())
				.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY).list();
	}

	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public void create(T entity) {
		logger.debug("create invoked. entity = {}", entity);
		getCurrentSession().save(entity);
	}

	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public void update(T entity) {
		logger.debug("update invoked. entity = {}", entity);
		getCurrentSession().update(entity);
	}

	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public void delete(T entity) {
		logger.debug("delete invoked. entity = {}", entity);
		getCurrentSession().delete(entity);
	}
	
	@Override
	@Transactional(propagation = Propagation.MANDATORY)
	public void deleteAll() {
		logger.debug("deleteAll invoked");
		// Bulk HQL delete keyed on the class's simple name, so that name must match the mapped
		// entity name; it runs as one statement without loading the entities first.
		getCurrentSession().createQuery("DELETE FROM " + getDomainClass().getSimpleName()).executeUpdate();
	}
	
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}
}
