/*
 * Checks that the platform's Spring web context, taken from WebApp.context(), has wired its
 * storage beans: the SQL data source, the Hibernate session factory and transaction manager, the
 * Ehcache caches and MongoDB. One test reads each bean from that context and probes it with a
 * small live query or lookup.
 */
package com.midator.platform.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.midator.platform.WebApp;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.sql.DataSource;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.config.CacheConfiguration.TransactionalMode;

import org.bson.Document;
import org.hibernate.SessionFactory;
import org.junit.Test;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.web.context.WebApplicationContext;

public class PlatformConfigurationTest {

	@Test
	public void webAppStartsWithItsDataSourceSessionFactoryCachesAndMongo() throws Exception {
		WebApplicationContext context = WebApp.context();

		// select database() is the MySQL/MariaDB function for the connection's current schema, so
		// this shows the data source points at the fp schema; try-with-resources closes the
		// connection and result set even when the assertion fails.
		try (Connection connection = context.getBean(DataSource.class).getConnection();
				ResultSet resultSet = connection.createStatement().executeQuery("select database()")) {
			resultSet.next();
			assertEquals("fp", resultSet.getString(1));
		}
		SessionFactory sessionFactory = context.getBean(SessionFactory.class);
		// Zero mapped entities would mean Hibernate found no entity classes at all.
		assertTrue(sessionFactory.getMetamodel().getEntities().size() > 0);
		// Reference equality: both bean names must resolve to one transaction manager instance.
		assertTrue(context.getBean("platformTransactionManager") == context.getBean("transactionManager"));

		CacheManager cacheManager = context.getBean(CacheManager.class);
		for (String name : new String[] { "sessionCache", "presenceCache", "ewsCalendarCache", "uploadedContentCache" }) {
			// The same object, not an equal copy: each cache bean must be the cache the
			// CacheManager holds under that name.
			assertTrue(context.getBean(name, Cache.class) == cacheManager.getCache(name));
		}
		assertEquals(TransactionalMode.LOCAL,
				cacheManager.getCache("presenceCache").getCacheConfiguration().getTransactionalMode());
		assertNotNull(cacheManager.getCache("sessionCache").getSearchAttribute("email"));

		MongoTemplate mongoTemplate = context.getBean(MongoTemplate.class);
		// findAll returns every document in startCheck, so the assertion needs only the first one
		// to be named start.
		mongoTemplate.insert(new Document("name", "start"), "startCheck");
		assertEquals("start", mongoTemplate.findAll(Document.class, "startCheck").get(0).getString("name"));
	}
}
