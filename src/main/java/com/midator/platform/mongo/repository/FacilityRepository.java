package com.midator.platform.mongo.repository;

import com.midator.platform.services.multi.directory.mongo.model.Facility;

/**
 * The HL7 facilities.
 */
public interface FacilityRepository extends PlatformRepository<Facility, String> {
}
