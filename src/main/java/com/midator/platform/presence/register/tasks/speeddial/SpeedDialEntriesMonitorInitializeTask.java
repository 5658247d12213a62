/*
 * Resolves, for every speed dial entry a user owns, the matching directory entry under the
 * provider of the user's group, and stores that entry's ePkid on the speed dial entry. Spring
 * creates the task for one user, and after injection afterPropertiesSet builds a read-write
 * transaction template. run then does all lookups and updates inside one transaction from that
 * template. Entries are walked speed dial by speed dial, and each is looked up by its number and,
 * failing that, by an escaped form of it. A failing entry is logged and skipped; any other failure
 * ends run with an error log and is not rethrown.
 */
package com.midator.platform.presence.register.tasks.speeddial;

import com.midator.platform.services.axl_query.model.DirectoryEntry;
import com.midator.platform.services.axl_query.persistence.DirectoryEntryDao;
import com.midator.platform.services.security.model.User;
import com.midator.platform.services.speeddial.model.SpeedDial;
import com.midator.platform.services.speeddial.model.SpeedDialEntry;
import com.midator.platform.services.speeddial.persistence.SpeedDialDao;
import com.midator.platform.services.speeddial.persistence.SpeedDialEntryDao;
import com.midator.platform.services.telephony.model.GroupConfig;
import com.midator.platform.services.telephony.persistence.GroupConfigDao;

import java.util.Collection;
import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Resolves and stores the directory entry ePkid of each speed dial entry owned by the given user.
 */
@SuppressWarnings("Duplicates")
@Component("speedDialEntriesMonitorInitializeTask")
@Scope("prototype")
public class SpeedDialEntriesMonitorInitializeTask implements Runnable {
    private final Logger logger = LoggerFactory.getLogger(SpeedDialEntriesMonitorInitializeTask.class);
    /**
     * Supplies the owner external id for the speed dial queries, the group id for the provider
     * lookup and the log lines, and the id for the start log.
     */
    private final User user;

    @Autowired
    private SpeedDialDao speedDialDao;
    @Autowired
    private SpeedDialEntryDao speedDialEntryDao;
    @Autowired
    private DirectoryEntryDao directoryEntryDao;
    @Autowired
    private PlatformTransactionManager transactionManager;
    /**
     * Stays null until afterPropertiesSet runs, so run only works on an instance the Spring
     * container has initialized.
     */
    private TransactionTemplate transactionTemplate;
    @Autowired
    private GroupConfigDao groupConfigDao;


    @PostConstruct
    public void afterPropertiesSet() {
        // PROPAGATION_REQUIRED makes run join a transaction already active on the calling thread,
        // or start a new one. It is not read-only because entries are updated.
        DefaultTransactionDefinition def = new DefaultTransactionDefinition();
        def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        def.setReadOnly(false);

        transactionTemplate = new TransactionTemplate(transactionManager, def);
    }

    /**
     * The bean is prototype-scoped, so each task holds its own user.
     */
    public SpeedDialEntriesMonitorInitializeTask(User user) {
        this.user = user;
    }

    public void run() {
        try {
            logger.info("Starting speedDial entries monitor. userId = {}", user.getId());

            transactionTemplate.execute(new TransactionCallback<Boolean>() {

                @Override
                public Boolean doInTransaction(TransactionStatus status) {
                    // Becomes true once at least one entry has received an ePkid, and is the
                    // result of the callback.
                    Boolean isTaskEnded = false;
                    // Find existing speedDial entries
                    List<SpeedDial> speedDialList = speedDialDao.findByOwnerId(user.getExternalId());

                    //get provider ID
                    GroupConfig groupConfig = groupConfigDao.getByExternalGroupId(user.getGroupId());
                    // Every directory lookup below is limited to this provider.
                    Long providerInitializedId = groupConfig.getProviderId();

                    for (SpeedDial speedDial : speedDialList) {
                        //Find the entries of this speedDial
                        Collection<SpeedDialEntry> speedDialEntryList = speedDialEntryDao
                                .findBySpeedDialIdAndOwnerId(speedDial.getExternalId(), user.getExternalId(), 0, 0, null);

                        for (SpeedDialEntry speedDialEntry : speedDialEntryList) {
                            // Caught per entry, so one failing lookup or update does not stop the
                            // remaining entries.
                            try {
                                Collection<DirectoryEntry> directoryEntryList =
                                        directoryEntryDao.findByTelephoneNumberAndProviderId(speedDialEntry.getNumber(), providerInitializedId);

                                // The number is first tried as stored. A second query is made only
                                // when that finds nothing, and only for numbers starting with plus
                                // or backslash. The literals add two backslashes before a plus and
                                // one before a backslash, so "+4930" and "\+4930" are both retried
                                // as "\\+4930".
                                if (directoryEntryList.size() == 0) {
                                    if (speedDialEntry.getNumber().startsWith("+")) {
                                        directoryEntryList = directoryEntryDao.findByTelephoneNumberAndProviderId(
                                                "\\\\" + speedDialEntry.getNumber(), providerInitializedId);
                                    } else if (speedDialEntry.getNumber().startsWith("\\")) {
                                        directoryEntryList = directoryEntryDao.findByTelephoneNumberAndProviderId(
                                                "\\" + speedDialEntry.getNumber(), providerInitializedId);
                                    }
                                }

                                // With several matches, the first one in iteration order supplies
                                // the ePkid. Entries with no match are left unchanged.
                                if(directoryEntryList != null && directoryEntryList.size() != 0){
                                    speedDialEntry.setePkid(directoryEntryList.iterator().next().getePkid());
                                    speedDialEntryDao.update(speedDialEntry);
                                    isTaskEnded = true;
                                }
                            } catch (Exception e) {
                                logger.error(" Exception caught setting up speedDial entry JTAPI monitoring. speedDialEntry = {}", speedDialEntry, e);
                            }
                        }
                    }

                    return isTaskEnded;
                }
            });

            logger.info("Done initializing speedDial entries monitor. GroupId = {}",
                    user.getGroupId());

        } catch (Exception e) {
            // Reached by failures outside the per-entry try, such as the speed dial or group
            // lookups or the transaction itself. Only the message and the cause are logged.
            logger.error(" Exception caught initializing speedDial entries monitor. GroupId = {}, Error = {}, Cause = {}",
                    user.getGroupId(), e.getMessage(), e.getCause());

        }
    }
}
