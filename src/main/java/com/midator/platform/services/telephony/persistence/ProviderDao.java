/*
 * Extends the generic DAO for Provider entities keyed by Long ids. It adds two lookups that take a
 * user id, one returning a collection and one returning a single Provider for a given provider id.
 */
package com.midator.platform.services.telephony.persistence;

import com.midator.platform.persistence.GenericDao;
import com.midator.platform.services.telephony.model.Provider;

import java.util.Collection;

public interface ProviderDao extends GenericDao<Provider, Long>
{
	public Collection<Provider> findAllFilteringTerminalsByUserId(Long userId);

	public Provider findOneFilteringTerminalsByUserId(Long userId, Long providerId);
}
