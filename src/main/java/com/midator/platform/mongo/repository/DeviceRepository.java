/*
 * Spring Data repository for Device documents, with a query for a group's 911 lines.
 */
package com.midator.platform.mongo.repository;

import com.midator.platform.mongo.model.Device;

import java.util.List;

import org.springframework.data.mongodb.repository.Query;

/**
 * The device lines of the groups.
 */
public interface DeviceRepository extends PlatformRepository<Device, String> {

	/**
	 * Matches only when emergency911 is exactly true; returns an empty list when the group has
	 * none.
	 */
	@Query("{ 'groupId' : ?0, 'emergency911' : true }")
	List<Device> findEmergency911DeviceByGroupId(String groupId);
}
