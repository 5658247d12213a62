/*
 * Hibernate data access for Terminal entities. It finds them by user id, by provider, or by device
 * name together with user and provider, and bulk-deletes them by provider. The finders build
 * Criteria queries. The single-result finders use uniqueResult, which returns null when nothing
 * matches and throws when more than one row does. Only deleteAllByProviderId declares a
 * transaction requirement (MANDATORY), so only that method refuses to run without an active caller
 * transaction.
 */
package com.midator.platform.services.telephony.persistence;

import com.midator.platform.persistence.AbstractGenericDaoHibernateImpl;
import com.midator.platform.services.telephony.model.Terminal;

import java.util.Collection;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Hibernate-specific implementation of the <code>TerminalDao</code>
 * interface.
 */
@Repository("terminalDao")
public class TerminalDaoHibernateImpl extends AbstractGenericDaoHibernateImpl<Terminal, Long> implements TerminalDao {
  
  // -- Static Members ---------------------------------------------------------
  
  private static final String PROVIDER = "provider";
  /**
   * PROVIDER names the association that the Criteria finders join so they can match on the
   * provider's id.
   */
  private static final String USER = "user";

  // -- Members -----------------------------------------------------------------
  
  /**
   * The local logger instance.
   */
  private final Logger logger            = LoggerFactory.getLogger(TerminalDaoHibernateImpl.class);

  // -- Abstract implementation	----------------------------------------------------
  
  private static final String PROVIDER_ID    = "provider_id";
  
  /* (non-Javadoc)
   * @see com.midator.platform.persistence.AbstractGenericDaoHibernateImpl#getDomainClass()
   */
  @Override
  protected Class<Terminal> getDomainClass() {
    // Supplies the entity type that the base class and the Criteria and HQL queries below work on.
    return Terminal.class;
  }

  // -- Accessors --------------------------------------------------------------

  /* (non-Javadoc)
   * @see com.midator.platform.services.telephony.persistence.TerminalDao#findByUserId(java.lang.Long)
   */
  @Override
  public Collection<Terminal> findByUserId(Long userId) {
    logger.debug("findByUsername invoked. userId = {}", userId);
    Criteria criteria = this.getCurrentSession().createCriteria(getDomainClass());
    // Filters directly on the Terminal's own userId property, without any join.
    criteria.add(Restrictions.eq("userId", userId));
    // Removes repeated root Terminals from the list in memory, after the query runs.
    return criteria.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY).list();
  }

  /* (non-Javadoc)
   * @see com.midator.platform.services.telephony.persistence.TerminalDao#findOneByUserId(java.lang.Long)
   */
  @Override
  public Terminal findOneByUserId(Long userId) {
    logger.debug("findOneByUserId invoked. userId = {}", userId);
    Criteria criteria = this.getCurrentSession().createCriteria(getDomainClass());
    // Same condition as findByUserId, but at most one match is expected. If a user has two
    // Terminals, uniqueResult throws NonUniqueResultException rather than picking one.
    criteria.add(Restrictions.eq("userId", userId));
    return (Terminal) criteria.uniqueResult();
  }

  /* (non-Javadoc)
   * @see com.midator.platform.services.telephony.persistence.TerminalDao#findByProviderId(java.lang.Long)
   */
  @Override
  public Collection<Terminal> findByProviderId(Long providerId) {
    logger.debug("findByProviderId invoked. providerId = {}", providerId);
    // The provider association is joined and idEq restricts the match to the given provider's
    // identifier.
    return getCurrentSession()
      .createCriteria(getDomainClass())
      .createCriteria(PROVIDER).add(Restrictions.idEq(providerId))
      .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY) // Need this to avoid duplicates
      .list();
  }

  @Override
  public Terminal findOneByDeviceNameAndUserIdAndProviderId(String deviceName,
      Long userId, Long providerId) {
    logger.debug("findOneByTerminalIdAndName invoked. deviceName = {}, userId = {}, providerId = {}", deviceName, userId, providerId);
    // All three conditions are combined with AND. For example, name "desk", user 5 and provider 9
    // match only a Terminal named desk that belongs to user 5 and whose provider's id is 9.
    Criteria criteria = this.getCurrentSession().createCriteria(getDomainClass());
    criteria.add(Restrictions.eq("name", deviceName));
    criteria.add(Restrictions.eq("userId", userId));
    criteria.createCriteria(PROVIDER).add(Restrictions.idEq(providerId));
    // No distinct transformer is used here, so uniqueResult needs the join to yield at most one
    // row per Terminal. It returns null when none match.
    return (Terminal) criteria.uniqueResult();
  }

  // -- Mutators -----------------------------------------------------------------

  /* (non-Javadoc)
   * @see com.midator.platform.services.telephony.persistence.TerminalDao#deleteAllByProviderId(java.lang.Long)
   */
  @Override
  @Transactional(propagation = Propagation.MANDATORY)
  public void deleteAllByProviderId(Long providerId) {
    logger.debug("deleteAllByProviderId invoked. providerId = {}", providerId);
    // MANDATORY means Spring throws IllegalTransactionStateException before this runs if no
    // transaction is active. The delete is a single bulk statement that does not load or evict
    // Terminals held in the session, and its affected-row count is discarded.
    this.getCurrentSession().createQuery("DELETE FROM Terminal WHERE provider_id = :providerId").setParameter("providerId", providerId).executeUpdate();
  }

}
