/*
 * Finds AddressNote entities with Hibernate Criteria by address name, by provider, and by
 * partition only when one is given. The author-aware finder also limits the results to notes the
 * given user wrote or notes not marked private; the other finder returns every matching note. The
 * class-level MANDATORY propagation requires an open transaction for each method.
 */
package com.midator.platform.services.telephony.persistence;

import com.midator.platform.persistence.AbstractGenericDaoHibernateImpl;
import com.midator.platform.services.telephony.model.AddressNote;

import java.util.Collection;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository("addressNoteDao")
@Transactional(propagation=Propagation.MANDATORY)
public class AddressNoteDaoHibernateImpl extends AbstractGenericDaoHibernateImpl<AddressNote, Long> implements AddressNoteDao
{
	private final Logger logger = LoggerFactory.getLogger(AddressNoteDaoHibernateImpl.class);
	private final static String ADDRESS_PARTITION = "addressPartition";
	private final static String ADDRESS_NAME = "addressName";
	private final static String PROVIDER = "provider";
	private final static String AUTHOR = "author";
	
	@Override
	protected Class<AddressNote> getDomainClass()
	{
		return AddressNote.class;
	}

	@Override
	public Collection<AddressNote> findByAuthorProviderIdAddressNameAndAddressPartition(final Long authorUserId, final Long providerId, final String addressName, final String addressPartition)
	{
		logger.debug("findByAuthorProviderIdAddressNameAndAddressPartition invoked. authorUserId = {}, providerId = {}, addressName = {}, addressPartition = {}", authorUserId, providerId, addressName, addressPartition);
		final Criteria criteria = getCurrentSession().createCriteria(AddressNote.class);
		// The aliases join the author and provider associations so that later restrictions can
		// refer to a.id and p.id.
		criteria.createAlias(AUTHOR, "a");
		criteria.createAlias(PROVIDER, "p");
		criteria.add(Restrictions.eq(ADDRESS_NAME, addressName));
		// A null partition adds no restriction, so notes for that address name in any partition
		// are returned. With name "1000" and a null partition, notes under every partition of
		// "1000" match.
		if (addressPartition != null)
		{
			criteria.add(Restrictions.eq(ADDRESS_PARTITION, addressPartition));
		}
		criteria.add(Restrictions.eq("p.id", providerId));
		// Visibility rule: a note is returned when the requesting user wrote it or when its
		// private_ property is false. A private note by another author is excluded.
		criteria.add(Restrictions.or(Restrictions.eq("a.id", authorUserId), Restrictions.eq("private_", false)));
		// The joins can repeat a root row, so DISTINCT_ROOT_ENTITY reduces the list to one
		// instance per note.
		criteria.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		final Collection<AddressNote> notes = criteria.list();
		return notes;
	}

	@Override
	public Collection<AddressNote> findByProviderIdAddressNameAndAddressPartition(final Long providerId, final String addressName, final String addressPartition)
	{
		logger.debug("findByProviderIdAddressNameAndAddressPartition invoked. providerId = {}, addressName = {}, addressPartition = {}", providerId, addressName, addressPartition);
		final Criteria criteria = getCurrentSession().createCriteria(AddressNote.class);
		criteria.add(Restrictions.eq(ADDRESS_NAME, addressName));
		if (addressPartition != null)
		{
			criteria.add(Restrictions.eq(ADDRESS_PARTITION, addressPartition));
		}
		// The provider is matched on a sub-criteria by identifier. Setting the result transformer
		// on the sub-criteria applies it to the whole query.
		criteria.createCriteria(PROVIDER).add(Restrictions.idEq(providerId)).setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		final Collection<AddressNote> notes = criteria.list();
		return notes;
	}

	@Override
	public void deleteByProviderId(Long providerId)
	{
		logger.debug("deleteAllByProviderId invoked. providerId = {}", providerId);
		// A bulk HQL delete keyed on provider_id. It runs in the database without loading notes
		// into the session.
		getCurrentSession().createQuery("DELETE FROM " + getDomainClass().getSimpleName() + " WHERE provider_id = :providerId")
				.setParameter("providerId",providerId)
				.executeUpdate();
	}

}
