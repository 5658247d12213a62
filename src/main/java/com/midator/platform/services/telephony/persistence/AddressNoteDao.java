/*
 * Extends the generic DAO for AddressNote entities keyed by Long ids. It adds two finders by
 * provider, address name and address partition, one of which also takes an author user id, and a
 * bulk delete of a provider's notes.
 */
package com.midator.platform.services.telephony.persistence;

import com.midator.platform.persistence.GenericDao;
import com.midator.platform.services.telephony.model.AddressNote;

import java.util.Collection;

public interface AddressNoteDao extends GenericDao<AddressNote, Long>
{
	public Collection<AddressNote> findByAuthorProviderIdAddressNameAndAddressPartition(final Long authorUserId, final Long providerId, final String addressName, final String addressPartition);
	
	public Collection<AddressNote> findByProviderIdAddressNameAndAddressPartition(final Long providerId, final String addressName, final String addressPartition);

	public void deleteByProviderId(Long providerId);
}
