/*
 * Finds groups by the configuration they use or by a list of ids.
 */
package com.midator.platform.mongo.repository;

import com.midator.platform.mongo.model.Group;

import java.util.List;

import org.springframework.data.mongodb.repository.Query;

/**
 * The groups of operators.
 */
public interface GroupRepository extends PlatformRepository<Group, String> {

	/**
	 * configurationId must equal the argument exactly.
	 */
	@Query("{ 'configurationId' : ?0 }")
	List<Group> findByConfigId(String configId);

	/**
	 * Ids absent from the store are skipped, so the result may be shorter than the list.
	 */
	@Query("{ '_id' : { $in : ?0 } }")
	List<Group> findByListExternalGroupId(List<String> externalGroupIds);
}
