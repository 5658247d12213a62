/*
 * Checks that a user created inside a Spring transaction that has committed can then be read back
 * outside any transaction by email, username and group id, and that an unknown email yields null.
 */
package com.midator.platform.services.security.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.midator.platform.WebApp;
import com.midator.platform.services.security.model.Role;
import com.midator.platform.services.security.model.User;

import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.web.context.WebApplicationContext;

public class UserDaoTest {

	@Test
	public void storedUserIsFoundByEmailAndUsernameOutsideTransactions() throws Exception {
		WebApplicationContext context = WebApp.context();
		UserDao userDao = context.getBean(UserDao.class);
		// The random suffix keeps username, email and group id unique, so rows left by earlier
		// runs cannot match.
		String name = "dao-" + UUID.randomUUID();
		User user = new User();
		user.setUsername(name);
		user.setEmail(name + "@example.com");
		user.setPassword("secret");
		user.setGroupId("group-" + name);
		user.setRoles(Collections.singleton(Role.ROLE_USER));
		// The create runs in its own transaction, which commits before the lookups below, so they
		// see the stored row without one.
		new TransactionTemplate(context.getBean(PlatformTransactionManager.class))
				.executeWithoutResult(status -> userDao.create(user));

		User byEmail = userDao.findOneByEmail(name + "@example.com");
		assertEquals(user.getId(), byEmail.getId());
		assertEquals(Collections.singleton(Role.ROLE_USER), byEmail.getRoles());
		assertEquals(user.getId(), userDao.findOneByUsername(name).getId());
		// The group id is unique to this run, so exactly one user belongs to it.
		assertEquals(1, userDao.findOneByGroupId("group-" + name).size());
		assertNull(userDao.findOneByEmail("nobody-" + name));
	}
}
