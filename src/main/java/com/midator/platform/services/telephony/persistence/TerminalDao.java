package com.midator.platform.services.telephony.persistence;

import com.midator.platform.persistence.GenericDao;
import com.midator.platform.services.telephony.model.Terminal;

import java.util.Collection;

/**
 * A specialization of <code>GenericDao</code> for the <code>Terminal</code>
 * class which defines methods that must be implemented for it.
 */
public interface TerminalDao extends GenericDao<Terminal, Long> {

  /**
   * Find all Terminals within the repository that are associated with the
   * specified user ID.
   * 
   * @param userId
   *          the ID of the user
   * @return the Terminals or an empty collection if nothing found
   */
  Collection<Terminal> findByUserId(Long userId);
  
  /**
   * Find one Terminal within the repository that is associated with the
   * specified user ID.
   * 
   * @param userId
   *          the ID of the user
   * @return the Terminal or null if nothing found
   */
  Terminal findOneByUserId(Long userId);
  
  /**
   * Find all Terminals within the repository that are associated with the
   * specified provider ID.
   * 
   * @param providerId
   *          the ID of the provider
   * @return the Terminals or an empty collection if nothing found
   */
  Collection<Terminal> findByProviderId(Long providerId);

  /**
   * Returns the single terminal matching name, user and provider, or null if none; more than one
   * match makes uniqueResult throw.
   */
  Terminal findOneByDeviceNameAndUserIdAndProviderId(String deviceName, Long userId, Long providerId);

  /**
   * Deletes every terminal of the provider in one bulk statement.
   */
  void deleteAllByProviderId(Long providerId);
  
}
