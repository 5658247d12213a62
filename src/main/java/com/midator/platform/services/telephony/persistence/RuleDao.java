package com.midator.platform.services.telephony.persistence;

import com.midator.platform.persistence.GenericDao;
import com.midator.platform.services.telephony.model.Rule;
import com.midator.platform.services.telephony.model.RuleType;

import java.util.Collection;

/**
 * A specialization of <code>GenericDao</code> for the <code>Rule</code> class which defines methods
 * that must be implemented for it.
 */
public interface RuleDao extends GenericDao<Rule, Long> {

  /**
   * Finds all Rules within the repository that are for the provider.
   * @param providerId the ID of the provider
   * @return the Rules or an empty collection if nothing found
   */
  Collection<Rule> findByProviderId(Long providerId);

  /**
   * Finds all Rules within the repository that matches the specified group name.
   * @param groupId the group name of the user
   * @return the rules or an empty collection if nothing found
   */
  Collection<Rule> findByGroupId(String groupId);

  /**
   * Finds rules of one type within a group; returns an empty collection when none match.
   */
  Collection<Rule> findAllByTypeAndGroupId(RuleType type, String groupId);
  
  /**
   * Unlike the other lookups, providerId is passed as a String here and bound as such to the
   * provider_id column.
   */
  Collection<Rule> findAllByTypeAndProviderId(RuleType type, String providerId);
  
  /**
   * Delete all Rules that belong to the provider.
   * @param providerId the ID of the provider
   */
  void deleteByProviderId(Long providerId);
}
