package com.midator.platform.services.security.persistence;

import com.midator.platform.persistence.GenericDao;
import com.midator.platform.services.security.model.User;

import java.util.Collection;

/**
 * DAO for users. The finders run in their own transaction when the caller has none.
 */
public interface UserDao extends GenericDao<User, Long> {

	User findOneByEmail(String email);

	User findOneByUsername(String username);

	/**
	 * Returns every user with this groupId, not one; empty when none match.
	 */
	Collection<User> findOneByGroupId(String groupId);
}
