/*
 * Connects one configured provider to the telephony platform through the shared JtapiPeer and
 * records the outcome in the configuration and group stores. startTask holds the peer's lock for
 * the whole run, skips a provider whose id is already registered, obtains a provider from a
 * connection string built with the decrypted password, attaches an initializing observer,
 * registers it, schedules the session-cache checker, and marks the configuration and groups valid.
 * When the AXL URL carries the invalid-configuration marker, only the groups are marked invalid. A
 * PlatformException or any other exception marks the configuration and groups as failed, and the
 * general case also sets the provider record's initialized flag to -1.
 */
package com.midator.platform.services.telephony.jtapi.tasks;

import com.midator.platform.acoserver.proxy.huntsPilot.HuntsPilotProxy;
import com.midator.platform.acoserver.proxy.sync.SyncProxy;
import com.midator.platform.clients.axl.AxlClient;
import com.midator.platform.log.HttpAppender;
import com.midator.platform.mongo.model.Configuration;
import com.midator.platform.mongo.model.Group;
import com.midator.platform.mongo.repository.ConfigurationRepository;
import com.midator.platform.mongo.repository.GroupRepository;
import com.midator.platform.services.common.security.EncryptionProxy;
import com.midator.platform.services.common.util.AcoToken;
import com.midator.platform.services.telephony.jtapi.ProvInServiceEvInitializingObserver;
import com.midator.platform.services.telephony.jtapi.event_handlers.EventHandler;
import com.midator.platform.services.telephony.model.GroupConfig;
import com.midator.platform.services.telephony.model.ProviderConfig;
import com.midator.platform.services.telephony.model.Rule;
import com.midator.platform.services.telephony.persistence.GroupConfigDao;
import com.midator.platform.services.telephony.persistence.ProviderConfigDao;
import com.midator.platform.services.telephony.persistence.RuleDao;
import com.cisco.jtapi.extensions.CiscoProvider;

import java.net.URI;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.telephony.JtapiPeer;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.PlatformException;
import javax.telephony.ResourceUnavailableException;
import javax.telephony.events.Ev;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.StringUtils;

/**
 * Initialize a CiscoProvider.
 */
@Component("ciscoProviderInitializeTask")
@Scope(value = "prototype")
public class CiscoProviderInitializeTask {

	/**
	 * Time of day read from properties; startTask applies hour, minutes and seconds to today's
	 * date to get a target instant.
	 */
	@Value("${aco.directory.sync-up.hour}")
	private int HOUR;
	@Value("${aco.directory.sync-up.minutes}")
	private int MINUTES;
	@Value("${aco.directory.sync-up.seconds}")
	private int SECONDS;
	@Value("${aco.directory.sync-up.delay}")
	private String PERIOD;

	private final Logger logger = LoggerFactory.getLogger(CiscoProviderInitializeTask.class);
	/**
	 * CiscoProvider factory
	 */
	@Autowired
	private JtapiPeer jtapiPeer;

	@Autowired
	private BeanFactory beanFactory;

	@Autowired
	private ProviderConfigDao providerConfigDao;

	/**
	 * Registry of CiscoProviders
	 */
	@Autowired
	private Hashtable<Long, CiscoProvider> providerRegistry;

	/**
	 * Task thread pool
	 */
	@Autowired
	private ScheduledExecutorService scheduledExecutorService;

	@Autowired
	private ScheduledExecutorService checkerSessionExecutorService;

	@Autowired
	private PlatformTransactionManager platformTransactionManager;

	/**
	 * The provider configuration object to be initialized
	 */
	private final ProviderConfig provider;

	@Autowired
	private RuleDao ruleDao;
	/**
	 * The applicable initialization rules
	 */
	private List<Rule> applicableDirRules;

	/**
	 * Built in afterPropertiesSet, so startTask must not run before injection and that callback
	 * have completed.
	 */
	private TransactionTemplate transactionTemplate;

	@Autowired
	private SyncProxy syncProxy;

	@Autowired
	private AcoToken acoServerToken;

	@Autowired
	private HuntsPilotProxy huntsPilotProxy;

	@Autowired
	private Map<Integer, EventHandler<Long, Ev>> eventHandlerRegistry;

	@Autowired
	private ConfigurationRepository configurationRepository;

	@Autowired
	private GroupConfigDao groupConfigDao;

	@Autowired
	private GroupRepository groupRepository;

	@Autowired
	private EncryptionProxy encryptionProxy;

	private int tries = 0;

	private DefaultTransactionDefinition transactionDefinition;

	/**
	 * The config is fixed for the life of this prototype instance; if it is null, startTask logs a
	 * warning and returns without touching any store.
	 */
	public CiscoProviderInitializeTask(ProviderConfig provider) {
		this.provider = provider;
	}

	/**
	 * Runs after injection and builds a read-write template with REQUIRED propagation, so each
	 * callback in startTask joins a caller's transaction if one is active or starts its own.
	 */
	@PostConstruct
	public void afterPropertiesSet() {
		transactionDefinition = new DefaultTransactionDefinition();
		transactionDefinition
				.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
		transactionDefinition.setReadOnly(false);
		transactionTemplate = new TransactionTemplate(platformTransactionManager, transactionDefinition);
	}

	public void run(){
		startTask();
	}

	public void startTask() {
		// All instances share the injected peer, so locking it makes the registry check, the
		// provider lookup and the registration one step with respect to every other initializer.
		synchronized(jtapiPeer) {
			final ProviderConfig providerConfig = this.provider;
			if (providerConfig == null) {
				logger.warn("Initialization requested for unknown provider. providerId = {}", this.provider);
				return;
			}
			try {
				// The registry is keyed by provider id, so a second request for the same id
				// returns here without touching any store.
				if (providerRegistry.containsKey(providerConfig.getId())) {
					logger.warn("The provider was already on the registry. providerConfig = {}", providerConfig);
					return;
				}
				logger.debug("Initializing provider. providerConfig = {}", providerConfig);
				// The stored JTAPI password is decrypted only to build the connection string
				// handed to the peer.
				String providerString = providerConfig.getProviderString(encryptionProxy.decrypt(providerConfig.getJtapiPassword()));
				// A URL carrying this marker skips provider creation entirely and goes to the else
				// branch below.
				if (!providerConfig.getAxlUrl().contains("INVALIDCHECKSERVERCONFIG")) {
					CiscoProvider ciscoProvider = (CiscoProvider) jtapiPeer.getProvider(providerString);
					Hashtable<String, String[]> properties = new Hashtable<>();
					ciscoProvider.setObject(properties);

					logger.debug("jtapiPeer returned. ciscoProvider = {}", ciscoProvider);
					// The target is today's date at the configured time; e.g. with 23:00:00
					// configured and a current time of 10:00:00, period is 13 hours, or 46,800,000
					// ms, and it turns negative once that time has passed today.
					Date hourToBeExecuted = new Date();
					hourToBeExecuted.setHours(HOUR);
					hourToBeExecuted.setMinutes(MINUTES);
					hourToBeExecuted.setSeconds(SECONDS);
					long period = new Date(
							hourToBeExecuted.getTime() - System.currentTimeMillis())
							.getTime();
					// A provider already registered under another id with the same name, compared
					// ignoring case, keeps that id; no observer is added and nothing new is
					// registered, but the status updates below still run.
					Long pId = this.alreadyIn(ciscoProvider, providerRegistry);
					if (pId == -1) {
						pId = providerConfig.getId();
						this.addObserverToProvider(providerConfig, ciscoProvider, pId);
						providerRegistry.put(providerConfig.getId(), ciscoProvider);
						logger.debug("Done initializing provider: " + providerConfig.getJtapiServiceName_1());
					}

					// Called on every successful pass through this branch, and each call schedules
					// another periodic run.
					this.setCheckerSessionCache();

					Configuration config = transactionTemplate.execute(new TransactionCallback<Configuration>() {
						@Override
						public Configuration doInTransaction(TransactionStatus status) {
							// Update Configuration persistence SyncStatus
							String axlUrl = providerConfig.getAxlUrl();
							String axl = axlUrl.split("//")[1].split(":")[0];
							Configuration config = configurationRepository.findOneByUrl(axl);
							config.setSyncStatus("VALID");
							configurationRepository.update(config);
							return config;
						}
					});

					// This is a separate template call from the configuration update above, so the
					// two only share a transaction when a caller's transaction is active.
					transactionTemplate.execute(new TransactionCallback<Void>() {
						@Override
						public Void doInTransaction(TransactionStatus status) {
							// Update the sync status of the provider's groups
							List<GroupConfig> groups = groupConfigDao.getByProviderId(providerConfig.getId());
							for (GroupConfig group: groups) {
								// Groups are looked up by their external id; a missing group
								// throws, and the exception propagates out of the callback.
								Group groupInMongo = groupRepository.findOne(group.getExternalGroupId());
								groupInMongo.setSyncStatus("CONFIGURATION IS VALID");
								groupInMongo.setLastSync(new DateTime());
								groupRepository.update(groupInMongo);
							}
							return null;
						}
					});
				}
				else {
					// the AXL URL carries the marker of an invalid server configuration
					logger.error("ERROR initializing CISCO Jtapi, provider url is wrong");
					// In this branch no provider is created or registered, and the Configuration
					// record keeps its current status.
					transactionTemplate.execute(new TransactionCallback<Void>() {
						@Override
						public Void doInTransaction(TransactionStatus status) {
							// Update the sync status of the provider's groups
							List<GroupConfig> groups = groupConfigDao.getByProviderId(providerConfig.getId());
							for (GroupConfig group: groups) {
								Group groupInMongo = groupRepository.findOne(group.getExternalGroupId());
								groupInMongo.setSyncStatus("INVALID CONFIGURATION");
								groupInMongo.setLastSync(new DateTime());
								groupRepository.update(groupInMongo);
							}
							return null;
						}
					});
				}
			} catch (PlatformException e) {
				// Raised by the peer when it cannot create the provider; the message and cause are
				// logged with the severe HTTP marker.
				Object[] paramArray = { providerConfig, e.getMessage(), e.getCause() };
				logger.error(HttpAppender.HTTP_SEVERE," PlatformException caught initializing provider. provider = {} , error = {}, cause = {}", paramArray);
				// Unlike the success path, the configuration and group updates run in a single
				// callback, and a missing Configuration is only logged.
				Configuration config = transactionTemplate.execute(new TransactionCallback<Configuration>() {
					@Override
					public Configuration doInTransaction(TransactionStatus status) {
						// Update Configuration persistence SyncStatus
						String axlUrl = providerConfig.getAxlUrl();
						String axl = axlUrl.split("//")[1].split(":")[0];
						Configuration config = configurationRepository.findOneByUrl(axl);
						if (config != null) {
							config.setSyncStatus("INVALID");
							configurationRepository.update(config);
						}
						else {
							logger.error("Error, jtapi peer, wring AXL url: "+axlUrl);
						}

						List<GroupConfig> groups = groupConfigDao.getByProviderId(providerConfig.getId());
						for (GroupConfig group: groups) {
							Group groupInMongo = groupRepository.findOne(group.getExternalGroupId());
							groupInMongo.setSyncStatus("ERROR: CANNOT INSTANTIATE JTAPI, AXL: "+axlUrl);
							groupInMongo.setLastSync(new DateTime());
							groupRepository.update(groupInMongo);
						}
						return null;
					}
				});
			} catch (Exception e) {
				logger.error("ERROR: "+e);
				Object[] paramArray = { providerConfig, e.getMessage(), e.getCause() };
				logger.error(HttpAppender.HTTP_SEVERE," Exception caught initializing provider. provider = {} , error = {}, cause = {}", paramArray);
				// The catch for every other exception, including failures in the success path's
				// updates, additionally stores -1 as the provider's initialized flag. An exception
				// thrown inside this callback propagates out of startTask.
				transactionTemplate.execute(new TransactionCallbackWithoutResult() {
					protected void doInTransactionWithoutResult(TransactionStatus status) {
						// Update initialization status to failed in the persistence interface
						providerConfig.setInitialized(-1);
						providerConfigDao.update(providerConfig);

						// Update Configuration persistence SyncStatus
						String axlUrl = providerConfig.getAxlUrl();
						String axl = axlUrl.split("//")[1].split(":")[0];
						Configuration config = configurationRepository.findOneByUrl(axl);
						if (config != null) {
							config.setSyncStatus("INVALID");
							configurationRepository.update(config);
						}
						else {
							logger.error("Error, jtapi peer, wring AXL url: "+axlUrl);
						}

						List<GroupConfig> groups = groupConfigDao.getByProviderId(providerConfig.getId());
						for (GroupConfig group: groups) {
							Group groupInMongo = groupRepository.findOne(group.getExternalGroupId());
							groupInMongo.setSyncStatus("ERROR: CANNOT INSTANTIATE JTAPI, AXL: "+axlUrl);
							groupInMongo.setLastSync(new DateTime());
							groupRepository.update(groupInMongo);
						}
					}
				});
			}
		}
	}

	/**
	 * Fetches the hunt pilot settings for the group using the server token. An AXL client
	 * prototype bean is requested with the queue URL, user name and password only when all four
	 * queue entries are non-empty.
	 */
	private void setHuntsPilot(String groupId) {
		HashMap<String, String> huntPilotConfig = this.huntsPilotProxy.getHuntPilotConfig(groupId, acoServerToken.getAcoServerToken());

		if (!StringUtils.isEmpty(huntPilotConfig.get("QueueServerURL")) && !StringUtils.isEmpty(huntPilotConfig.get("QueueUsername")) &&
				!StringUtils.isEmpty(huntPilotConfig.get("QueuePassword")) && !StringUtils.isEmpty(huntPilotConfig.get("QueueHuntPilotNumbers"))) {

			AxlClient bean = (AxlClient) beanFactory.getBean("axlClient",
					URI.create(huntPilotConfig.get("QueueServerURL")),
					huntPilotConfig.get("QueueUsername"),
					huntPilotConfig.get("QueuePassword"),
					null);
		}
    }

	private void setCheckerSessionCache() {
		// The checker task is obtained fresh from the bean factory for each schedule.
		Runnable runnable = (Runnable) beanFactory.getBean("checkerSessionCacheTask");
		// run the task now and then every 10 minutes
		checkerSessionExecutorService.scheduleAtFixedRate(runnable, 0 , 10, TimeUnit.MINUTES);
	}

	/**
	 * The observer bean is built for this config and the shared event handler registry, so the
	 * provider's events are handled there once it is added. The declared JTAPI exceptions reach
	 * the general catch in startTask.
	 */
	private void addObserverToProvider(ProviderConfig providerConfig, CiscoProvider ciscoProvider, Long pId) throws ResourceUnavailableException, MethodNotSupportedException {

		logger.debug("The provider url was never initialized provider id to be initialized = {}", pId);
		ProvInServiceEvInitializingObserver provInServiceEvInitializingObserver = (ProvInServiceEvInitializingObserver) beanFactory.getBean("provInServiceEvInitializingObserver",
				providerConfig, eventHandlerRegistry);
		logger.debug("provInServiceEvInitializingObserver = {}", provInServiceEvInitializingObserver);
		ciscoProvider.addObserver(provInServiceEvInitializingObserver);
	}

	/**
	 * Linear scan of the registry that skips null values and returns the key of the first provider
	 * whose name matches ignoring case, or -1L when none does.
	 */
	private Long alreadyIn(CiscoProvider ciscoProvider, Hashtable<Long, CiscoProvider> providerRegistry) {
		Iterator<Map.Entry<Long, CiscoProvider>> it = providerRegistry.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Long, CiscoProvider> entry = it.next();
			if(entry.getValue() != null && entry.getValue().getName().equalsIgnoreCase(ciscoProvider.getName())) {
				return entry.getKey();
			}
		}
		return -1L;
	}
	/**
	 * @param jtapiPeer the Cisco JtapiPeer
	 */
	public void setJtapiPeer(JtapiPeer jtapiPeer) {
		this.jtapiPeer = jtapiPeer;
	}
	/**
	 * @param providerRegistry the providerRegistry
	 */
	public void setProviderRegistry(Hashtable<Long, CiscoProvider> providerRegistry) {
		this.providerRegistry = providerRegistry;
	}
	/**
	 * @param scheduledExecutorService the scheduledExecutorService
	 */
	public void setScheduledExecutorService(
			ScheduledExecutorService scheduledExecutorService) {
		this.scheduledExecutorService = scheduledExecutorService;
	}

	public void setProviderConfigDao(ProviderConfigDao providerConfigDao) {
		this.providerConfigDao = providerConfigDao;
	}
}
