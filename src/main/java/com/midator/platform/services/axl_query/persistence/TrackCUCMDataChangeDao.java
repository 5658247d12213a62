/*
 * Storage contract for TrackCUCMDataChange records. findOne is redeclared so that its argument is
 * a provider id, and deletion also works by provider id.
 */
package com.midator.platform.services.axl_query.persistence;

import com.midator.platform.persistence.GenericDao;
import com.midator.platform.services.axl_query.model.TrackCUCMDataChange;

public interface TrackCUCMDataChangeDao extends GenericDao<TrackCUCMDataChange, Long> {
    
    void save(TrackCUCMDataChange trackCUCMDataChange);

    @Override
    TrackCUCMDataChange findOne(Long providerId);

    /**
     * @param providerId
     */
    void deleteAllByProviderId(Long providerId);

}
