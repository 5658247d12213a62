/*
 * Hibernate data access for Rule entities, with lookups by provider, by group and by rule type.
 * The provider and group finders build Criteria queries over mapped properties. The two type
 * finders run native SQL, with the type written into the statement as a number. deleteByProviderId
 * issues a bulk HQL delete. The class declares no @Transactional, so it sets no transaction
 * requirement of its own.
 */
package com.midator.platform.services.telephony.persistence;

import com.midator.platform.persistence.AbstractGenericDaoHibernateImpl;
import com.midator.platform.services.telephony.model.Rule;
import com.midator.platform.services.telephony.model.RuleType;

import java.util.Collection;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

/**
 * Hibernate-specific implementation of the <code>RuleDao</code> interface.
 */
@Repository("ruleDao")
public class RuleDaoHibernateImpl extends AbstractGenericDaoHibernateImpl<Rule, Long> implements RuleDao {

  // -- Static Members ---------------------------------------------------------

  private static final String PROVIDER    = "provider";
  /**
   * Column name used by the native provider query, in contrast to PROVIDER, which is the
   * association path joined by Criteria.
   */
  private static final String PROVIDER_ID = "provider_id";
  /**
   * Used both as a Criteria property in findByGroupId and as a column name in native SQL, so both
   * uses depend on the same name.
   */
  private static final String GROUP       = "groupId";
  /**
   * Column name for the rule type, used only in the native queries.
   */
  private static final String TYPE        = "ruleType";

  // -- Members ----------------------------------------------------------------

  /**
   * The local logger instance.
   */
  private final Logger        logger      = LoggerFactory.getLogger(RuleDaoHibernateImpl.class);

  // -- Abstract implementation	----------------------------------------------------

  /* (non-Javadoc)
   * @see com.midator.platform.persistence.AbstractGenericDaoHibernateImpl#getDomainClass()
   */
  @Override
  protected Class<Rule> getDomainClass() {
    // Supplies the entity type; its simple name also serves as the table name in the native SQL
    // below.
    return Rule.class;
  }

  // -- Accessors --------------------------------------------------------------

  /* (non-Javadoc)
   * @see com.midator.platform.services.telephony.persistence.RuleDao#findByProviderId(java.lang.Long)
   */
  @Override
  public Collection<Rule> findByProviderId(Long providerId) {
    // The provider association is joined and idEq matches the provider's identifier.
    // DISTINCT_ROOT_ENTITY then keeps each Rule only once, even if the join returns it more than
    // once.
    logger.debug("findByProviderId invoked. providerId = {}", providerId);
    return this.getCurrentSession().createCriteria(getDomainClass()).createCriteria(PROVIDER).add(Restrictions.idEq(providerId))
        .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY).list();
  }

  /* (non-Javadoc)
   * @see com.midator.platform.services.telephony.persistence.RuleDao#findByGroupId(java.lang.String)
   */
  @Override
  public Collection<Rule> findByGroupId(String groupId) {
    // Plain equality on the group. A null groupId turns into an SQL comparison with null, which
    // matches no rows.
    logger.debug("findByGroupId invoked. groupId = {}", groupId);
    return this.getCurrentSession().createCriteria(getDomainClass()).add(Restrictions.eq(GROUP, groupId)).list();
  }

  @Override
  public Collection<Rule> findAllByTypeAndGroupId(RuleType type, String groupId) {
    // The type enters the SQL as its enum ordinal, so reordering the RuleType constants changes
    // which rows match. For example, a type with ordinal 2 and group "sales" gives SELECT * FROM
    // Rule WHERE ruleType=2 and groupId = :groupId, with "sales" bound. A null type throws
    // NullPointerException.
    String sqlQuery = "SELECT * FROM " + getDomainClass().getSimpleName() + " WHERE " + TYPE +"="+type.ordinal()+" and " + GROUP + " = :groupId";
    // addEntity maps each returned row onto a Rule instance.
    return this.getCurrentSession().createSQLQuery(sqlQuery).addEntity(Rule.class).setParameter("groupId", groupId).list();
   
  }

  @Override
  public Collection<Rule> findAllByTypeAndProviderId(RuleType type, String providerId) {
    // Here DIRECTORY is written as 1 and every other type as 0. A null type throws
    // NullPointerException from equals.
    int typeInt = type.equals(RuleType.DIRECTORY) ? 1 : 0;
    // For example, DIRECTORY with provider "7" yields SELECT * FROM Rule WHERE ruleType=1 and
    // provider_id = :providerId, with "7" bound.
    String sqlQuery = "SELECT * FROM " + getDomainClass().getSimpleName() + " WHERE " + TYPE +"="+typeInt+" and " + PROVIDER_ID + " = :providerId";
    // providerId arrives as a String and is bound as a String.
    return this.getCurrentSession().createSQLQuery(sqlQuery).addEntity(Rule.class).setParameter("providerId", providerId).list();
   
  }
  // -- Mutators ---------------------------------------------------------------

  /* (non-Javadoc)
   * @see com.midator.platform.services.telephony.persistence.RuleDao#deleteByProviderId(java.lang.Long)
   */
  @Override
  public void deleteByProviderId(Long providerId) {
    logger.debug("deleteAllByProviderId invoked. providerId = {}", providerId);
    // Runs as one bulk statement. Matching Rules are not loaded into the session first, so Rule
    // objects already held there keep their old state. The affected-row count from executeUpdate
    // is discarded.
    this.getCurrentSession().createQuery("DELETE FROM " + getDomainClass().getSimpleName() + " WHERE provider_id = :providerId")
        .setParameter("providerId", providerId).executeUpdate();
  }
}
