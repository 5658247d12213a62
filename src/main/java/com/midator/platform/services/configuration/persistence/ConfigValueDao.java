/*
 * Declares ConfigValue lookups scoped to one user, on top of the generic DAO's operations for
 * entities keyed by a Long id.
 */
package com.midator.platform.services.configuration.persistence;

import com.midator.platform.persistence.GenericDao;
import com.midator.platform.services.configuration.model.ConfigValue;

import java.util.Collection;

public interface ConfigValueDao extends GenericDao<ConfigValue, Long>{

	/**
	 * The single-entry lookups match on both the owning user and the entry's id or key.
	 */
	ConfigValue findOneByUserIdAndId(Long userId, Long id);
	
	ConfigValue findOneByUserIdAndKey(Long userId, String key);

	Collection<ConfigValue> findByUserId(Long userId);

	/**
	 * Returns the global entries and this user's own entries.
	 */
	Collection<ConfigValue> findByUserIdWithGlobal(Long userId);

}
