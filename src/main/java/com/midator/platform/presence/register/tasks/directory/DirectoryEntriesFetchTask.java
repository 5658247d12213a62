/*
 * Loads one telephony provider's directory from CUCM over AXL, one page at a time, and writes the
 * deduplicated entries with one bulk SQL insert per page. run reads the provider and its group
 * configs in separate transactions. It then requests pages until one comes back empty, records
 * phone-number-to-pkid pairs in the shared directoryMap, and stamps each group's sync progress in
 * Mongo after every page. Next it runs a presence fetch and a multi-directory loader per group,
 * waiting for each to finish. Finally it schedules recurring Exchange availability and web-socket
 * tasks for groups with Exchange configured.
 */
package com.midator.platform.presence.register.tasks.directory;

import com.midator.platform.acoserver.proxy.config.ConfigsProxy;
import com.midator.platform.acoserver.proxy.sync.SyncProxy;
import com.midator.platform.clients.axl.AxlClient;
import com.midator.platform.clients.axl.AxlClientException;
import com.midator.platform.log.HttpAppender;
import com.midator.platform.mongo.model.DirectorySource;
import com.midator.platform.mongo.model.Group;
import com.midator.platform.mongo.repository.DirectorySourceRepository;
import com.midator.platform.mongo.repository.GroupRepository;
import com.midator.platform.presence.service.PresenceFetchTask;
import com.midator.platform.services.axl_query.AxlQueryBuilder;
import com.midator.platform.services.axl_query.AxlQueryProcessor;
import com.midator.platform.services.axl_query.model.Device;
import com.midator.platform.services.axl_query.model.DirectoryEntry;
import com.midator.platform.services.axl_query.persistence.DirectoryEntryDao;
import com.midator.platform.services.common.security.EncryptionProxy;
import com.midator.platform.services.common.util.AcoToken;
import com.midator.platform.services.exchange.AutodiscoverService;
import com.midator.platform.services.exchange.OutlookProvider;
import com.midator.platform.services.exchange.entities.ExchangeGroups;
import com.midator.platform.services.exchange.exceptions.AutodiscoverException;
import com.midator.platform.services.exchange.exceptions.ServiceException;
import com.midator.platform.services.exchange.protocols.ExchangeProtocol;
import com.midator.platform.services.multi.directory.task.MultiDirectoryEntriesLoaderTask;
import com.midator.platform.services.telephony.model.GroupConfig;
import com.midator.platform.services.telephony.model.ProviderConfig;
import com.midator.platform.services.telephony.persistence.GroupConfigDao;
import com.midator.platform.services.telephony.persistence.ProviderConfigDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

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
 * Prototype scope gives each request a fresh instance, so the per-run values set by the
 * constructor are not shared between runs.
 */
@Component("directoryEntriesFetchTask")
@Scope("prototype")
public class DirectoryEntriesFetchTask implements Runnable {

    private final Logger logger = LoggerFactory.getLogger(DirectoryEntriesFetchTask.class);

    @Autowired
    private BeanFactory beanFactory;

    @Autowired
    private ExecutorService executorService;

    @Autowired
    private ExecutorService multiDirectoryExecutorService;

    /**
     * Shared registry keyed by provider id; if no client is registered for providerId, run only
     * loads the provider and groups and then returns.
     */
    @Autowired
    private Hashtable<Long, AxlClient> axlClientRegistry;

    @Autowired
    private AxlQueryBuilder axlQueryBuilder;

    @Autowired
    private AxlQueryProcessor axlQueryProcessor;

    @Autowired
    private PlatformTransactionManager transactionManager;
    /**
     * Built in afterPropertiesSet and reused by every transactional step in run, so run relies on
     * Spring having finished initialising the bean.
     */
    private TransactionTemplate transactionTemplate;

    private Long providerId;

    /**
     * Passed unchanged into the directory query builder for every page.
     */
    private String ePkid;

    private String action;

    /**
     * Number of rows requested per page, and also the step by which the query offset advances.
     */
    @Value("${aco.directory.cucm.page}")
    private int PAGESIZE;

    @Autowired
    private ProviderConfigDao providerConfigDao;

    @Autowired
    private SyncProxy syncProxy;

    @Autowired
    private EncryptionProxy encryptionProxy;

    @Autowired
    private DirectoryEntryDao directoryEntryDao;

    @Autowired
    private GroupConfigDao groupConfigDao;

    @Autowired
    private AcoToken acoServerToken;

    @Value("${aco.cucm.pull.initialDelay}")
    private long INITIAL_DELAY;

    @Value("${aco.cucm.pull.period}")
    private long PERIOD;

    /**
     * Shared device lookup handed to the row processor for every end-user row.
     */
    @Autowired
    private Hashtable<String, Device> deviceMap;

    /**
     * Shared map filled with keys of the form providerId-telephoneNumber mapped to the entry's
     * ePkid; provider 7 and number 2001 give the key "7-2001". Entries are only added here, never
     * removed.
     */
    @Autowired
    private Hashtable<String, String> directoryMap;

    @Autowired
    private GroupRepository groupRepository;

    @Autowired
    private DirectorySourceRepository directorySourceRepository;

    @Autowired
    private ScheduledExecutorService exchangeAvailabilityExecutorService;

    @Autowired
    private ScheduledExecutorService exchangeWebSocketExecutorService;

    @Autowired
    private ConfigsProxy configsProxy;

    /**
     * Method to construct after this bean properties has been set.
     */
    @PostConstruct
    public void afterPropertiesSet() {
        // One definition serves every callback in run: join an existing transaction or start one,
        // read-uncommitted isolation, writable.
        final DefaultTransactionDefinition transactionDefinition = new DefaultTransactionDefinition();
        transactionDefinition.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        transactionDefinition.setIsolationLevel(TransactionDefinition.ISOLATION_READ_UNCOMMITTED);
        transactionDefinition.setReadOnly(false);
        transactionTemplate = new TransactionTemplate(transactionManager, transactionDefinition);
    }

    /**
     * Only stores the run parameters; collaborators are injected afterwards and the transaction
     * template is created in afterPropertiesSet.
     */
    public DirectoryEntriesFetchTask(Long providerId, String ePkid, String action) {
        this.providerId = providerId;
        this.ePkid = ePkid;
        this.action = action;
    }

    @Override
    public void run() {
        logger.info("Fetching directory information from AXL. providerId = {}", providerId);
        // The provider is read in its own short transaction; a missing provider ends the run
        // before any AXL traffic or group lookup.
        final ProviderConfig realProvider = transactionTemplate.execute(new TransactionCallback<ProviderConfig>() {
            public ProviderConfig doInTransaction(TransactionStatus status) {
                final ProviderConfig providerConfig = providerConfigDao.findOne(providerId);
                return providerConfig;
            }
        });

        if (realProvider == null) {
            logger.info("Provider is null, nothing is done");
            return;
        }

        // Group configs are read once here and reused for the secondary directory loaders and for
        // the failure warnings. The per-page status update reads them again.
        final List<GroupConfig> listGroup = transactionTemplate.execute(new TransactionCallback<List<GroupConfig>>() {

            public List<GroupConfig> doInTransaction(final TransactionStatus status) {
                List<GroupConfig> lGroup = groupConfigDao.getByProviderId(realProvider.getId());
                return lGroup;
            }
            
        });

        // Every stored entry is given group id 0, whichever groups the provider has.
        final Long groupId = 0L;
        try {
            AxlClient axlClient = axlClientRegistry.get(providerId);
            if (axlClient != null) {
                logger.debug("Fetching enduser information. providerId = {}", providerId);
                //get the end users and proccess them
                StringBuilder sqlStringBuilder;
                // Declared outside the loop because the loop condition reads the last page's rows.
                NodeList rowNodeList = null;
                int offset = 0;
                int pageSize = PAGESIZE;
                // Spans all pages, so an ePkid seen on an earlier page is skipped on later pages;
                // the first occurrence wins.
                HashMap<String, String> pkidToExcludeMap = new HashMap<String, String>();

                logger.warn("START DIRECTORY PROCESS - Milliseconds : {}", System.currentTimeMillis());

                // Always sends at least one request. It stops after a page returns null or zero
                // rows, so the final request is the empty page that ends paging.
                do {
                    try {
                        // A new builder per page, so each page produces its own insert statement
                        // and a failed page leaves no partial SQL behind.
                        sqlStringBuilder = new StringBuilder();
                        // Offsets advance by the page size: with a size of 500 the requests use
                        // offsets 0, 500, 1000 and so on.
                        String endusersAndExtMobilityAndDnsQuery = axlQueryBuilder.buildDirectoryEntriesQuery(offset, pageSize, ePkid);
                        logger.warn("START REQUEST END USER TO CUCM - Milliseconds : {}", System.currentTimeMillis());
                        Document endusersResponse = axlClient.executeSqlQuery(endusersAndExtMobilityAndDnsQuery);
                        logger.warn("END REQUEST END USER TO CUCM - Milliseconds : {}", System.currentTimeMillis());
                        rowNodeList = axlQueryProcessor.getEndUserResponse(endusersResponse);
                        logger.debug("Processing Page for Provider id: {}", providerId);
                        if (rowNodeList != null)
                            logger.debug("Number of rows return by CUCM server: " + rowNodeList.getLength());
                        else
                            logger.debug("Number of rows return by CUCM server: 0 because of null");
                        // Collects a text for each row that threw while being processed. These are
                        // reported together once the page is done.
                        final List<String> entryWithError = new ArrayList<String>();
                        for (int i = 0; i < rowNodeList.getLength(); i++) {
                            logger.debug("End User Node = {}", rowNodeList.item(i));

                            DirectoryEntry directoryEntryToStore = null;
                            try {
                                // Returns null when no ePkid can be established for the row; such
                                // rows are skipped and not reported as errors.
                                directoryEntryToStore = axlQueryProcessor.processEndUserResponse(rowNodeList.item(i), deviceMap, providerId);
                                if(directoryEntryToStore == null) {
                                    logger.debug("There is nothing to do, epkid cannot be established");
                                    // A stored last row reaches prepareBulkInsertSql with
                                    // isFinalDirectory true. When the last row is skipped instead,
                                    // the builder's final character is trimmed here. The duplicate
                                    // and error branches do the same.
                                    if (i == rowNodeList.getLength() - 1 && sqlStringBuilder.length() > 0)
                                        sqlStringBuilder.deleteCharAt(sqlStringBuilder.length() - 1);
                                }else {
                                    logger.info("Directory Entry to store: " + directoryEntryToStore);
                                    String possibleEpKidString = directoryEntryToStore.getePkid();
                                    final boolean isFinalDirectory = (i == rowNodeList.getLength() - 1);
                                    // Duplicate ePkids are not stored again. When the duplicate is
                                    // the page's last row, the builder is trimmed just as for a
                                    // skipped last row.
                                    if (!pkidToExcludeMap.containsKey(possibleEpKidString)) {
                                        pkidToExcludeMap.put(possibleEpKidString, possibleEpKidString);
                                        directoryEntryToStore.setProviderId(providerId);
                                        directoryEntryToStore.setGroupId(groupId);
                                        // Registered even if the page insert later fails, since
                                        // the map is updated before the SQL runs.
                                        directoryMap.put(providerId+"-"+directoryEntryToStore.getTelephoneNumber(), directoryEntryToStore.getePkid());
                                        // prepareBulkInsertSql returns the builder to keep
                                        // appending to, so the local reference is replaced with
                                        // its result.
                                        sqlStringBuilder = directoryEntryDao.prepareBulkInsertSql(directoryEntryToStore, isFinalDirectory, sqlStringBuilder);
                                    } else if (isFinalDirectory && sqlStringBuilder.length() > 0) {
                                        sqlStringBuilder.deleteCharAt(sqlStringBuilder.length() - 1);
                                    }
                                }
                            } catch (XPathExpressionException e) {
                                if (i == rowNodeList.getLength() - 1 && sqlStringBuilder.length() > 0)
                                    sqlStringBuilder.deleteCharAt(sqlStringBuilder.length() - 1);
                                // directoryEntryToStore is still null when the processor itself
                                // threw, so the recorded text reads "null[message]".
                                entryWithError.add(""+directoryEntryToStore+"["+e.getMessage()+"]");
                                logger.error(" Error parsing xml, end user cannot be added: directoryEntryToStore = {}"+e, directoryEntryToStore != null ? directoryEntryToStore.toString() : "null");
                            } catch (Exception e) {
                                if (i == rowNodeList.getLength() - 1 && sqlStringBuilder.length() > 0)
                                    sqlStringBuilder.deleteCharAt(sqlStringBuilder.length() - 1);
                                entryWithError.add(""+directoryEntryToStore+"["+e.getMessage()+"]");
                                Object[] paramArray = {directoryEntryToStore, e.getMessage(), e.getCause()};
                                logger.error(" Error processing Directory entry = {} , error = {}, cause = {}", paramArray);
                            }


                        }
                        // One critical report per page, carrying the joined error texts, their
                        // count and the page offset.
                        if (entryWithError != null && entryWithError.size() > 0) {
                            Object[] paramArray = {String.join(", ", entryWithError), entryWithError.size(), offset};
                            logger.error(HttpAppender.HTTP_CRITICAL, "Error Device entry from AXL, devices = {}, count = {}, page = {} ", paramArray);
                        }
                        //just call to the method insert if there are registers
                        if(sqlStringBuilder.length() > 0) {
                            final String sqlfinal = sqlStringBuilder.toString();
                            logger.info("Page with offset {}, size {} processed with sql query = {}", offset, pageSize, sqlfinal);
                            // Each page's insert commits in its own transaction, so earlier pages
                            // stay stored if a later page fails.
                            transactionTemplate.execute(new TransactionCallbackWithoutResult() {
                                @Override
                                protected void doInTransactionWithoutResult(TransactionStatus transactionStatus) {
                                    directoryEntryDao.insert(sqlfinal);
                                }
                            });
                        }
                    } catch (AxlClientException e) {
                        // Only AXL client failures leave the page loop, reaching the outer handler
                        // that marks the provider as failed. Any other page error is logged and
                        // paging goes on.
                        logger.error(" AXL Client Error {}", e);
                        throw e;
                    } catch (Exception e) {
                        logger.error(" Error processing Directory Page entry: " + e);
                        Object[] paramArray = {providerId, offset, pageSize, e.getMessage(), e.getCause()};
                        logger.error(HttpAppender.HTTP_CRITICAL, "Exception caught fetching information from AXL. ProviderId = {}, Offset = {}, Page size = {}, error = {}, cause = {}", paramArray);

                    }

                    // The offset advances even when the page failed, so a failed page is not
                    // requested again.
                    offset += pageSize;
                    // One second delay between page requests to CUCM
                    TimeUnit.SECONDS.sleep(1);

                    // Built from the offset, so it counts rows requested, not rows stored: after
                    // the second page of size 500 it reads "1000 CUCM directory entries
                    // Processed".
                    String numberOfDevicesProcessed = Integer.toString(offset);
                    transactionTemplate.execute(new TransactionCallback<Void>() {

                        public Void doInTransaction(final TransactionStatus status) {
                            List<GroupConfig> groups = groupConfigDao.getByProviderId(realProvider.getId());
                            for(GroupConfig group: groups) {
                                // The Mongo group is looked up by the config's external group id.
                                // Its status text and last-sync time are overwritten after every
                                // page.
                                Group groupInMongo = groupRepository.findOne(group.getExternalGroupId());
                                groupInMongo.setSyncStatus(numberOfDevicesProcessed + " CUCM directory entries Processed");
                                groupInMongo.setLastSync(new DateTime());
                                groupRepository.update(groupInMongo);
                            }
                            return null;
                    }});

                } while (rowNodeList != null && rowNodeList.getLength() > 0);
                // Emptied only after paging ends; it does not outlive this run.
                pkidToExcludeMap.clear();
                logger.warn("END DIRECTORY PROCESS - Milliseconds : {}", System.currentTimeMillis());

                logger.debug("Finishing Directory loading for provider {}", realProvider.getId());
                try {
                    //Once the directory is loaded, the presence shall be requested
                    final PresenceFetchTask presenceFetchTask = (PresenceFetchTask) beanFactory.getBean("presenceFetchTask", new Object[]{realProvider.getId()});
                    final Future<?> future = executorService.submit(presenceFetchTask);
                    future.get();
                } catch (Throwable e) {
                    logger.error(" executorService submit PresenceFetchTask, providerId = {}, error = {}, cause = {}",
                            new Object[]{realProvider.getId(), e.getMessage(), e.getCause()});
                }
                // Reached only when an AXL client exists for the provider and paging finished
                // without an AXL client failure.
                processSecondaryDirectory(realProvider, listGroup);
            }
        } catch (Exception e) {
            // Every group gets a warning sync status asking for another sync. The provider is then
            // saved with initialized set to -1.
            logger.error(" Exception caught fetching information from AXL: " + e);
            for(GroupConfig g: listGroup) {
                syncProxy.sendSyncStatus(g.getExternalGroupId(), acoServerToken.getAcoServerToken(), "WARN: processing some entries went wrong. Please trigger sync again");
            }
            transactionTemplate.execute(new TransactionCallbackWithoutResult() {
                @Override
                protected void doInTransactionWithoutResult(TransactionStatus status) {
                    // Updates the provider object loaded at the start of run and writes it back
                    // inside a new transaction.
                    realProvider.setInitialized(-1);
                    providerConfigDao.update(realProvider);
                }
            });
        }
    }

    /**
     * Both config flags are fetched once and passed to every loader task. Tasks run one group at a
     * time because each future is awaited. A failing group is logged and the next one still runs.
     * Its external id is collected before its task starts, so Exchange scheduling covers every
     * group whether or not its loader succeeded.
     */
    private void processSecondaryDirectory(ProviderConfig provider, List<GroupConfig> groupConfigList) {
        logger.debug("This is not CUCM directory, new thread is called, provider id: {}", provider.getId());
        List<String> externalGroupIds = new ArrayList<String>();
        logger.debug("CUCM directory loaded, provider id: {}", provider.getId());
        boolean isMultiDirectory;
        boolean isHL7Enabled;
        isMultiDirectory = configsProxy.isMultidirectoryEnabled(acoServerToken.getAcoServerToken());
        isHL7Enabled = configsProxy.isHL7Enabled(acoServerToken.getAcoServerToken());
        for (GroupConfig groupConfig : groupConfigList) {
            externalGroupIds.add(groupConfig.getExternalGroupId());
            try {
                MultiDirectoryEntriesLoaderTask multiDirectoryEntriesLoaderTask = (MultiDirectoryEntriesLoaderTask) beanFactory.getBean("multiDirectoryEntriesLoaderTask", new Object[]{provider, groupConfig, isMultiDirectory, isHL7Enabled});
                logger.debug("Directory entries loader task with provider {}", provider.getId());
                Future<?> future = multiDirectoryExecutorService.submit(multiDirectoryEntriesLoaderTask);
                future.get();
            } catch (Throwable e) {
                Object[] paramArray = {providerId, e.getMessage(), e.getCause(), e};
                logger.error(" Error processing Secondary Directory for provider = {}, {}, {}, {} ", paramArray);
            }
        }
        setAvailabilityForProvider(externalGroupIds, provider.getId(), isMultiDirectory);
    }
        
    /**
     * Does nothing when no group has Exchange configured. Otherwise the availability interval
     * comes from the first Exchange group only and is at least 10 minutes: 5 becomes 10, 15 stays
     * 15. Both tasks start at once; the web-socket task repeats every 5 minutes. Each run that
     * reaches this point schedules another pair of recurring tasks.
     */
    private void setAvailabilityForProvider(List<String> externalGroupIds, Long provideId, boolean isMultiDirectory) {
        List<ExchangeGroups> exchangeGroupList = getExchangeGroups(externalGroupIds, provideId, isMultiDirectory);
        if (exchangeGroupList != null && exchangeGroupList.size() > 0) {
            int min = exchangeGroupList.get(0).getExchangeFrequency();
            min = min < 10 ? 10 : min;
            final Runnable runnable = (Runnable) beanFactory.getBean("ewsAvailabilityCacheTask", new Object[]{exchangeGroupList});
            exchangeAvailabilityExecutorService.scheduleAtFixedRate(runnable, 0, min, TimeUnit.MINUTES);
            final Runnable webSocketRunnable = (Runnable) beanFactory.getBean("ewsWebSocketTask", new Object[]{exchangeGroupList});
            exchangeWebSocketExecutorService.scheduleAtFixedRate(webSocketRunnable, 0, 5, TimeUnit.MINUTES);
        }
    }

    /**
     * Returns null when no external ids are given, and otherwise a possibly empty list. If the
     * group lookup throws, the error is logged and the empty list created just before it is
     * iterated instead. Exchange-enabled groups are configured and merged wherever their
     * ExchangeGroups compare equal, so one entry gathers the ids of every matching group.
     */
    private List<ExchangeGroups> getExchangeGroups(List<String> externalGroupIds, Long provideId, boolean isMultiDirectory) {
        List<ExchangeGroups> exchangeGroupList = null;
        List<Group> groupList = null;
        if (externalGroupIds != null && externalGroupIds.size() > 0) {
            groupList = new ArrayList<Group>();
            exchangeGroupList = new ArrayList<ExchangeGroups>();
            try {
                groupList = groupRepository.findByListExternalGroupId(externalGroupIds);
            } catch (Exception e) {
                logger.error(" There was an error getting group to get availability = {}, error = {}, cause = {}", e.getMessage(), e.getCause());
            }
            for (Group g : groupList) {
                if(g.isExchangeServerConfigurated()) {
                    ExchangeGroups eg = configure(new ExchangeGroups(g));
                    // The provider id is set before the indexOf lookup, so it is already present
                    // when entries are compared for merging.
                    eg.setProvideId(provideId);
                    int i = exchangeGroupList.indexOf(eg);
                    if (i == -1) {
                        exchangeGroupList.add(eg);
                        exchangeGroupList.get(exchangeGroupList.size() - 1).addExternalIdGroup(g.getId());
                    } else {
                        exchangeGroupList.get(i).addExternalIdGroup(g.getId());
                    }
                }
            }
            // A second pass attaches directory sources per group id to each entry that has an
            // Exchange URL, re-reading that entry's member groups from the repository.
            for (ExchangeGroups exchangeGroups : exchangeGroupList) {
                if (exchangeGroups.getExchangeURL() != null) {
                    HashMap<String, List<DirectorySource>> hashDirectorySource = new HashMap<String, List<DirectorySource>>();
                    List<Group> lstGrp = groupRepository.findByListExternalGroupId(exchangeGroups.getGroups());
                    // In multi-directory mode only sources whose type is "CUCM" are kept, and a
                    // group with a source list is mapped even when the filtered list is empty.
                    // Otherwise a group's single source id is used, and a group whose source is
                    // not found is left out.
                    if (isMultiDirectory) {
                        for (Group g : lstGrp) {
                            if (g.getListDirectorySourceId() != null) {
                                List<DirectorySource> directorySourceList = directorySourceRepository.findAllByIds(g.getListDirectorySourceId());
                                List<DirectorySource> cucmDirectorySourceList = new ArrayList<DirectorySource>();
                                for (DirectorySource ds : directorySourceList) {
                                    if (ds.getDirectorySourceType().equals("CUCM")) {
                                        cucmDirectorySourceList.add(ds);
                                    }
                                }
                                hashDirectorySource.put(g.getId(), cucmDirectorySourceList);
                            }
                        }
                    } else {
                        for (Group g : lstGrp) {
                            if (g.getDirectorySourceId() != null) {
                                List<DirectorySource> directorySourceList = new ArrayList<DirectorySource>();
                                DirectorySource singleDirectorySource = directorySourceRepository.findOne(g.getDirectorySourceId());
                                if (singleDirectorySource != null) {
                                    directorySourceList.add(singleDirectorySource);
                                    hashDirectorySource.put(g.getId(), directorySourceList);
                                }
                            }
                        }
                    }
                    // Replaces any directory-source map the entry held before.
                    exchangeGroups.setHashMultiDirectory(hashDirectorySource);
                }
            }
        }
        return exchangeGroupList;
    }

    /**
     * Acts only when URL, user id and password are all non-null and non-empty; otherwise the
     * object is returned unchanged. The stored password is replaced by its decrypted form.
     */
    private ExchangeGroups configure(ExchangeGroups exchangeGroups) {
        if(exchangeGroups != null && exchangeGroups.getExchangeURL() != null && !exchangeGroups.getExchangeURL().equals("")
                && exchangeGroups.getExchangeUserID() != null && !exchangeGroups.getExchangeUserID().equals("")
                && exchangeGroups.getExchangePassword() != null && !exchangeGroups.getExchangePassword().equals("")) {
            exchangeGroups.setExchangePassword(encryptionProxy.decrypt(exchangeGroups.getExchangePassword()));

            // For an autodiscover URL, autodiscovery resolves the web service URL and server
            // version. On failure the error text is stored on the object and the URL stays the
            // autodiscover address.
            if (exchangeGroups.getExchangeURL().contains("autodiscover.xml")) {
                AutodiscoverService autodiscoverService = new AutodiscoverService(exchangeGroups.getExchangeURL(),
                        exchangeGroups.getExchangeUserID(), exchangeGroups.getExchangePassword());
                OutlookProvider outlookProvider = null;

                try {
                    outlookProvider = autodiscoverService.autodiscoverOutlookProvider(exchangeGroups.getExchangeUserID());
                } catch (ServiceException e) {
                    logger.error("ServiceException:" + e.getMessage() + " " + e.getCause() + " " + e.getResponseCode() + " " + e.getXmlMessage());
                    exchangeGroups.setExchangeError("ServiceException:" + e.getMessage() + " " + e.getCause() + " " + e.getResponseCode() + " " + e.getXmlMessage());
                } catch (AutodiscoverException e) {
                    logger.error("AutodiscoverException:" + e.getMessage() + " " + e.getCause() + " " + e.getCode() + " " + e.getDebugData());
                    exchangeGroups.setExchangeError("AutodiscoverException:" + e.getMessage() + " " + e.getCause() + " " + e.getCode() + " " + e.getDebugData());
                }
                try {
                    // Each link in the chain is checked, so a partial autodiscover answer leaves
                    // URL and version as they were. Any error reading the answer is only logged.
                    if(outlookProvider != null && outlookProvider.getAccount() != null) {
                        ExchangeProtocol exchangeProtocol = outlookProvider.getAccount().getExchangeProtocol();
                        if(exchangeProtocol != null) {
                            exchangeGroups.setExchangeURL( exchangeProtocol.getExchangeWebServiceUrl());
                            exchangeGroups.setExchangeVersion( exchangeProtocol.getServerVersion());
                        }
                    }
                }catch(Exception e) {
                    logger.error("ERROR reading outlookProvider:" + e.getMessage() + " " + e.getCause());
                }

                String[] domain = exchangeGroups.getExchangeUserID().split("@");
                if(domain.length > 1) {
                    exchangeGroups.setExchangeDomain(domain[1]);
                }
            }
        }
        return exchangeGroups;
    }
}
