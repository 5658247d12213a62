package com.midator.platform.mongo.repository;

import com.midator.platform.mongo.model.SSO;

import org.springframework.data.mongodb.repository.Query;

/**
 * The SSO configurations; a tenant's configuration has the tenant's id.
 */
public interface SSORepository extends PlatformRepository<SSO, String> {

	@Query("{ '_id' : ?0 }")
	SSO findOneByTenant(String tenantId);

	/**
	 * 'groups' matches when the field equals the group id or, as an array, contains it.
	 */
	@Query("{ '_id' : ?0, 'groups' : ?1 }")
	SSO findOneByTenantAndGroup(String tenantId, String groupId);
}
