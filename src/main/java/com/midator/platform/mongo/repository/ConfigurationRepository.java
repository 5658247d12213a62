package com.midator.platform.mongo.repository;

import com.midator.platform.mongo.model.Configuration;

import org.springframework.data.mongodb.repository.Query;

/**
 * The call manager configurations.
 */
public interface ConfigurationRepository extends PlatformRepository<Configuration, String> {

	/** The configuration whose first AXL server is this host. */
	@Query("{ 'axlServer1' : ?0 }")
	Configuration findOneByUrl(String axlHost);
}
