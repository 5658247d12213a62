/*
 * Extends the generic DAO for CallNote entities keyed by Long ids. It adds lookups by provider and
 * call id, one also filtered by author, and a bulk delete of a provider's notes.
 */
package com.midator.platform.services.telephony.persistence;

import com.midator.platform.persistence.GenericDao;
import com.midator.platform.services.telephony.model.CallNote;

import java.util.Collection;

public interface CallNoteDao extends GenericDao<CallNote, Long>
{
	public Collection<CallNote> findByAuthorProviderIdAndCiscoCallId(Long authorUserId, Long providerId, Integer ciscoCallId);

	public Collection<CallNote> findByProviderIdAndCiscoCallId(Long providerId, Integer ciscoCallId);
	
	public void deleteByProviderId(Long providerId);
}
