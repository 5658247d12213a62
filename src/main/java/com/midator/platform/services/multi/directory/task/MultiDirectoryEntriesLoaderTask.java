/*
 * Loads directory entries for one provider group from each of the group's configured directory
 * sources and writes them to storage in batched bulk inserts. A run first looks up the group
 * document. It picks the group's sources from the HL7 and multi-directory flags, then fetches
 * entries for each source according to its type, through the proxy or the builder. Each entry gets
 * provider, group and endpoint data, and entries are flushed in batches through the transaction
 * template. Progress text goes to the group document after each main batch, and a final status of
 * 1 or -1 is saved to both the group and the provider configuration.
 */
package com.midator.platform.services.multi.directory.task;

import com.midator.platform.acoserver.proxy.directoryEntry.DirectoryEntriesProxy;
import com.midator.platform.acoserver.proxy.sync.SyncProxy;
import com.midator.platform.log.HttpAppender;
import com.midator.platform.mongo.model.DirectorySource;
import com.midator.platform.mongo.model.Group;
import com.midator.platform.mongo.repository.DirectorySourceRepository;
import com.midator.platform.mongo.repository.GroupRepository;
import com.midator.platform.services.axl_query.model.DirectoryEntry;
import com.midator.platform.services.axl_query.persistence.DirectoryEntryDao;
import com.midator.platform.services.common.model.Entry;
import com.midator.platform.services.common.util.AcoToken;
import com.midator.platform.services.multi.directory.MultiDirectoryBuilder;
import com.midator.platform.services.multi.directory.persistence.MultiDirectoryEntryDao;
import com.midator.platform.services.telephony.model.GroupConfig;
import com.midator.platform.services.telephony.model.ProviderConfig;
import com.midator.platform.services.telephony.persistence.GroupConfigDao;
import com.midator.platform.services.telephony.persistence.ProviderConfigDao;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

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
import org.springframework.util.StringUtils;

/**
 * Prototype scope gives each task its own instance, so the provider, group, flags and DAO held in
 * fields are not shared between loads.
 */
@Component("multiDirectoryEntriesLoaderTask")
@Scope("prototype")
public class MultiDirectoryEntriesLoaderTask implements Runnable {

    private final Logger logger = LoggerFactory.getLogger(MultiDirectoryEntriesLoaderTask.class);

    /**
     * Provider whose id is stamped on every entry and whose initialized value is set to the final
     * load status.
     */
    private ProviderConfig providerConfig;
    /**
     * Chooses between the group's list of sources and its single default source.
     */
    private boolean isMultiDirectory;
    /**
     * When set, the group's HL7 source is placed first in the source list, ahead of the others.
     */
    private boolean isHL7Enabled;

    @Autowired
    private DirectoryEntriesProxy directoryEntriesProxy;

    @Autowired
    private DirectoryEntryDao directoryEntryDao;

    @Autowired
    private AcoToken acoServerToken;

    @Autowired
    private ProviderConfigDao providerConfigDao;

    @Autowired
    private PlatformTransactionManager transactionManager;

    @Autowired
    private SyncProxy syncProxy;

    /**
     * Lookup from "providerId-telephoneNumber" keys to the value set as each entry's ePkid.
     */
    @Autowired
    private Hashtable<String, String> directoryMap;

    @Autowired
    private GroupConfigDao groupConfigDao;

    @Autowired
    private GroupRepository groupRepository;

    @Autowired
    private DirectorySourceRepository directorySourceRepository;

    @Autowired
    private BeanFactory beanFactory;

    @Autowired
    private MultiDirectoryBuilder multiDirectoryBuilder;

    /**
     * Group being loaded; set only by the four-argument constructor and read by run().
     */
    private GroupConfig groupConfig;
    /**
     * Built in afterPropertiesSet; each insert and each repository lookup or update in this task
     * runs through it.
     */
    private TransactionTemplate transactionTemplate;
    /**
     * DAO for the objects returned by getWildcaEntry; assigned from the bean factory when an HL7
     * source is processed, and kept for any later source in the loop.
     */
    private MultiDirectoryEntryDao<Entry> multiDirectoryEntryDao;

    /**
     * Sets all per-run state; the no-argument constructor leaves provider and group null and both
     * flags false.
     */
    public MultiDirectoryEntriesLoaderTask(ProviderConfig providerConfig, GroupConfig groupConfig, boolean isMultiDirectory, boolean isHL7Enabled) {
        this.providerConfig = providerConfig;
        this.groupConfig = groupConfig;
        this.isMultiDirectory = isMultiDirectory;
        this.isHL7Enabled = isHL7Enabled;
    }

    public MultiDirectoryEntriesLoaderTask() {
    }

    /**
     * Runs once after injection and builds the template with REQUIRED propagation, so each
     * callback joins an existing transaction or starts one, with READ_UNCOMMITTED isolation and
     * writes allowed; processing depends on this template existing.
     */
    @PostConstruct
    public void afterPropertiesSet() {
        final DefaultTransactionDefinition transactionDefinition = new DefaultTransactionDefinition();
        transactionDefinition.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        transactionDefinition.setIsolationLevel(TransactionDefinition.ISOLATION_READ_UNCOMMITTED);
        transactionDefinition.setReadOnly(false);
        this.transactionTemplate = new TransactionTemplate(transactionManager, transactionDefinition);
    }

    /**
     * Loads only the group given at construction.
     */
    @Override
    public void run() {
        processDirectorySourcePerGroup(groupConfig);
    }


    /**
     * Fetches the group, then its sources, then loads each source in turn; a failing source marks
     * the load as -1 but does not stop the remaining sources.
     */
    public void processDirectorySourcePerGroup(final GroupConfig groupConfig) {
        List<DirectorySource> directorySourceList = new ArrayList<>();
        final Long realProviderId = providerConfig.getId();
        final Long groupId = groupConfig.getId();
        List<String> lstFacilities = null;

        // Group document looked up by the group's external id; it supplies the source ids and the
        // HL7 facilities used below.
        final Group groupMongo = transactionTemplate.execute(new TransactionCallback<Group>() {
            @Override
            public Group doInTransaction(TransactionStatus transactionStatus) {
                Group groupMongo = groupRepository.findOne(groupConfig.getExternalGroupId());
                return groupMongo;
            }
        });

        // Builds the ordered source list in one template call; source ids that find nothing are
        // skipped rather than added as null.
        directorySourceList = transactionTemplate.execute(new TransactionCallback<List<DirectorySource>>() {
            @Override
            public List<DirectorySource> doInTransaction(TransactionStatus transactionStatus) {
                List<DirectorySource> directorySourceList = new ArrayList<DirectorySource>();

                // For example, with both flags set and three listed ids, the list holds the HL7
                // source followed by up to three listed sources.
                if (isHL7Enabled) {
                    DirectorySource hl7DirectorySource = directorySourceRepository.findOne(groupMongo.gethL7DirectorySourceId());
                    if (hl7DirectorySource != null) {
                        directorySourceList.add(hl7DirectorySource);
                    }
                }

                if (isMultiDirectory) {
                    if (groupMongo.getListDirectorySourceId() != null) {
                        for (String ds : groupMongo.getListDirectorySourceId()) {
                            DirectorySource listDirectorySource = directorySourceRepository.findOne(ds);
                            if (listDirectorySource != null) {
                                directorySourceList.add(listDirectorySource);
                            }
                        }
                    }
                } else {
                    // Without the multi-directory flag, only the group's default source is used
                    // besides any HL7 source.
                    DirectorySource defaultDirectorySource = directorySourceRepository.findOne(groupMongo.getDirectorySourceId());
                    if (defaultDirectorySource != null) {
                        directorySourceList.add(defaultDirectorySource);
                    }
                }

                return directorySourceList;
            }
        });

        // Facility list handed to the builder, used for HL7 sources only.
        lstFacilities = groupMongo.gethL7Facilities();

        // Accumulates source names, for example " , A , B" after sources A and B; it appears only
        // in the failure sync message.
        String typeSeparator = "";

        // 1 means every source loaded. Any failing source sets it to -1, and nothing resets it, so
        // a later success does not clear it.
        int loadStatus = 1;
        for (DirectorySource directorySource : directorySourceList) {
            String name = directorySource.getName();
            String type = directorySource.getDirectorySourceType();
            final String externalDirectorySourceId = directorySource.getId();

            typeSeparator = typeSeparator + " , " + directorySource.getName();

            try {
                logger.debug("Contacting Proxy to get Directory Sources");
                Collection<DirectoryEntry> directoryEntries = new ArrayList<DirectoryEntry>();

                // The type match ignores case. A type outside these six leaves the list empty, so
                // nothing is stored for that source, and it does not count as a failure.
                if ("CSV".equalsIgnoreCase(directorySource.getDirectorySourceType())) {
                    // URLEncoder uses form encoding, which turns spaces into "+", so these are
                    // rewritten as "%20"; for example "my dir.csv" becomes "my%20dir.csv".
                    String csvFileName = URLEncoder.encode(directorySource.getRemoteCSVPath(), "UTF-8").replace("+", "%20");
                    directoryEntries = directoryEntriesProxy.getDirectoryEntriesFromCsv(csvFileName, acoServerToken.getAcoServerToken(), realProviderId);
                } else if ("LDAP".equalsIgnoreCase(directorySource.getDirectorySourceType())) {
                    directoryEntries = directoryEntriesProxy.getDirectoryEntriesFromLdap(directorySource, realProviderId);
                } else if ("MYSQL".equalsIgnoreCase(directorySource.getDirectorySourceType())) {
                    directoryEntries = directoryEntriesProxy.getDirectoryEntriesFromSql(directorySource, realProviderId, "MYSQL");
                } else if ("MSSQL".equalsIgnoreCase(directorySource.getDirectorySourceType())) {
                    directoryEntries = directoryEntriesProxy.getDirectoryEntriesFromSql(directorySource, realProviderId, "MSSQL");
                } else if ("UDS".equalsIgnoreCase(directorySource.getDirectorySourceType())) {
                    String udsUrl = directorySource.getuDSUrl();
                    directoryEntries = directoryEntriesProxy.getDirectoryEntriesFromUDS(udsUrl, realProviderId);
                } else if ("HL7".equalsIgnoreCase(directorySource.getDirectorySourceType())) {
                    directoryEntries = multiDirectoryBuilder.getHL7DirectoryEntries(externalDirectorySourceId, lstFacilities, realProviderId, groupId);
                    // Fetches the DAO bean named RoomEntryDao that stores the getWildcaEntry
                    // batches.
                    multiDirectoryEntryDao = (MultiDirectoryEntryDao) beanFactory.getBean("RoomEntryDao");
                }

                logger.debug("Trying to match device SEP with CUCM directory, using telephone number");
                StringBuilder sqlStringBuilder = new StringBuilder();
                StringBuilder sqlStringBuilderWilcard = new StringBuilder();
                int skipCount = 0;
                int skipWilcardCount = 0;
                boolean isFinalDirectory = false;
                boolean isFinalEntry = false;
                // A null result from the proxy or builder skips storage for this source.
                if (directoryEntries != null) {
                    int i = 0;
                    for (DirectoryEntry directoryEntry : directoryEntries) {
                        // The key joins the provider id and telephone number with a dash, so
                        // provider 7 and number "1234" give "7-1234"; a missing key yields null as
                        // the entry's ePkid.
                        String epKid = directoryMap.get(realProviderId + "-" + directoryEntry.getTelephoneNumber());
                        directoryEntry.setePkid(epKid);
                        directoryEntry.setGroupId(groupId);
                        directoryEntry.setProviderId(realProviderId);
                        // Entries that already name a source keep it; only empty or null ids get
                        // the current source's id.
                        if (StringUtils.isEmpty(directoryEntry.getExternalDirectorySourceId())) {
                            directoryEntry.setExternalDirectorySourceId(externalDirectorySourceId);
                        }

                        // A batch closes when skipCount reaches 1000 or at the last entry.
                        // skipCount is 0 for the first entry, so the first batch holds entries 0
                        // to 1000 (1001 entries). After the reset the counter reaches 1000 again
                        // at entry 2000, so each later batch holds 1000.
                        isFinalDirectory = (skipCount == 1000 || i == directoryEntries.size() - 1);

                        try {
                            // The DAO appends this entry to the builder and returns the builder to
                            // keep using. A failure is logged only at debug level, and the loop
                            // goes on with the next entry.
                            sqlStringBuilder = directoryEntryDao.prepareBulkInsertSql(directoryEntry, isFinalDirectory, sqlStringBuilder);
                        } catch (Exception e) {
                            logger.debug("Error storing directories");
                        }

                        // Runs the batch SQL through the template, then clears the builder and
                        // counter so the next entry starts a new batch.
                        if (isFinalDirectory) {
                            final String sqlfinal = sqlStringBuilder.toString();
                            transactionTemplate.execute(new TransactionCallbackWithoutResult() {
                                protected void doInTransactionWithoutResult(TransactionStatus status) {
                                    directoryEntryDao.insert(sqlfinal);
                                }
                            });
                            sqlStringBuilder.setLength(0);
                            skipCount = 0;
                            // The reported count is the zero-based index: after the first batch
                            // (entries 0 to 1000) the status reads "1000 directory entries
                            // processed".
                            final String numberOfExternalDirectoriesProcessed = Integer.toString(i);
                            transactionTemplate.execute(new TransactionCallback<Void>() {
                                @Override
                                public Void doInTransaction(TransactionStatus transactionStatus) {
                                    // The group is reloaded by id for each batch, and the status
                                    // text names the type of the entry that closed the batch.
                                    GroupConfig groupConfig = groupConfigDao.findOne(groupId);
                                    Group groupInMongo = groupRepository.findOne(groupConfig.getExternalGroupId());
                                    groupInMongo.setSyncStatus(numberOfExternalDirectoriesProcessed + " directory entries processed with type " + directoryEntry.getType());
                                    groupInMongo.setLastSync(new DateTime());
                                    groupRepository.update(groupInMongo);
                                    return null;
                                }
                            });

                        }

                        // Entries with a getWildcaEntry value go into a second batch, which has
                        // its own builder and counter and is flushed through
                        // multiDirectoryEntryDao.
                        if (directoryEntry.getWildcaEntry() != null) {
                            // skipWilcardCount advances for every entry, including those without a
                            // getWildcaEntry value, so its 1000 limit counts entry positions, not
                            // wildcard rows.
                            isFinalEntry = (skipWilcardCount == 1000 || i == directoryEntries.size() - 1);
                            try {
                                sqlStringBuilderWilcard = multiDirectoryEntryDao.prepareBulkInsertSql(directoryEntry.getWildcaEntry(), isFinalEntry, sqlStringBuilderWilcard);
                            } catch (Exception e) {
                                logger.debug("Error storing directories");
                            }

                            if (isFinalEntry) {
                                final String sqlfinalWilcard = sqlStringBuilderWilcard.toString();
                                transactionTemplate.execute(new TransactionCallbackWithoutResult() {
                                    protected void doInTransactionWithoutResult(TransactionStatus status) {
                                        multiDirectoryEntryDao.insert(sqlfinalWilcard);
                                    }
                                });
                                sqlStringBuilderWilcard.setLength(0);
                                skipWilcardCount = 0;
                            }
                        }


                        // Counters advance after the checks above, which is why the first main
                        // batch covers one more entry than later ones.
                        skipCount++;
                        skipWilcardCount++;
                        i++;
                    }
                }
                logger.debug("Directory Sources were added correctly");
            } catch (Exception e) {
                // Any exception while loading this source, including a proxy failure or an
                // encoding error, is logged with the source name and type at HTTP_CRITICAL. The
                // group is marked failed at once, and the loop moves to the next source.
                Object[] paramArray = new Object[]{name, type, e.getMessage(), e.getCause()};
                logger.error(HttpAppender.HTTP_CRITICAL, "Error calling directory source. Proxy = {}, type = {}, error = {}, cause = {}", paramArray);
                logger.error(Arrays.toString(e.getStackTrace()));
                setInitializedProvider(-1, groupConfig.getExternalGroupId());
                loadStatus = -1;
            }
        }

        // The final status write saves "COMPLETED" for 1 or the failure text for -1 to the group,
        // and the raw value to the provider.
        try {
            setInitializedProvider(loadStatus, groupConfig.getExternalGroupId());
        } catch (Exception e) {
            logger.error(" Error initializing provider: group {} \nerror = {} \ncause = {}", new Object[]{groupConfig.getExternalGroupId(), e.getMessage(), e.getCause()});
            // If that write throws, the failure is sent through the sync proxy with the
            // accumulated source names, and a second attempt records -1.
            syncProxy.sendSyncStatus(groupConfig.getExternalGroupId(), acoServerToken.getAcoServerToken(), "Sync Status Failed, initializing ads: " + typeSeparator);
            setInitializedProvider(-1, groupConfig.getExternalGroupId());
        }
    }


    /**
     * Stores the group's sync status and the provider's initialized state.
     */
    private void setInitializedProvider(final int loadStatus, final String label) {
        // The group lookup and update and the provider update all run inside one template call;
        // label is the group's external id.
        transactionTemplate.execute(new TransactionCallbackWithoutResult() {
            @Override
            protected void doInTransactionWithoutResult(TransactionStatus status) {
                Group groupInMongo = groupRepository.findOne(label);
                // Only 1 counts as success; any other value, including -1, writes the failure
                // text.
                if (loadStatus == 1) {
                    groupInMongo.setSyncStatus("COMPLETED");
                } else {
                    groupInMongo.setSyncStatus("FAILED: External Directory Source");
                }
                groupInMongo.setLastSync(new DateTime());
                groupRepository.update(groupInMongo);
                // The provider's initialized field takes the raw status, which is 1 or -1 in every
                // call from this class.
                providerConfig.setInitialized(loadStatus);
                providerConfigDao.update(providerConfig);
            }
        });
    }
}
