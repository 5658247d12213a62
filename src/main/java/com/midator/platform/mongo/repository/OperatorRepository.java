package com.midator.platform.mongo.repository;

import com.midator.platform.mongo.model.Operator;

/**
 * The operators as the management server keeps them.
 */
public interface OperatorRepository extends PlatformRepository<Operator, String> {

	/**
	 * The query is derived from the method name. More than one match throws.
	 */
	Operator findByEmail(String email);
}
