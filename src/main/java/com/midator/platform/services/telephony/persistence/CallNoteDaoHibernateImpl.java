/*
 * Queries CallNote entities with Hibernate Criteria on the note's own providerId and ciscoCallId
 * properties, without joining the provider. The author-aware finder keeps only notes the given
 * user wrote or notes not marked private. The delete runs a bulk HQL statement. Class-level
 * MANDATORY propagation requires a caller-opened transaction for each method.
 */
package com.midator.platform.services.telephony.persistence;

import com.midator.platform.persistence.AbstractGenericDaoHibernateImpl;
import com.midator.platform.services.telephony.model.CallNote;

import java.util.Collection;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository("callNoteDao")
@Transactional(propagation=Propagation.MANDATORY)
public class CallNoteDaoHibernateImpl extends AbstractGenericDaoHibernateImpl<CallNote, Long> implements CallNoteDao
{
	private final Logger logger = LoggerFactory.getLogger(CallNoteDaoHibernateImpl.class);
	/**
	 * PROVIDER_ID is both the Criteria property name and the named parameter in the delete
	 * statement, so changing it affects both.
	 */
	private final static String PROVIDER_ID = "providerId";
	private final static String CISCO_CALL_ID = "ciscoCallId";

	@Override
	protected Class<CallNote> getDomainClass()
	{
		return CallNote.class;
	}
  
	@Override
	public Collection<CallNote> findByAuthorProviderIdAndCiscoCallId(final Long authorUserId, final Long providerId, final Integer ciscoCallId)
	{
		logger.debug("findByAuthorProviderIdAndCiscoCallId invoked. authorUserId = {}, providerId = {}, ciscoCallId = {}", authorUserId, providerId,
				ciscoCallId);
		final Collection<CallNote> notes = getCurrentSession()
				.createCriteria(CallNote.class)
				.add(Restrictions.eq(CISCO_CALL_ID, ciscoCallId))
				.add(Restrictions.eq(PROVIDER_ID, providerId))
				.add(Restrictions.or(Restrictions.eq("author.id", authorUserId), Restrictions.eq("private_", false)))
				.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY).list();
		return notes;
	}

	@Override
	public Collection<CallNote> findByProviderIdAndCiscoCallId(final Long providerId, final Integer ciscoCallId)
	{
		logger.debug("findByProviderIdAndCiscoCallId invoked. providerId = {}, ciscoCallId = {}", providerId, ciscoCallId);
		final Collection<CallNote> notes = getCurrentSession()
				.createCriteria(CallNote.class)
				.add(Restrictions.eq(CISCO_CALL_ID, ciscoCallId))
				.add(Restrictions.eq(PROVIDER_ID, providerId))
				.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
				.list();
		return notes;
	}

	@Override
	public void deleteByProviderId(Long providerId)
	{
		logger.debug("deleteAllByProviderId invoked. providerId = {}", providerId);
		// The statement names the entity through getDomainClass's simple name and binds the id to
		// the :providerId parameter. Matching rows are removed without loading them.
		getCurrentSession().createQuery("DELETE FROM " + getDomainClass().getSimpleName() + " WHERE providerId = :providerId")
				.setParameter(PROVIDER_ID,providerId)
				.executeUpdate();
	}

}
