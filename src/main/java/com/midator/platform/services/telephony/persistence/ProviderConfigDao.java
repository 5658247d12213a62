/*
 * Extends the generic DAO for ProviderConfig entities keyed by Long ids. It adds list lookups by
 * URL, by URL with credentials, by URL substring, and by external provider id.
 */
package com.midator.platform.services.telephony.persistence;

import com.midator.platform.persistence.GenericDao;
import com.midator.platform.services.telephony.model.ProviderConfig;

import java.util.List;

public interface ProviderConfigDao extends GenericDao<ProviderConfig, Long>
{
	public List<ProviderConfig> findAllByUrlAndUsernameAndPassword(String url, String username, String password);

	public List<ProviderConfig> findAllByUrl(String url);

	public List<ProviderConfig> findAllLikeByUrl(String url);

	public List<ProviderConfig> findByExternalProviderId(String externalProviderId);
}
