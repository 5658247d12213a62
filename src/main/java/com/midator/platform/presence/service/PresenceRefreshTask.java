/*
 * For each entry that has a number, finds the devices linked to that number, reads each device's
 * stored presence status, and posts a public status-changed event on the Guava EventBus for every
 * status found that is not UNAVAILABLE. The first entry's class picks one of two parallel paths,
 * speed-dial or directory. The paths differ in how the number is read and which event type is
 * built. A failure on one entry is logged and does not stop the others.
 */
package com.midator.platform.presence.service;

import com.midator.platform.presence.service.status.Status;
import com.midator.platform.presence.service.status.model.StatusEntry;
import com.midator.platform.presence.service.status.persistence.StatusDao;
import com.midator.platform.services.axl_query.model.Device;
import com.midator.platform.services.axl_query.model.DirectoryEntry;
import com.midator.platform.services.axl_query.model.events.AxlDirectoryEntryStatusChangedEvent;
import com.midator.platform.services.axl_query.persistence.DeviceDao;
import com.midator.platform.services.common.model.Entry;
import com.midator.platform.services.security.model.User;
import com.midator.platform.services.speeddial.model.SpeedDialEntry;
import com.midator.platform.services.speeddial.model.events.SpeedDialEntryStatusChangedEvent;
import com.google.common.eventbus.EventBus;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

// This task posts the status change events for the given directory/SD entries
@Component("presenceRefreshTask")
@Scope("prototype")
public class PresenceRefreshTask implements Runnable {

    private final Logger logger = LoggerFactory.getLogger(PresenceRefreshTask.class);

    @Autowired
    private EventBus eventBus;

    @Autowired
    private DeviceDao deviceDao;

    @Autowired
    private StatusDao statusDao;

    private final User currentUser;
    private final Collection<Entry> entries;
    /**
     * Passed into each speed-dial event along with the entry id; the directory path does not use
     * it.
     */
    private final Long id;

    // Constructor
    public PresenceRefreshTask(User currentUser, Collection<Entry> entries, Long id) {
        this.currentUser = currentUser;
        this.entries = entries;
        this.id = id;
    }

    @Override
    @Transactional
    public void run() {

        // entries must be non-empty and all of the first element's type, since each element is
        // cast to that type outside the per-entry try and a failed cast ends run.
        if(entries.iterator().next() instanceof SpeedDialEntry){

            logger.debug("Getting first Speed Dial Entry status.");

            for(Entry entry : entries) {

                SpeedDialEntry speedDialEntry = (SpeedDialEntry) entry;

                // Entries with a null number are skipped without logging.
                if(speedDialEntry.getNumber() != null) {

                    try {

                        // Devices are looked up by the entry's number alone; an empty result only
                        // logs at debug level and posts nothing.
                        Collection<Device> deviceList = deviceDao.findAllByEpkidAndLine(speedDialEntry.getNumber());

                        if (deviceList.size() > 0) {

                            for (Device device : deviceList) {

                                String deviceNameToSearch = device.getName();

                                // The status row is matched on number, device name and provider
                                // id, with the DirectoryEntry simple name as the type even on this
                                // speed-dial path.
                                StatusEntry statusEntry = statusDao.findByNumberAndDeviceNameAndProviderIdAndType(
                                        speedDialEntry.getNumber(), deviceNameToSearch, speedDialEntry.getProviderId(), DirectoryEntry.class.getSimpleName());

                                // A missing row or an UNAVAILABLE status posts nothing. Each
                                // matching device posts its own event, so an entry on two devices
                                // can post twice.
                                if (statusEntry != null && !Status.UNAVAILABLE.equals(statusEntry.getStatus())) {

                                    logger.debug("Setting status {} - for number: {} ", statusEntry.getStatus().toString(), speedDialEntry.getNumber());

                                    SpeedDialEntryStatusChangedEvent speedDialEntryStatusChangedEvent =
                                            new SpeedDialEntryStatusChangedEvent(deviceNameToSearch, speedDialEntry.getProviderId(), speedDialEntry.getId(), id, statusEntry.getStatus());

                                    speedDialEntryStatusChangedEvent.setPublic(true);

                                    eventBus.post(speedDialEntryStatusChangedEvent);

                                }

                            }

                        } else {
                            logger.debug("SpeedDialEntry does not have devices. No status will be shown {} - {}", speedDialEntry.getName(), speedDialEntry.getNumber());
                        }

                    } catch (Exception e) {
                        // Covers the DAO lookups and event posting for this entry only; the entry
                        // is logged and the loop moves to the next one.
                        logger.error(" Error processing SpeedDialEntry and status, SpeedDialEntry = {}, error = {}, cause = {}  ", (SpeedDialEntry) entry, e.getMessage(), e.getCause());
                    }

                }

            }

        } else {

            logger.debug("Getting first Directory Entry status.");

            for(Entry entry : entries) {

                DirectoryEntry axlDirectoryEntry = (DirectoryEntry) entry;

                if(axlDirectoryEntry.getTelephoneNumber() != null) {

                    try {

                        // Same device lookup as the speed-dial path, keyed by the directory
                        // entry's telephone number.
                        Collection<Device> deviceList = deviceDao.findAllByEpkidAndLine(axlDirectoryEntry.getTelephoneNumber());

                        if (deviceList.size() > 0) {

                            for (Device device : deviceList) {

                                String deviceNameToSearch = device.getName();

                                StatusEntry statusEntry = statusDao.findByNumberAndDeviceNameAndProviderIdAndType(
                                        axlDirectoryEntry.getTelephoneNumber(), deviceNameToSearch, axlDirectoryEntry.getProviderId(), DirectoryEntry.class.getSimpleName());

                                if (statusEntry != null && !Status.UNAVAILABLE.equals(statusEntry.getStatus())) {

                                    logger.debug("Setting status {} - for number: {} ", statusEntry.getStatus().toString(), axlDirectoryEntry.getTelephoneNumber());

                                    // Unlike the speed-dial event, this one carries no task id.
                                    AxlDirectoryEntryStatusChangedEvent axlDirectoryEntryStatusChangedEvent =
                                            new AxlDirectoryEntryStatusChangedEvent(deviceNameToSearch, axlDirectoryEntry.getProviderId(), axlDirectoryEntry.getId(), statusEntry.getStatus());

                                    axlDirectoryEntryStatusChangedEvent.setPublic(true);

                                    eventBus.post(axlDirectoryEntryStatusChangedEvent);

                                }

                            }

                        } else {
                            // The first and last names are joined with no separator in this log
                            // line.
                            logger.debug("DirectoryEntry does not have devices. No status will be shown {} - {}", axlDirectoryEntry.getFirstName() + "" + axlDirectoryEntry.getLastName(), axlDirectoryEntry.getTelephoneNumber());
                        }

                    } catch (Exception e) {
                        logger.error(" Error processing SpeedDialEntry and status, DirectoryEntry = {}, error = {}, cause = {}  ", (DirectoryEntry) entry, e.getMessage(), e.getCause());
                    }

                }

            }


        }



    }

}
