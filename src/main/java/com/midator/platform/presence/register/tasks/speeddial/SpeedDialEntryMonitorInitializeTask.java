/*
 * Looks up the directory entry that matches one speed dial entry's number within a given provider,
 * and returns its ePkid. It returns null when nothing matches or the lookup fails. It queries the
 * number as stored and then, for numbers starting with plus or backslash, an escaped form, in the
 * same way as the per-user task in this package.
 */
package com.midator.platform.presence.register.tasks.speeddial;

import com.midator.platform.services.axl_query.model.DirectoryEntry;
import com.midator.platform.services.axl_query.persistence.DirectoryEntryDao;
import com.midator.platform.services.speeddial.model.SpeedDialEntry;
import com.midator.platform.services.telephony.persistence.ProviderConfigDao;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Looks up the directory entry ePkid matching the number of a speed dial entry.
 */
@Component("speedDialEntryMonitorInitializeTask")
public class SpeedDialEntryMonitorInitializeTask {
    private final Logger logger = LoggerFactory.getLogger(SpeedDialEntryMonitorInitializeTask.class);

    @Autowired
    private DirectoryEntryDao directoryEntryDao;
    @Autowired
    private ProviderConfigDao providerConfigDao;

    /**
     * Runs in a Spring-managed transaction when called through the bean. It does not modify the
     * speed dial entry it is given.
     */
    @Transactional
    public String initializedSpeedDial(SpeedDialEntry speedDialEntry, Long providerId) {
        logger.debug("Initializing observers on speedDial entry. speedDialEntry = {}", speedDialEntry);

        String ePkid = null;
        try {
            Collection<DirectoryEntry> directoryEntryList =
                    directoryEntryDao.findByTelephoneNumberAndProviderId(speedDialEntry.getNumber(), providerId);

            // The second query runs only when the first finds nothing: "+4930" and "\+4930" are
            // both retried as "\\+4930", and other numbers are not retried.
            if (directoryEntryList.size() == 0) {
                if (speedDialEntry.getNumber().startsWith("+")) {
                    directoryEntryList = directoryEntryDao.findByTelephoneNumberAndProviderId(
                            "\\\\" + speedDialEntry.getNumber(), providerId);
                } else if (speedDialEntry.getNumber().startsWith("\\")) {
                    directoryEntryList = directoryEntryDao.findByTelephoneNumberAndProviderId(
                            "\\" + speedDialEntry.getNumber(), providerId);
                }
            }

            // With several matches, the first in iteration order wins.
            if(directoryEntryList.size() > 0){
                DirectoryEntry directory = directoryEntryList.iterator().next();
                ePkid = directory.getePkid();
            }

            logger.debug("Done initializing observers on speedDial entry. speedDialEntry = {}", speedDialEntry);

        } catch (Exception e) {
            // Exceptions are logged and not rethrown, so callers see null both for no match and
            // for a failure.
            logger.error(" Exception caught initializing speedDial entry observers. speedDialEntry = {}, error = {}, cause = {}", speedDialEntry, e.getMessage(), e.getCause());
        }

        return ePkid;
    }


}
