/*
 * Extends the generic DAO for GroupConfig entities keyed by Long ids. It adds a list by provider
 * id, a single lookup by external group id, and a delete of all of a provider's configs.
 */
package com.midator.platform.services.telephony.persistence;

import com.midator.platform.persistence.GenericDao;
import com.midator.platform.services.telephony.model.GroupConfig;

import java.util.List;

public interface GroupConfigDao extends GenericDao<GroupConfig, Long>
{
	public List<GroupConfig> getByProviderId(Long providerId);

	public GroupConfig getByExternalGroupId(String label);

	public void deleteAllByProviderId(Long providerId);
}
