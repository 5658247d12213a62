/*
 * Read-only Hibernate data access for Provider entities. The two finders enable a named session
 * filter with the caller's user id, then delegate to the inherited findAll or findOne, so that
 * filter applies to whatever those queries load. The create, update, delete and deleteAll
 * overrides log a warning and throw UnsupportedOperationException, which leaves reads as the only
 * working path. The class-level MANDATORY propagation means every public method must run inside a
 * transaction the caller has already started.
 */
package com.midator.platform.services.telephony.persistence;

import com.midator.platform.persistence.AbstractGenericDaoHibernateImpl;
import com.midator.platform.services.telephony.model.Provider;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Hibernate-specific implementation of the <code>ProviderDao</code> interface.
 */
@Repository("providerDao")
@Transactional(propagation = Propagation.MANDATORY)
public class ProviderDaoHibernateImpl extends AbstractGenericDaoHibernateImpl<Provider, Long> implements ProviderDao {

  // -- Static Members ---------------------------------------------------------

  private static final String USER_ID               = "userId";
  /**
   * Filter name, with the parameter name declared above it. Both finders use this pair, and
   * Hibernate rejects enableFilter for a name that has no filter definition.
   */
  private static final String TERMINALS_BY_USER_ID  = "terminalsByUserId";
  
  
  // -- Members ----------------------------------------------------------------

  /**
   * The local logger instance.
   */
  private final Logger        logger                = LoggerFactory.getLogger(ProviderDaoHibernateImpl.class);

  /**
   * Message for the exceptions notifying the caller that this dao is read-only.
   */
  private static final String READ_ONLY_EXCEPTION_MESSAGE = "ProviderDao is read-only. Use ProviderConfigDao instead.";

  // -- Abstract implementation ------------------------------------------------

  /* (non-Javadoc)
   * @see com.midator.platform.persistence.AbstractGenericDaoHibernateImpl#getDomainClass()
   */
  @Override
  protected Class<Provider> getDomainClass() {
    // Supplies the entity type that the generic base class works with.
    return Provider.class;
  }

  // -- Accessors --------------------------------------------------------------

  /* (non-Javadoc)
   * @see com.midator.platform.services.telephony.persistence.ProviderDao#findAllFilteringTerminalsByUserId(java.lang.Long)
   */
  @Transactional(propagation = Propagation.MANDATORY)
  @Override
  public Collection<Provider> findAllFilteringTerminalsByUserId(final Long userId) {
    // The filter is enabled on the current session and never disabled here, so it stays active for
    // later queries in that same session. A second call sets the userId parameter again.
    logger.debug("findAllFilteringTerminalsByUserId invoked. userId = {}", userId);
    // Setup filter for returned Terminals
    this.getCurrentSession().enableFilter(TERMINALS_BY_USER_ID).setParameter(USER_ID, userId);
    // Find all Providers
    return findAll();
  }

  /* (non-Javadoc)
   * @see com.midator.platform.services.telephony.persistence.ProviderDao#findOneFilteringTerminalsByUserId(java.lang.Long, java.lang.Long)
   */
  @Transactional(propagation = Propagation.MANDATORY)
  @Override
  public Provider findOneFilteringTerminalsByUserId(final Long id, final Long userId) {
    // Uses the same filter setup as findAllFilteringTerminalsByUserId, then loads a single
    // Provider by its id through the inherited findOne.
    logger.debug("findOneFilteringTerminalsByUserId invoked. id = {}, userId = {}", id, userId);
    // Setup filter for returned Terminals
    this.getCurrentSession().enableFilter(TERMINALS_BY_USER_ID).setParameter(USER_ID, userId);
    // Find Provider entity
    return findOne(id);
  }

  // -- Mutators ---------------------------------------------------------------

  /* (non-Javadoc)
   * @see com.midator.platform.services.telephony.persistence.ProviderDao#create(com.midator.platform.services.telephony.model.Provider)
   */
  @Transactional(propagation = Propagation.MANDATORY)
  @Override
  public void create(Provider entity) {
    // Logged at warn with the rejected entity, so a write attempt on this read-only dao can be
    // traced.
    logger.warn("create invoked. entity = {}", entity);
    // Under MANDATORY propagation, a call made outside a transaction is rejected by the Spring
    // proxy with IllegalTransactionStateException before it reaches this line. Inside a
    // transaction, this RuntimeException by default marks that transaction rollback-only, even if
    // the caller catches it.
    throw new UnsupportedOperationException(READ_ONLY_EXCEPTION_MESSAGE);
  }

  /* (non-Javadoc)
   * @see com.midator.platform.services.telephony.persistence.ProviderDao#update(com.midator.platform.services.telephony.model.Provider)
   */
  @Transactional(propagation = Propagation.MANDATORY)
  @Override
  public void update(Provider entity) {
    // Updates are refused the same way as create, whatever the argument is, including null.
    logger.warn("update invoked. entity = {}", entity);
    // The message sends callers to the config dao for any change to Providers.
    throw new UnsupportedOperationException(READ_ONLY_EXCEPTION_MESSAGE);
  }

  /* (non-Javadoc)
   * @see com.midator.platform.services.telephony.persistence.ProviderDao#delete(com.midator.platform.services.telephony.model.Provider)
   */
  @Transactional(propagation = Propagation.MANDATORY)
  @Override
  public void delete(Provider entity) {
    // Deletion of a single Provider is refused as well.
    logger.warn("delete invoked. entity = {}", entity);
    // No row is ever touched, because the exception is thrown before any session access.
    throw new UnsupportedOperationException(READ_ONLY_EXCEPTION_MESSAGE);
  }

  /* (non-Javadoc)
   * @see com.midator.platform.services.telephony.persistence.ProviderDao#deleteAll()
   */
  @Override
  @Transactional(propagation = Propagation.MANDATORY)
  public void deleteAll() {
    // The bulk delete is also refused, so no method of this bean can remove Provider rows.
    logger.warn("deleteAll invoked");
    // Uses the same exception and message as the other mutators, so callers can handle all four
    // writes alike.
    throw new UnsupportedOperationException(READ_ONLY_EXCEPTION_MESSAGE);
  }

}
