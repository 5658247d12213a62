/*
 * Loads external directory entries for every group of one telephony provider into the platform
 * database, then schedules Exchange availability and WebSocket refresh tasks for those groups. run
 * reads the provider's groups in a transaction. For each group, processGroup fetches the group's
 * directory-source settings, pulls entries from CSV, LDAP, MySQL, MSSQL or UDS, links each entry
 * to a device key from the shared directoryMap, and bulk-inserts the entries in batches. Sync
 * status is written to the Mongo group documents, and the initialized flag goes to every provider
 * config sharing the provider's AXL URL. All database work goes through one TransactionTemplate
 * built after injection, so it must exist before run.
 */
package com.midator.platform.presence.register.tasks.directory;

import com.midator.platform.acoserver.proxy.config.ConfigsProxy;
import com.midator.platform.acoserver.proxy.directoryEntry.DirectoryEntriesProxy;
import com.midator.platform.acoserver.proxy.sync.SyncProxy;
import com.midator.platform.log.HttpAppender;
import com.midator.platform.mongo.model.Group;
import com.midator.platform.mongo.repository.GroupRepository;
import com.midator.platform.services.axl_query.model.DirectoryEntry;
import com.midator.platform.services.axl_query.persistence.DeviceDao;
import com.midator.platform.services.axl_query.persistence.DirectoryEntryDao;
import com.midator.platform.services.common.util.AcoToken;
import com.midator.platform.services.common.util.EncryptUtil;
import com.midator.platform.services.exchange.AutodiscoverService;
import com.midator.platform.services.exchange.OutlookProvider;
import com.midator.platform.services.exchange.entities.ExchangeGroups;
import com.midator.platform.services.exchange.exceptions.AutodiscoverException;
import com.midator.platform.services.exchange.exceptions.ServiceException;
import com.midator.platform.services.exchange.protocols.ExchangeProtocol;
import com.midator.platform.services.telephony.model.GroupConfig;
import com.midator.platform.services.telephony.model.ProviderConfig;
import com.midator.platform.services.telephony.persistence.GroupConfigDao;
import com.midator.platform.services.telephony.persistence.ProviderConfigDao;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Directory Entries Loader Task
 * this class will init and load the directories, calling the DirectoryEntriesProxy.
 */
@Component("acoDirectoryEntriesLoaderTask")
@Scope("prototype")
public class AcoDirectoryEntriesLoaderTask implements Runnable {

    private final Logger logger = LoggerFactory.getLogger(AcoDirectoryEntriesLoaderTask .class);

    /**
     * Provider whose groups are loaded; only the two-argument constructor sets it, and run,
     * processGroup and setInitializedProvider all require it.
     */
    private ProviderConfig providerConfig;

    private DirectoryEntriesProxy directoryEntriesProxy;

    @Autowired
    private DirectoryEntryDao directoryEntryDao;

    @Autowired
    private ConfigsProxy configsProxy;

    @Autowired
    private AcoToken acoServerToken;

    @Autowired
    private ProviderConfigDao providerConfigDao;

    @Autowired
    private PlatformTransactionManager transactionManager;

    @Autowired
    private DeviceDao deviceDao;

    @Autowired
    private SyncProxy syncProxy;

    /**
     * Shared lookup from "providerId-telephoneNumber" to a device key, e.g. key "7-1001" for
     * provider 7 and number 1001; this class only reads it.
     */
    @Autowired
    private Hashtable<String, String> directoryMap;

    @Autowired
    private GroupConfigDao groupConfigDao;

    @Autowired
    private GroupRepository groupRepository;

    @Autowired
    private BeanFactory beanFactory;

    /**
     * Separate schedulers for the availability-cache and WebSocket tasks; tasks scheduled here
     * keep repeating at a fixed rate, and nothing in this class cancels them.
     */
    @Autowired
    private ScheduledExecutorService exchangeAvailabilityExecutorService;

    @Autowired
    private ScheduledExecutorService exchangeWebSocketExecutorService;


    private TransactionTemplate transactionTemplate;

    /**
     * Gives each prototype instance its own provider and directory proxy when the bean is created
     * with explicit arguments.
     */
    public AcoDirectoryEntriesLoaderTask(ProviderConfig providerConfig, DirectoryEntriesProxy directoryEntriesProxy) {
        this.providerConfig = providerConfig;
        this.directoryEntriesProxy = directoryEntriesProxy;
    }

    public AcoDirectoryEntriesLoaderTask() {

    }

    /**
     * Runs after field injection, since transactionManager is still null in the constructor. Every
     * callback in this class runs with REQUIRED propagation, so it joins a caller's transaction if
     * one exists, reads uncommitted data, and is not read-only.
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
     * Groups are processed one after another on the calling thread. The external ids gathered
     * along the way drive the Exchange scheduling once all loads have finished, including ids of
     * groups whose load failed.
     */
    @Override
    public void run() {

        //Get all group of Provider
        List<GroupConfig> listGroup=transactionTemplate.execute(new TransactionCallback<List<GroupConfig>>() {
            @Override
            public List<GroupConfig> doInTransaction(TransactionStatus status) {
                List<GroupConfig> lGroup = groupConfigDao.getByProviderId(providerConfig.getId());
                return lGroup;
            }
        });

        List<String> lstExternalGroupId = new ArrayList<String>();
        for(GroupConfig grp : listGroup){
            lstExternalGroupId.add(grp.getExternalGroupId());

            processGroup(grp);
        }

        setAvailabilityForProvider(lstExternalGroupId, providerConfig.getId());
    }


    /**
     * Loads one group's entries and records the outcome. Errors from fetching or inserting are
     * caught here, so a failing group does not stop run from moving on to the next one.
     */
    public void processGroup(final GroupConfig grp) {

        final Long realProviderId = providerConfig.getId(); //provider Id inside the platform db
        final Long groupId = grp.getId();
        grp.getExternalGroupId();
        grp.getDirectorySourceType();

        //directory source configuration of the group
        HashMap<String, String> config = configsProxy.getConfigsByGroupProvider(grp.getExternalGroupId(), acoServerToken.getAcoServerToken());

        // Literal "null" placeholders keep the error log readable when the config or a key is
        // missing.
        String name = (config == null || config.get("Name") == null) ? "null" : config.get("Name");
        String type1 =  (config  == null || config.get("DirectorySourceType") == null) ? "null" : config.get("DirectorySourceType");
        int loadStatus=1; //1 is completed, -1 is failed

        try {


            logger.debug("Contacting Proxy to ger Directory Sources");

            Collection<DirectoryEntry> directoryEntries = new ArrayList<DirectoryEntry>();

            // The source type is compared case-insensitively. An unknown type leaves the
            // collection empty, so nothing is inserted but the group is still marked completed.
            if ("CSV".equalsIgnoreCase(config.get("DirectorySourceType"))) {
                // URLEncoder encodes spaces as '+', so they are turned into %20 for use in a path:
                // "dir/my file.csv" becomes "dir%2Fmy%20file.csv".
                String csvFileName = URLEncoder.encode(config.get("DirectorySourceRemoteCSVPath"), "UTF-8")
                        .replace("+", "%20");
                directoryEntries = directoryEntriesProxy.getDirectoryEntriesFromCsv(csvFileName, acoServerToken.getAcoServerToken(),realProviderId);

            } else if ("LDAP".equalsIgnoreCase(config.get("DirectorySourceType"))) {
                directoryEntries = directoryEntriesProxy.getDirectoryEntriesFromLdap(config, realProviderId);

            } else if ("MYSQL".equalsIgnoreCase(config.get("DirectorySourceType"))) {
                directoryEntries = directoryEntriesProxy.getDirectoryEntriesFromSql(config, realProviderId, "MYSQL");

            } else if ("MSSQL".equalsIgnoreCase(config.get("DirectorySourceType"))) {
                directoryEntries = directoryEntriesProxy.getDirectoryEntriesFromSql(config, realProviderId, "MSSQL");
            } else if ("UDS".equalsIgnoreCase(config.get("DirectorySourceType"))) {
                String udsUrl = config.get("DirectorySourceUDSUrl");
                directoryEntries = directoryEntriesProxy.getDirectoryEntriesFromUDS(udsUrl, realProviderId);
            }



            logger.debug("Trying to match device SEP with CUCM directory, using telephone number");

            StringBuilder sqlStringBuilder = new StringBuilder();

            final Collection<DirectoryEntry> finalDirectoryEntries = directoryEntries;

            if (finalDirectoryEntries !=null) {
                int skipCount = 0;
                int i=0;
                for (final DirectoryEntry directoryEntry : finalDirectoryEntries) {
                    // Entries without a matching device get a null key; each entry is tagged with
                    // the platform group id before insertion.
                    String epKid = directoryMap.get(realProviderId + "-" + directoryEntry.getTelephoneNumber());
                    directoryEntry.setePkid(epKid);
                    directoryEntry.setGroupId(groupId);

                    // A batch is flushed when skipCount reaches 1000 or on the last entry.
                    // skipCount restarts at 0 after a flush and is then incremented, so with 2500
                    // entries the flushes happen at indexes 1000, 2000 and 2499.
                    final boolean isFinalDirectory = skipCount == 1000 || i==(finalDirectoryEntries.size()-1);

                    try {
                        // The builder accumulates SQL for the current batch, and the final flag
                        // lets the DAO finish the statement; a failure on one entry is only logged
                        // at debug level and the loop continues.
                        sqlStringBuilder = directoryEntryDao.prepareBulkInsertSql(directoryEntry, isFinalDirectory, sqlStringBuilder);
                    } catch (Exception e) {
                        logger.debug("Error storing directories");
                    }

                    if(isFinalDirectory) {
                        final String sqlfinal = sqlStringBuilder.toString();
                        // When no outer transaction is active, each batch commits on its own, so
                        // batches already inserted stay stored if a later one fails.
                        transactionTemplate.execute(new TransactionCallbackWithoutResult() {
                            @Override
                            protected void doInTransactionWithoutResult(TransactionStatus status) {
                                directoryEntryDao.insert(sqlfinal);
                            }
                        });

                        // Clearing the builder lets it be reused for the next batch while keeping
                        // its capacity.
                        sqlStringBuilder.setLength(0);
                        skipCount = 0;
                        // The progress text uses the zero-based index of the flushing entry, so
                        // with 2500 entries it reports 1000, 2000 and finally 2499. It is saved to
                        // the Mongo group with the current time and the type of that entry.
                        final String numberOfExternalDirectoriesProcessed = Integer.toString(i);
                        transactionTemplate.execute(new TransactionCallback<Void>() {
                            @Override
                            public Void doInTransaction(TransactionStatus transactionStatus) {
                                GroupConfig groupConfig = groupConfigDao.findOne(groupId);
                                Group groupInMongo = groupRepository.findOne(groupConfig.getExternalGroupId());
                                groupInMongo.setSyncStatus(numberOfExternalDirectoriesProcessed+" directory entries processed with type "+directoryEntry.getType());
                                groupInMongo.setLastSync(new DateTime());
                                groupRepository.update(groupInMongo);
                                return null;
                            }
                        });

                    }

                    skipCount++;
                    i++;

                }
            }

            logger.debug("Directory Sources were added correctly");

        } catch (Exception e) {

            // The failure is logged through the HttpAppender critical marker with the source name
            // and type, then the group is marked failed.
            Object[] paramArray = new Object[]{name, type1, e.getMessage(), e.getCause()};
            logger.error(HttpAppender.HTTP_CRITICAL, "Error calling directory source. Proxy = {}, type = {}, error = {}, cause = {}", paramArray);
            logger.error(Arrays.toString(e.getStackTrace()));
            //If there was an error while loading directories, then the provider will be set as uninitialized
            setInitializedProvider(-1, grp.getExternalGroupId());
            loadStatus=-1;
        }

        //store the resulting load status on the providers and groups

        try{
            // Reached on success and on failure alike: loadStatus 1 marks the group COMPLETED and
            // -1 marks it failed, so after an error the failed state is simply written again. If
            // storing the status throws, the ACO server is told through syncProxy and the failed
            // state is written once more.
            setInitializedProvider(loadStatus, grp.getExternalGroupId());
        } catch (Exception e) {
            logger.error(" Error initializing provider: group {} \nerror = {} \ncause = {}", new Object[]{grp.getExternalGroupId(), e.getMessage(), e.getCause()});
            syncProxy.sendSyncStatus(grp.getExternalGroupId(), acoServerToken.getAcoServerToken(), "Sync Status Failed, initializing ads: " + config.get("DirectorySourceType"));
            setInitializedProvider(-1, grp.getExternalGroupId());
        }

    }

    /**
     * label is matched against each group's external id, so only that Mongo group gets the status
     * text and sync time. The initialized flag, by contrast, is written to every provider config
     * whose AXL URL equals this provider's, so one group's result flags all providers sharing that
     * URL.
     */
    private void setInitializedProvider(final int loadStatus, final String label) {

        transactionTemplate.execute(new TransactionCallbackWithoutResult() {
            @Override
            protected void doInTransactionWithoutResult(TransactionStatus status) {

                Collection<ProviderConfig> configsWithSameCUCMServer = providerConfigDao.findAllByUrl(providerConfig.getAxlUrl());
                List<GroupConfig> groups = groupConfigDao.getByProviderId(providerConfig.getId());
                for(GroupConfig group : groups){
                    if(!label.equals(group.getExternalGroupId())){
                        continue;
                    }
                    Group groupInMongo = groupRepository.findOne(group.getExternalGroupId());
                    if(loadStatus==1){
                        groupInMongo.setSyncStatus("COMPLETED");
                    }
                    else{
                        groupInMongo.setSyncStatus("FAILED: External Directory Source");
                    }
                    groupInMongo.setLastSync(new DateTime());
                    groupRepository.update(groupInMongo);
                }

                setLoadStatusToProviderConfigList(configsWithSameCUCMServer,loadStatus);

            }
        });
    }

    private void setAvailabilityForGroup(Long providerId, Long groupId, String externalGroupId){

        Group grp = null;
        try {
            grp = groupRepository.findOne(externalGroupId);
        } catch (Exception e) {
            logger.error(" There was an error getting group to get availability = {}, error = {}, cause = {}", e.getMessage(), e.getCause());
        }
        if(grp!=null && grp.isExchangeServerConfigurated()) {
            grp.getExchangeAvailabilityFrequency();

            Runnable runnable = (Runnable) beanFactory.getBean("ewsAvailabilityCacheTask", providerId, groupId, externalGroupId);
            exchangeAvailabilityExecutorService.scheduleAtFixedRate(runnable, 0, 5, TimeUnit.MINUTES);
        }


    }

    /**
     * The refresh interval is the first exchange group's frequency, raised to at least 10 minutes:
     * 3 becomes 10, and 15 stays 15. Both tasks receive the full list of exchange groups and start
     * immediately; the WebSocket task repeats every 5 minutes regardless of frequency.
     */
    private void setAvailabilityForProvider(List<String> lstExternalGroupId, Long provideId){

        List<ExchangeGroups> lstExchGrp = getExchangeGroups(lstExternalGroupId,provideId);

        if(lstExchGrp!=null && lstExchGrp.size() > 0) {
            int min = lstExchGrp.get(0).getExchangeFrequency();
            min = min < 10 ? 10 : min; //make sure the min value is 10 min

            Runnable runnable = (Runnable) beanFactory.getBean("ewsAvailabilityCacheTask",lstExchGrp);
            exchangeAvailabilityExecutorService.scheduleAtFixedRate(runnable, 0, min, TimeUnit.MINUTES);

            Runnable runnable2 = (Runnable) beanFactory.getBean("ewsWebSocketTask",lstExchGrp);
            exchangeWebSocketExecutorService.scheduleAtFixedRate(runnable2, 0, 5, TimeUnit.MINUTES);

        }
    }

    /**
     * Returns null for a null or empty id list. Groups are looked up in Mongo with one query; if
     * that throws, the error is logged and the list stays empty. Only groups with Exchange
     * configured are kept. Those whose configured ExchangeGroups compare equal through indexOf
     * share one entry that collects every matching group id.
     */
    private List<ExchangeGroups> getExchangeGroups(List<String> lstExternalGroupId, Long provideId){
        List<ExchangeGroups> lstExchGrp = null;
        List<Group> lstGrp = null;
        if(lstExternalGroupId!=null && lstExternalGroupId.size() > 0) {
            lstGrp = new ArrayList<Group>();
            lstExchGrp = new ArrayList<ExchangeGroups>();
            try {
                lstGrp = groupRepository.findByListExternalGroupId(lstExternalGroupId);
            } catch (Exception e) {
                logger.error(" There was an error getting group to get availability = {}, error = {}, cause = {}", e.getMessage(), e.getCause());
            }

            for(Group g : lstGrp) {

                if (g.isExchangeServerConfigurated()) {

                    ExchangeGroups eg = this.configure(new ExchangeGroups(g));
                    eg.setProvideId(provideId);

                    int i = lstExchGrp.indexOf(eg);
                    if (i == -1) {
                        lstExchGrp.add(eg);
                        lstExchGrp.get(lstExchGrp.size() - 1).addExternalIdGroup(g.getId());
                    } else {
                        lstExchGrp.get(i).addExternalIdGroup(g.getId());

                    }
                }
            }

        }
        return lstExchGrp;
    }

    /**
     * Decrypts the exchange password and, for autodiscover urls, resolves the web service url, version and domain
     */
    private ExchangeGroups configure(ExchangeGroups exchangeGroups){

        // Nothing is decrypted or resolved unless URL, user id and password are all non-empty;
        // otherwise the object is returned as given, and a null argument returns null.
        if(exchangeGroups==null ||
                exchangeGroups.getExchangeURL()==null || exchangeGroups.getExchangeURL().equals("") ||
                exchangeGroups.getExchangeUserID()==null || exchangeGroups.getExchangeUserID().equals("") ||
                exchangeGroups.getExchangePassword()==null || exchangeGroups.getExchangePassword().equals("")) {
            return exchangeGroups;
        }

        // From here on, the password field holds the decrypted value.
        exchangeGroups.setExchangePassword(EncryptUtil.Decrypt(exchangeGroups.getExchangePassword()));

        if (exchangeGroups.getExchangeURL().contains("autodiscover.xml")){

            AutodiscoverService autodiscoverService = new AutodiscoverService(exchangeGroups.getExchangeURL(), exchangeGroups.getExchangeUserID(), exchangeGroups.getExchangePassword());

            OutlookProvider outlookProvider = null;

            // Autodiscover failures are logged and copied into exchangeError instead of being
            // thrown. This leaves outlookProvider null, so the URL stays as configured.
            try{
                outlookProvider = autodiscoverService.autodiscoverOutlookProvider(exchangeGroups.getExchangeUserID());
            }catch (ServiceException e){
                logger.error("ServiceException:"+e.getMessage()+" "+e.getCause()+" "+e.getResponseCode() +" "+e.getXmlMessage());
                exchangeGroups.setExchangeError("ServiceException:"+e.getMessage()+" "+e.getCause()+" "+e.getResponseCode() +" "+e.getXmlMessage());
            }catch (AutodiscoverException e){
                logger.error("AutodiscoverException:"+e.getMessage()+" "+e.getCause()+" "+e.getCode() +" "+e.getDebugData());
                exchangeGroups.setExchangeError("AutodiscoverException:"+e.getMessage()+" "+e.getCause()+" "+e.getCode() +" "+e.getDebugData());
            }

            try {
                if (outlookProvider != null && outlookProvider.getAccount() != null) {
                    ExchangeProtocol exchangeProtocol = outlookProvider.getAccount().getExchangeProtocol();

                    if (exchangeProtocol != null) {

                        exchangeGroups.setExchangeURL(exchangeProtocol.getExchangeWebServiceUrl());
                        exchangeGroups.setExchangeVersion(exchangeProtocol.getServerVersion());

                    }
                }
            }catch (Exception e){
                logger.error("ERROR reading outlookProvider:"+e.getMessage()+" "+e.getCause());
            }

            String[] domain = exchangeGroups.getExchangeUserID().split("@");
            if(domain.length > 1){
                exchangeGroups.setExchangeDomain(domain[1]);
            }

        }

        return exchangeGroups;
    }

    /**set the load status as initialized flag on a list of provider configs*/
    private void setLoadStatusToProviderConfigList(Collection<ProviderConfig> configsWithSameCUCMServer, int loadStatus){
        // Each config is updated on its own through the DAO within the caller's transaction; an
        // empty collection changes nothing.
        for(ProviderConfig providerConfigInd: configsWithSameCUCMServer) {
            providerConfigInd.setInitialized(loadStatus);
            providerConfigDao.update(providerConfigInd);
        }
    }

}
