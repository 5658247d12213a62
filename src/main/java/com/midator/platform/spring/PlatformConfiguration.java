/*
 * Wires the platform's shared infrastructure as Spring beans, each built by a factory method whose
 * parameters name the beans or property values it needs, so Spring creates them in that order. The
 * MariaDB pool feeds the Hibernate session factory and then its transaction manager; the Mongo
 * template feeds the startup settings; the ehcache manager feeds the four named caches; the CXF
 * bus and the session handler feed the REST server. Beans that declare a destroy method are closed
 * or shut down when the context stops. Placeholders resolve against the classpath properties and
 * then the optional file on disk, whose keys win.
 */
package com.midator.platform.spring;

import com.midator.platform.exceptions.DataAccessExceptionMapper;
import com.midator.platform.exceptions.UnknownExceptionMapper;
import com.midator.platform.exceptions.WebApplicationExceptionMapper;
import com.midator.platform.log.ChangeLogLevel;
import com.midator.platform.mongo.model.SystemGeneralConfigurations;
import com.midator.platform.mongo.repository.PlatformMongoRepository;
import com.midator.platform.presence.service.PresenceFetchTaskThreadFactory;
import com.midator.platform.services.axl_query.sync.FullSyncProcessor;
import com.midator.platform.services.security.cxf.SessionRequestHandler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.sql.DataSource;
import javax.ws.rs.Path;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;

import org.apache.cxf.Bus;
import org.apache.cxf.bus.spring.SpringBus;
import org.apache.cxf.endpoint.Server;
import org.apache.cxf.jaxrs.JAXRSServerFactoryBean;
import org.apache.http.impl.client.HttpClientBuilder;
import org.hibernate.SessionFactory;
import org.mariadb.jdbc.MariaDbPoolDataSource;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.Scope;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.SimpleMongoClientDatabaseFactory;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.repository.config.EnableMongoRepositories;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;
import org.springframework.transaction.annotation.EnableTransactionManagement;

import com.google.common.eventbus.EventBus;
import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;

/**
 * The Spring root context of the web application: settings, MariaDB through Hibernate, MongoDB,
 * the ehcache caches, the event bus, the executors and the CXF JAX-RS server. Everything else is
 * found by the component scan.
 */
@Configuration
@ComponentScan("com.midator.platform")
@PropertySource("classpath:fp-midator-platform.properties")
@PropertySource(value = "file:/opt/tomcat/conf/fp-midator-platform.properties", ignoreResourceNotFound = true)
@EnableTransactionManagement(proxyTargetClass = true)
@EnableMongoRepositories(basePackages = "com.midator.platform.mongo.repository", repositoryBaseClass = PlatformMongoRepository.class)
public class PlatformConfiguration {

	@Bean
	public static PropertySourcesPlaceholderConfigurer propertySourcesPlaceholderConfigurer() {
		return new PropertySourcesPlaceholderConfigurer();
	}

	@Bean(destroyMethod = "close")
	public MariaDbPoolDataSource dataSource(@Value("${jdbc.url}") String url) throws Exception {
		// The pool is built from jdbc.url alone, so any pool options and credentials come from
		// that URL; close on destroy releases the pooled connections.
		return new MariaDbPoolDataSource(url);
	}

	@Bean
	public LocalSessionFactoryBean sessionFactory(DataSource dataSource) {
		LocalSessionFactoryBean sessionFactory = new LocalSessionFactoryBean();
		sessionFactory.setDataSource(dataSource);
		// Entities are found by scanning every class under the same package root that the
		// component scan uses.
		sessionFactory.setPackagesToScan("com.midator.platform");
		Properties properties = new Properties();
		properties.setProperty("hibernate.dialect", "org.hibernate.dialect.MariaDB103Dialect");
		// Hibernate alters the schema at startup to add missing tables and columns, but it never
		// drops them, so a removed entity field leaves its column behind.
		properties.setProperty("hibernate.hbm2ddl.auto", "update");
		// With Hibernate Search's listeners off, entity saves do not update search indexes by
		// themselves.
		properties.setProperty("hibernate.search.autoregister_listeners", "false");
		sessionFactory.setHibernateProperties(properties);
		return sessionFactory;
	}

	/** One manager, autowired as transactionManager and as platformTransactionManager. */
	@Bean(name = { "transactionManager", "platformTransactionManager" })
	public HibernateTransactionManager transactionManager(SessionFactory sessionFactory) {
		return new HibernateTransactionManager(sessionFactory);
	}

	@Bean
	public MongoTemplate mongoTemplate(@Value("${mongo.uri}") String uri) {
		// SimpleMongoClientDatabaseFactory takes the database name from mongo.uri, so the URI must
		// name one.
		return new MongoTemplate(new SimpleMongoClientDatabaseFactory(uri));
	}

	/** The management server's general settings, as they are when the platform starts. */
	@Bean
	public SystemGeneralConfigurations systemGeneralConfigurations(MongoTemplate mongoTemplate) {
		// An empty Query matches any document, so with several documents, which one is returned is
		// not fixed.
		SystemGeneralConfigurations configurations = mongoTemplate.findOne(new Query(), SystemGeneralConfigurations.class);
		// An empty collection gives a default-constructed object, so startup goes on instead of
		// failing.
		return configurations != null ? configurations : new SystemGeneralConfigurations();
	}

	@Bean(destroyMethod = "shutdown")
	public CacheManager cacheManager() {
		// The configuration is read from ehcache.xml on the classpath; shutdown on destroy stops
		// the manager and its caches.
		return CacheManager.newInstance(getClass().getResource("/ehcache.xml"));
	}

	@Bean
	public Cache sessionCache(CacheManager cacheManager) {
		// Each of the four cache beans looks up a cache by name, so the name must match one
		// declared in ehcache.xml. All are typed Cache, so consumers pick one by bean name.
		return cacheManager.getCache("sessionCache");
	}

	@Bean
	public Cache presenceCache(CacheManager cacheManager) {
		return cacheManager.getCache("presenceCache");
	}

	@Bean
	public Cache ewsCalendarCache(CacheManager cacheManager) {
		return cacheManager.getCache("ewsCalendarCache");
	}

	@Bean
	public Cache uploadedContentCache(CacheManager cacheManager) {
		return cacheManager.getCache("uploadedContentCache");
	}

	@Bean
	public EventBus eventBus() {
		// Guava's EventBus delivers each posted event to its subscribers on the posting thread,
		// one after another, so a slow subscriber holds up the poster.
		return new EventBus();
	}

	@Bean
	public HttpClientBuilder httpClientBuilder() {
		return HttpClientBuilder.create();
	}

	@Bean
	public String tokenGeneratorPassword(@Value("${token.generator.password}") String password) {
		// The property values become beans named tokenGeneratorPassword and tokenTimeToLive, which
		// others inject by name.
		return password;
	}

	@Bean
	public Long tokenTimeToLive(@Value("${token.time.to.live}") Long timeToLive) {
		// Spring converts the property text to Long; a value that is not a number stops startup.
		return timeToLive;
	}

	// Tasks wait on other tasks of the same pool, so the pools grow as needed.
	@Bean(destroyMethod = "shutdownNow")
	public ExecutorService executorService() {
		// Idle threads of a cached pool end after a minute. shutdownNow on destroy interrupts
		// running tasks and discards queued ones.
		return Executors.newCachedThreadPool();
	}

	@Bean(destroyMethod = "shutdownNow")
	public ExecutorService consoleEventExecutorService() {
		// A separate pool for each concern keeps their threads apart; all of these are cached
		// pools shut down the same way.
		return Executors.newCachedThreadPool();
	}

	@Bean(destroyMethod = "shutdownNow")
	public ExecutorService monitoredLineExecutorService() {
		return Executors.newCachedThreadPool();
	}

	@Bean(destroyMethod = "shutdownNow")
	public ExecutorService multiDirectoryExecutorService() {
		return Executors.newCachedThreadPool();
	}

	/** Its threads record what escapes a presence task as a SystemError. */
	@Bean
	public PresenceFetchTaskThreadFactory presenceFetchTaskThreadFactory() {
		return new PresenceFetchTaskThreadFactory();
	}

	@Bean(destroyMethod = "shutdownNow")
	public ExecutorService presenceExecutorService(PresenceFetchTaskThreadFactory presenceFetchTaskThreadFactory) {
		// The same kind of cached pool, but its threads come from the factory above, so presence
		// tasks get its error recording.
		return Executors.newCachedThreadPool(presenceFetchTaskThreadFactory);
	}

	@Bean(destroyMethod = "shutdownNow")
	public ExecutorService searchExecutorService() {
		return Executors.newCachedThreadPool();
	}

	@Bean(destroyMethod = "shutdownNow")
	public ExecutorService speedDialExecutorService() {
		return Executors.newCachedThreadPool();
	}

	@Bean(destroyMethod = "shutdownNow")
	public ScheduledExecutorService scheduledExecutorService() {
		// Four core threads are shared by all scheduled tasks; once all four are busy with long
		// runs, other due tasks wait.
		return Executors.newScheduledThreadPool(4);
	}

	@Bean(destroyMethod = "shutdownNow")
	public ScheduledExecutorService checkerSessionExecutorService() {
		// A single thread, so session checks run one at a time in order and never overlap.
		return Executors.newSingleThreadScheduledExecutor();
	}

	@Bean(destroyMethod = "shutdownNow")
	public ScheduledExecutorService exchangeAvailabilityExecutorService() {
		// Two threads each for the two exchange pools.
		return Executors.newScheduledThreadPool(2);
	}

	@Bean(destroyMethod = "shutdownNow")
	public ScheduledExecutorService exchangeWebSocketExecutorService() {
		return Executors.newScheduledThreadPool(2);
	}

	/** Where the management server sends its commands (socket/AcoSocketServer). */
	@Bean(destroyMethod = "close")
	public ServerSocket acoServerSocket(@Value("${aco.socket.port}") int port, @Value("${aco.socket.address}") String address)
			throws IOException {
		// Binds at startup with a backlog of 50 pending connections, listening only on the
		// interface aco.socket.address resolves to; a port already in use throws IOException and
		// stops the context. close on destroy makes a thread blocked in accept get a
		// SocketException.
		return new ServerSocket(port, 50, InetAddress.getByName(address));
	}

	@Bean
	public ChangeLogLevel changeLogLevel() {
		return new ChangeLogLevel();
	}

	/** The sync of one group, requested by the group's external id. */
	@Bean
	@Scope("prototype")
	public FullSyncProcessor syncByGroupProcessor(String groupId) {
		// Prototype scope: each lookup builds a new processor, with the group id given as an
		// explicit argument when the bean is requested.
		return new FullSyncProcessor(groupId);
	}

	@Bean(name = Bus.DEFAULT_BUS_ID, destroyMethod = "shutdown")
	public SpringBus cxf() {
		// Registered under CXF's default bus id, so CXF components that look up the default bus
		// get this instance.
		return new SpringBus();
	}

	/** Checks the session (FP-UUID) of each call to a resource. */
	@Bean
	public SessionRequestHandler sessionRequestHandler() {
		// Built as a bean so this same instance is passed into jaxRsServer as a provider.
		return new SessionRequestHandler();
	}

	/** The REST resources are the beans annotated with @Path; the bus stops the server. */
	@Bean
	public Server jaxRsServer(Bus bus, ApplicationContext applicationContext, SessionRequestHandler sessionRequestHandler) {
		JAXRSServerFactoryBean factory = new JAXRSServerFactoryBean();
		factory.setBus(bus);
		// Resources are mounted at the root of wherever the CXF servlet is mapped.
		factory.setAddress("/");
		// Collects every bean whose class carries @Path at the moment this bean is built, creating
		// them if needed; the list stays fixed once the server starts.
		factory.setServiceBeans(new ArrayList<Object>(applicationContext.getBeansWithAnnotation(Path.class).values()));
		// JacksonJaxbJsonProvider reads JAXB annotations, so JSON property names follow the
		// @XmlElement names in the model classes. The three mappers turn exceptions into
		// responses, and the session handler sees each request.
		factory.setProviders(Arrays.asList(new JacksonJaxbJsonProvider(), new DataAccessExceptionMapper(),
				new WebApplicationExceptionMapper(), new UnknownExceptionMapper(), sessionRequestHandler));
		// create() builds the server on the bus and starts it.
		return factory.create();
	}
}
