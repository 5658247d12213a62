/*
 * Read-only Hibernate data access for ProviderDescriptor entities. Reads come unchanged from the
 * generic base class. The create, update, delete and deleteAll overrides each log a warning and
 * throw UnsupportedOperationException. The class-level MANDATORY propagation makes every public
 * method require a transaction the caller has already begun.
 */
package com.midator.platform.services.telephony.persistence;

import com.midator.platform.persistence.AbstractGenericDaoHibernateImpl;
import com.midator.platform.services.telephony.model.ProviderDescriptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Hibernate-specific implementation of the <code>ProviderDescriptorDao</code> interface.
 */
@Repository("providerDescriptorDao")
@Transactional(propagation = Propagation.MANDATORY)
public class ProviderDescriptorDaoHibernateImpl extends AbstractGenericDaoHibernateImpl<ProviderDescriptor, Long> implements ProviderDescriptorDao {

  // -- Members ----------------------------------------------------------------

  /**
   * The local logger instance.
   */
  private final Logger        logger                = LoggerFactory.getLogger(ProviderDescriptorDaoHibernateImpl.class);

  /**
   * Message for the exceptions notifying the caller that this dao is read-only.
   */
  private static final String READ_ONLY_EXCEPTION_MESSAGE = "ProviderDescriptorDao is read-only. Use ProviderConfigDao instead.";

  // -- Abstract implementation ------------------------------------------------

  /* (non-Javadoc)
   * @see com.midator.platform.persistence.AbstractGenericDaoHibernateImpl#getDomainClass()
   */
  @Override
  protected Class<ProviderDescriptor> getDomainClass() {
    // Supplies the entity type that the inherited generic reads work with.
    return ProviderDescriptor.class;
  }

  // -- Mutators ---------------------------------------------------------------

  /* (non-Javadoc)
   * @see com.midator.platform.services.telephony.persistence.ProviderDescriptorDao#create(com.midator.platform.services.telephony.model.ProviderDescriptor)
   */
  @Transactional(propagation = Propagation.MANDATORY)
  @Override
  public void create(ProviderDescriptor entity) {
    // Logged at warn with the rejected entity, so the attempted write shows up in the logs.
    logger.warn("create invoked. entity = {}", entity);
    // Thrown for every call whatever the argument, null included. Under MANDATORY propagation, a
    // call made outside a transaction fails in Spring before it gets here. Inside a transaction,
    // this RuntimeException by default marks the transaction for rollback.
    throw new UnsupportedOperationException(READ_ONLY_EXCEPTION_MESSAGE);
  }

  /* (non-Javadoc)
   * @see com.midator.platform.services.telephony.persistence.ProviderDescriptorDao#update(com.midator.platform.services.telephony.model.ProviderDescriptor)
   */
  @Transactional(propagation = Propagation.MANDATORY)
  @Override
  public void update(ProviderDescriptor entity) {
    // Updates are rejected exactly like create.
    logger.warn("update invoked. entity = {}", entity);
    // The message points callers to the config dao as the place where descriptors are changed.
    throw new UnsupportedOperationException(READ_ONLY_EXCEPTION_MESSAGE);
  }

  /* (non-Javadoc)
   * @see com.midator.platform.services.telephony.persistence.ProviderDescriptorDao#delete(com.midator.platform.services.telephony.model.ProviderDescriptor)
   */
  @Transactional(propagation = Propagation.MANDATORY)
  @Override
  public void delete(ProviderDescriptor entity) {
    // Removing a single descriptor is refused too.
    logger.warn("delete invoked. entity = {}", entity);
    // The exception is thrown before any session work, so nothing is deleted.
    throw new UnsupportedOperationException(READ_ONLY_EXCEPTION_MESSAGE);
  }

  /* (non-Javadoc)
   * @see com.midator.platform.services.telephony.persistence.ProviderDescriptorDao#deleteAll()
   */
  @Override
  @Transactional(propagation = Propagation.MANDATORY)
  public void deleteAll() {
    // The bulk delete follows the same rule, so no method of this bean writes descriptor rows.
    logger.warn("deleteAll invoked");
    // Uses the same exception type and message as the other three mutators.
    throw new UnsupportedOperationException(READ_ONLY_EXCEPTION_MESSAGE);
  }

}
