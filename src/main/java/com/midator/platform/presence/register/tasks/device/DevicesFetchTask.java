/*
 * Pulls one provider's device rows from an AXL SQL query page by page, turns each row into a
 * Device, bulk-inserts each page, and writes progress onto the provider's group records after
 * every page. Once paging ends it publishes the collected devices to a shared registry, marks the
 * groups as finished, and submits follow-on directory-entry and 911 registration tasks to the
 * executor. The bean is created with constructor arguments through the bean factory, and
 * afterPropertiesSet must build the transaction template before run is called. Any exception
 * escaping the paging marks every group FAILED_PROCESSING_DEVICE.
 */
package com.midator.platform.presence.register.tasks.device;

import com.midator.platform.acoserver.proxy.sync.SyncProxy;
import com.midator.platform.clients.axl.AxlClient;
import com.midator.platform.clients.axl.AxlClientException;
import com.midator.platform.log.HttpAppender;
import com.midator.platform.mongo.model.Group;
import com.midator.platform.mongo.repository.ConfigurationRepository;
import com.midator.platform.mongo.repository.GroupRepository;
import com.midator.platform.presence.register.tasks.directory.DirectoryEntriesFetchTask;
import com.midator.platform.services.axl_query.AxlQueryBuilder;
import com.midator.platform.services.axl_query.AxlQueryProcessor;
import com.midator.platform.services.axl_query.model.Device;
import com.midator.platform.services.axl_query.persistence.DeviceDao;
import com.midator.platform.services.common.util.AcoToken;
import com.midator.platform.services.telephony.jtapi.tasks.Emergency911RegistrationTask;
import com.midator.platform.services.telephony.model.GroupConfig;
import com.midator.platform.services.telephony.model.ProviderConfig;
import com.midator.platform.services.telephony.persistence.GroupConfigDao;
import com.midator.platform.services.telephony.persistence.ProviderConfigDao;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.annotation.PostConstruct;
import javax.xml.xpath.XPathExpressionException;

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
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Prototype scope gives every getBean call a fresh instance, so the per-run provider and pkid
 * fields are never shared between runs.
 */
@Component("devicesFetchTask")
@Scope(value="prototype")
public class DevicesFetchTask implements Runnable {
	private final Logger logger = LoggerFactory.getLogger(DevicesFetchTask.class);
	
	@Autowired
	private PlatformTransactionManager transactionManager;
	/**
	 * Null until afterPropertiesSet runs; every database step in run goes through it.
	 */
	private TransactionTemplate transactionTemplate;
	private Long providerId;
	private String devicePkid;
	private String ePkid;
	private String action;
	@Autowired
	private ProviderConfigDao providerConfigDao;
	@Autowired
	private GroupConfigDao groupConfigDao;
	@Autowired
	private Hashtable<Long, AxlClient> axlClientRegistry;
	@Autowired
	private Hashtable<Long, Hashtable<String, Device>> presenceListenerAdderRegistry;
	@Autowired
	private AxlQueryProcessor axlQueryProcessor;
	@Autowired
	private AxlQueryBuilder axlQueryBuilder;
	/**
	 * Rows requested per AXL query; also the step by which the offset advances.
	 */
	@Value("${aco.directory.cucm.page}")
	private int PAGESIZE;
	@Autowired
	private DeviceDao deviceDao;
	@Autowired
	private BeanFactory beanFactory;
	@Autowired
	private ExecutorService executorService;
	@Autowired
	private SyncProxy syncProxy;
	@Autowired
	private AcoToken acoServerToken;
	@Autowired
	private Hashtable<String, Device> deviceMap;
	@Autowired
	private ConfigurationRepository configurationRepository;
	@Autowired
	private GroupRepository groupRepository;

	/**
	 * run is not itself transactional, so each execute call below opens and commits its own
	 * REQUIRED transaction, and DAO calls that require an existing transaction get it from these
	 * templates.
	 */
	@PostConstruct
	public void afterPropertiesSet() {
		DefaultTransactionDefinition transactionDefinition = new DefaultTransactionDefinition();
		transactionDefinition.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
		transactionDefinition.setIsolationLevel(TransactionDefinition.ISOLATION_READ_UNCOMMITTED);
		transactionDefinition.setReadOnly(false);
		transactionTemplate = new TransactionTemplate(transactionManager, transactionDefinition);
	}

	/**
	 * Called by the bean factory with the arguments passed to getBean; injected fields are still
	 * null at this point.
	 */
	public DevicesFetchTask(Long providerId, String ePkid, String devicePkid, String action) {
		this.providerId = providerId;
		this.devicePkid = devicePkid;
		this.ePkid = ePkid;
		this.action = action;
	}

	@Override
	public void run() {
		// realProvider is dereferenced later without a null check, and that happens outside the
		// try, so providerId must resolve to a stored config.
		final ProviderConfig realProvider = transactionTemplate.execute(new TransactionCallback<ProviderConfig>() {
			@Override
			public ProviderConfig doInTransaction(TransactionStatus status) {
				ProviderConfig providerConfig = providerConfigDao.findOne(providerId);
				return providerConfig;
			}
		});
		final List<GroupConfig> listGroup = transactionTemplate.execute(new TransactionCallback<List<GroupConfig>>() {
			@Override
			public List<GroupConfig> doInTransaction(TransactionStatus status) {
				List<GroupConfig> lGroup = groupConfigDao.getByProviderId(realProvider.getId());
				return lGroup;
			}
		});
		try {
			// Without a registered AXL client for this provider, run ends here without touching
			// any group status.
			AxlClient axlClient = axlClientRegistry.get(providerId);

			if (axlClient != null) {
				logger.debug("Fetching all devices for this provider: {}", providerId);
				NodeList rowNodeList = null;
				NodeList rowNodeListTemp = null;
				// With 1200 rows and pageSize 500, the queries run at offsets 0, 500, 1000 and
				// 1500, and the last one returns no rows and ends the loop.
				int offset = 0;
				int pageSize = PAGESIZE;

				// Keyed by devicePkid, so a later row with the same pkid replaces the earlier one;
				// it is published to the registry only after all pages succeed.
				Hashtable<String, Device> deviceAdderTable = new Hashtable<String, Device>();
				logger.warn("START DEVICE PROCESS - Milliseconds : {}", System.currentTimeMillis());
				do {

					// A fresh builder for each page, so each page produces at most one bulk
					// insert.
					StringBuilder sqlStringBuilder = new StringBuilder();
					String extMobDNsUnionHardDNsQuery = axlQueryBuilder.buildExtMobDNsUnionHardDNsQuery(offset,
							pageSize, ePkid, devicePkid);
					try {
						Document extMobDNsUnionHardDNsQueryResponse = axlClient.executeSqlQuery(extMobDNsUnionHardDNsQuery);
						rowNodeList = axlQueryProcessor.getExtMobDNsUnionHardDNsQueryResponse(extMobDNsUnionHardDNsQueryResponse);

						List<String> deviceWithError = new ArrayList<String>();
						// Parsing the row stays outside the inner try, so only the steps after it
						// fail per device; a parsing exception ends the whole run through the
						// outer catch.
						for (int i = 0; i < rowNodeList.getLength(); i++) {
							Device device = axlQueryProcessor.processExtMobDNsUnionHardDNsQueryResponse(rowNodeList.item(i));
							try {
								device.setProvider(providerId);
								logger.debug("Adding device to db {}", (device));
								deviceAdderTable.put(device.getDevicePkid(), device);
								// The key joins providerId and ePkid, e.g. 7 and "E1" give "7-E1";
								// the first device stored under a key is kept and later ones are
								// skipped.
								if (deviceMap.get(providerId+"-"+device.getePkid()) == null) {
									deviceMap.put(providerId+"-"+device.getePkid(), device);
								}

								// Tells prepareBulkInsertSql which row is the page's last so it
								// can finish the statement.
								boolean isFinalDevice = (i == rowNodeList.getLength() -1);
								deviceDao.prepareBulkInsertSql(device, isFinalDevice, sqlStringBuilder);
							}
							catch (Exception e) {
								deviceWithError.add("[" + device.getName() + ":" + e.getMessage() + "]");
								Object[] paramArray = {device.getName(), e.getMessage(), e.getCause()};
								logger.error(" Error processing Device entry fetching information from AXL, device = {}, error = {}, cause = {}  ", paramArray);
							}
						}
						
						// The list is never null; failures are reported once per page with the
						// HTTP_CRITICAL marker, and the page is identified by its starting offset.
						if (deviceWithError != null && deviceWithError.size() > 0) {
							Object[] paramArray = {String.join(", ", deviceWithError), deviceWithError.size(), offset};
							logger.error(HttpAppender.HTTP_CRITICAL, " Error Device entry from AXL, devices = {}, count = {}, page = {} ", paramArray);
						}
						
						// Skips the insert when no device was appended, as on the final empty
						// page.
						if (sqlStringBuilder.length() > 0) {
							final String sqlfinal = sqlStringBuilder.toString();
							transactionTemplate.execute(new TransactionCallbackWithoutResult() {
								public void doInTransactionWithoutResult(TransactionStatus transactionStatus) {
									deviceDao.insert(sqlfinal);
								}
							});
						}

					} catch (AxlClientException e) {
						logger.error(" AXL Client Error for provider {}  {}", providerId, e);
						// Rethrown so the outer catch can mark the groups as failed instead of
						// paging on.
						throw e;
					} catch (XPathExpressionException e) {
						logger.error(" XPATH ERROR processing result for provider {}  from axl {} ", providerId, e);
						throw e;
					}

					// increase offset for next page
					offset += pageSize;
					// The figure reported is the next offset, not the number of rows actually
					// returned.
					final String numberOfDevicesProcessed = Integer.toString(offset);
					// Each page's progress is written in its own transaction, so it stays
					// committed even if a later page fails; a missing group record would throw
					// here.
					transactionTemplate.execute(new TransactionCallback<Void>() {
						@Override
						public Void doInTransaction(TransactionStatus transactionStatus) {
							List<GroupConfig> groups = groupConfigDao.getByProviderId(realProvider.getId());
							
							for (GroupConfig group: groups) {
								Group groupInMongo = groupRepository.findOne(group.getExternalGroupId());
								groupInMongo.setSyncStatus(numberOfDevicesProcessed + " devices Processed");
								groupInMongo.setLastSync(new DateTime());
								groupRepository.update(groupInMongo);
							}
							
							return null;
						}
					});
				} while (rowNodeList != null && rowNodeList.getLength() > 0);
				
				logger.warn("END DEVICE PROCESS- Milliseconds : {}", System.currentTimeMillis());

				// add all devices to adder memory hashtable for this provider
				presenceListenerAdderRegistry.put(providerId, deviceAdderTable);

				// Written after paging so the groups show completion before the follow-on tasks
				// start.
				transactionTemplate.execute(new TransactionCallback<Void>() {
					@Override
					public Void doInTransaction(TransactionStatus transactionStatus) {
						List<GroupConfig> groups = groupConfigDao.getByProviderId(realProvider.getId());
						
						for (GroupConfig group: groups) {
							Group groupInMongo = groupRepository.findOne(group.getExternalGroupId());
							groupInMongo.setSyncStatus("DEVICE_PROCESS_ENDED");
							groupInMongo.setLastSync(new DateTime());
							groupRepository.update(groupInMongo);
						}
						
						return null;
					}
				});

				// send signal to start directory entries creation
				try {
					// Each follow-on task is created and submitted in its own try, so a failure
					// with one is only logged and does not stop the other.
					DirectoryEntriesFetchTask deft = (DirectoryEntriesFetchTask) beanFactory.getBean("directoryEntriesFetchTask",
							new Object[]{providerId, ePkid, action});
					executorService.submit(deft);
				} catch (Exception e) {
					Object[] paramArray = {providerId, devicePkid, e.getMessage(), e.getCause()};
					logger.error(" An error happened sending signal to directory entries creation. provider = {}, devicePkid = {}, msg = {}, cause = {}", paramArray);
				}
				
				try {
					// Created through the bean factory with providerId as its only constructor
					// argument and run on the shared executor.
					Emergency911RegistrationTask emergencyTask = (Emergency911RegistrationTask) beanFactory.getBean("emergency911RegistrationTask",
							new Object[]{providerId});
					executorService.submit(emergencyTask);
				} catch (Exception e) {
					Object[] paramArray = {providerId, devicePkid, e.getMessage(), e.getCause()};
					logger.error(" An error happened sending signal to directory entries creation. provider = {}, devicePkid = {}, msg = {}, cause = {}", paramArray);
				}			
				
			}
		}catch(Exception e) {
			// An exception thrown inside this status update is not caught and propagates out of
			// run.
			logger.debug("Test: " + e.getMessage());
			transactionTemplate.execute(new TransactionCallback<Void>() {
				@Override
				public Void doInTransaction(TransactionStatus transactionStatus) {
					List<GroupConfig> groups = groupConfigDao.getByProviderId(realProvider.getId());
					
					for (GroupConfig group: groups) {
						Group groupInMongo = groupRepository.findOne(group.getExternalGroupId());
						groupInMongo.setSyncStatus("FAILED_PROCESSING_DEVICE");
						groupInMongo.setLastSync(new DateTime());
						groupRepository.update(groupInMongo);
					}
					
					return null;
				}
			});
		}
	}
}
