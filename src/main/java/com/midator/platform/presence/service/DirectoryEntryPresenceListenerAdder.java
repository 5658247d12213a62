/*
 * Sets up presence monitoring for one device. It creates the device's terminal through the given
 * CiscoProvider and narrows the terminal and address event filters. It then attaches one handler
 * per address as an address and call observer, and the first handler also as the terminal
 * observer. Each handler comes from the bean factory and is stored in the shared handler registry.
 * afterPropertiesSet must run first to build the read-write transaction template that run uses to
 * store failures as system error records, typed DIRECTORY_TERMINAL, DIRECTORY_ADDRESS or GENERAL
 * by where they occurred. Throwables are caught inside run; only a failure while storing the
 * GENERAL record leaves it.
 */
package com.midator.platform.presence.service;

import com.midator.platform.monitor.service.SystemError;
import com.midator.platform.monitor.service.SystemErrorDao;
import com.midator.platform.monitor.service.SystemErrorTypeEnum;
import com.cisco.jtapi.extensions.CiscoAddrEvFilter;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoProvider;
import com.cisco.jtapi.extensions.CiscoTermEvFilter;
import com.cisco.jtapi.extensions.CiscoTerminal;

import java.util.Hashtable;

import javax.annotation.PostConstruct;
import javax.telephony.Address;

import org.apache.commons.lang3.builder.ToStringBuilder;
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
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Creates the terminal of a device and registers presence observers on the terminal and its addresses.
 * Failures are stored as system errors.
 */

@Component("directoryEntryPresenceListenerAdder")
@Scope("prototype")
public class DirectoryEntryPresenceListenerAdder implements Runnable {

    private final Logger logger = LoggerFactory.getLogger(DirectoryEntryPresenceListenerAdder.class);

    private final String ePkid;
    /**
     * Prefix of the registry keys, and stored on every system error record.
     */
    private final String deviceEpkid;
    private final String deviceName;
    private final Long providerId;
    /**
     * May be null; run then only logs a warning.
     */
    private final CiscoProvider ciscoProvider;

    /**
     * Shared map of active handlers keyed "deviceEpkid-lineName". A later run for the same device
     * and line replaces the stored handler.
     */
    @Autowired
    private Hashtable<String, DirectoryEntryChangePresenceEventHandler> directoryEntryEventHandlerRegistry;
    /**
     * Used to create one handler per address, with constructor arguments.
     */
    @Autowired
    private BeanFactory beanFactory;
    @Autowired
    private PlatformTransactionManager platformTransactionManager;
    @Autowired
    private SystemErrorDao systemErrorDao;
    /**
     * Built in afterPropertiesSet. Each error record is written through its own execute call,
     * which joins a transaction already active on the thread if there is one.
     */
    private TransactionTemplate transactionTemplate;

    @PostConstruct
    public void afterPropertiesSet() {
        DefaultTransactionDefinition def = new DefaultTransactionDefinition();
        def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        def.setReadOnly(false);

        transactionTemplate = new TransactionTemplate(platformTransactionManager, def);
    }

    /**
     * Prototype-scoped, so each instance describes one device and its provider.
     */
    public DirectoryEntryPresenceListenerAdder(String deviceName, String ePkid, String deviceEpkid, Long providerId, CiscoProvider ciscoProvider) {
        this.deviceName = deviceName;
        this.ePkid = ePkid;
        this.deviceEpkid = deviceEpkid;
        this.providerId = providerId;
        this.ciscoProvider = ciscoProvider;
    }

    public void run() {

        logger.info("Setting up monitor for device/directory entry. epKid = {} - devicePkid = {}", ePkid, deviceEpkid);
        // Together with the END log, this brackets the run in milliseconds.
        logger.warn("START ADDER PRESENCE - Milliseconds : {}", System.currentTimeMillis());

        try {
            if (ciscoProvider != null) {

                //Setup listener for AXL directory entry

                CiscoAddress ciscoAddress = null;
                CiscoTerminal ciscoTerminal = null;
                DirectoryEntryChangePresenceEventHandler directoryEntryChangePresenceEventHandler = null;

                // Throwable is caught, so errors as well as exceptions from terminal creation
                // become a DIRECTORY_TERMINAL record.
                try {
                    logger.debug("Trying to create Terminal {}", deviceName);
                    ciscoTerminal = ciscoProvider.createTerminal(deviceName);
                } catch (final Throwable ex) {

                    logger.error(" Exception caught setting up terminal. ciscoProvider = " + (ciscoProvider != null ? ciscoProvider : "undefined") +
                            ", terminalName = " + (deviceName != null ? deviceName : "undefined") + ", Error = " + (ex.getMessage() != null ? ex.getMessage() : "") +
                            ", Cause = " + (ex.getCause() != null ? ex.getCause() : "") + " ");

                    transactionTemplate.execute(new TransactionCallbackWithoutResult() {
                        public void doInTransactionWithoutResult(TransactionStatus ts) {
                            SystemError systemError = new SystemError();
                            systemError.setName(deviceName);
                            systemError.setDevicePkid(deviceEpkid);
                            systemError.setePkid(ePkid);
                            systemError.setMessage(ex.toString() + " | " + ex.getMessage());
                            // The detail keeps only the top two stack frames.
                            systemError.setDetail(ex.getStackTrace()[0].toString() + " | " + ex.getStackTrace()[1].toString());
                            systemError.setProviderId(providerId);
                            systemError.setType(SystemErrorTypeEnum.DIRECTORY_TERMINAL.name());
                            systemErrorDao.create(systemError);
                        }
                    });

                } finally {
                    // The finally block runs after either outcome, but the terminal is non-null
                    // only when createTerminal returned one. If writing the terminal error record
                    // throws, that throwable still reaches the outer catch after this block.
                    if (ciscoTerminal != null) {

                        try {

                            final Address[] ciscoAddresses = ciscoTerminal.getAddresses();
                            // The terminal filter is set once, before any observer is added. Each
                            // address filter is set inside the loop, before that address gets its
                            // observers.
                            setCiscoTerminalEvFilters(ciscoTerminal);
                            boolean isTerminalObsAdded = false;

                            for (Address address : ciscoAddresses) {

                                ciscoAddress = (CiscoAddress) address;
                                setCiscoAddressEvFilters(ciscoAddress);    //Set CiscoAddrEvFilter object

                                directoryEntryChangePresenceEventHandler = (DirectoryEntryChangePresenceEventHandler)
                                        beanFactory.getBean("directoryEntryChangePresenceEventHandler",
                                                new Object[]{deviceName, providerId, ciscoAddress, ciscoTerminal});

                                // Keeps the terminal to a single observer from this run, however
                                // many lines the device has.
                                if (!isTerminalObsAdded) {
                                    isTerminalObsAdded = true;
                                    //add observer for cisco terminal
                                    ciscoTerminal.addObserver(directoryEntryChangePresenceEventHandler);
                                }

                                //add observer for cisco address
                                logger.debug("Adding cisco address observer for device: {} - line: {}  ", deviceName, ciscoAddress.getName());
                                // The same handler is added as address observer and as call
                                // observer, and then registered.
                                ciscoAddress.addObserver(directoryEntryChangePresenceEventHandler);

                                //add observer for call observer
                                ciscoAddress.addCallObserver(directoryEntryChangePresenceEventHandler);

                                // One handler per line of the device, under "devicePkid-line".
                                directoryEntryEventHandlerRegistry.put(deviceEpkid + "-" + ciscoAddress.getName(), directoryEntryChangePresenceEventHandler);
                            }

                        } //record failures while adding observers
                        catch (final Throwable ex) {
                            // A failure on one line stops the loop, and observers and registry
                            // entries from earlier lines stay as they are. The record is typed
                            // DIRECTORY_ADDRESS and its message is the throwable's toString only.
                            transactionTemplate.execute(new TransactionCallbackWithoutResult() {
                                public void doInTransactionWithoutResult(TransactionStatus ts) {
                                    SystemError systemError = new SystemError();
                                    systemError.setDevicePkid(deviceEpkid);
                                    systemError.setePkid(ePkid);
                                    systemError.setName(deviceName);
                                    systemError.setMessage(ex.toString());
                                    systemError.setDetail(ex.getStackTrace()[0].toString() + " " + ex.getStackTrace()[1].toString());
                                    systemError.setProviderId(providerId);
                                    systemError.setType(SystemErrorTypeEnum.DIRECTORY_ADDRESS.name());
                                    systemErrorDao.create(systemError);
                                }
                            });
                        }
                    } //terminal is not null
                }
            }
            else {
                logger.warn("Unable to setup AXL directory entry monitor. Unknown or out of service provider. DeviceName = {} - epkid = {}", deviceName, ePkid);
            }

        } catch (final Throwable e) {
            // Catches anything not handled above, including a failure while writing either of the
            // earlier kinds of record, and stores a GENERAL record.
            logger.error(" Exception caught setting up monitor for AXL directory entry. DeviceName = {} - epkid = {} ", deviceName, ePkid, e);
            transactionTemplate.execute(new TransactionCallbackWithoutResult() {
                public void doInTransactionWithoutResult(TransactionStatus ts) {
                    SystemError systemError = new SystemError();
                    systemError.setName(deviceName);
                    systemError.setDevicePkid(deviceEpkid);
                    systemError.setePkid(ePkid);
                    systemError.setMessage(e.toString() + " | " + e.getMessage());
                    systemError.setDetail(e.getStackTrace()[0].toString() + " " + e.getStackTrace()[1].toString());
                    systemError.setProviderId(providerId);
                    systemError.setType(SystemErrorTypeEnum.GENERAL.name());
                    systemErrorDao.create(systemError);
                }
            });
        }
        // Skipped only if writing the GENERAL record throws, since that throwable leaves run.
        logger.info("END ADDER PRESENCE - Milliseconds : {}", System.currentTimeMillis());
    }

    /**
     * Reads the address's current filter and enables only monitoring-terminated among the flags
     * set here. It turns off intercom, park, pickup group, recording config and voicemail pilot
     * events, then writes the filter back. Flags not named keep their values.
     */
    private void setCiscoAddressEvFilters(CiscoAddress ciscoAddress) {
        CiscoAddrEvFilter ciscoAddrEvFilter = ciscoAddress.getFilter();

        //Event filters
        ciscoAddrEvFilter.setCiscoAddrIntercomInfoChangedEvFilter(false);
        ciscoAddrEvFilter.setCiscoAddrIntercomInfoRestorationFailedEvFilter(false);
        ciscoAddrEvFilter.setCiscoAddrMonitoringTerminatedEvFilter(true);
        ciscoAddrEvFilter.setCiscoAddrParkStatusEvFilter(false);
        ciscoAddrEvFilter.setCiscoAddrPickupGroupChangedEvFilter(false);
        ciscoAddrEvFilter.setCiscoAddrRecordingConfigChangedEvFilter(false);
        ciscoAddrEvFilter.setCiscoAddrVoiceMailPilotChangedEvFilter(false);

        logger.info("Setting address filter. ciscoAddrEvFilter = {}", ToStringBuilder.reflectionToString(ciscoAddrEvFilter));

        ciscoAddress.setFilter(ciscoAddrEvFilter);
    }

    /**
     * Same read, change and write-back for the terminal. Device state active, alerting, held and
     * idle events and both DND events are on. Button presses, device data, whisper, RTP, RTP key
     * events and snapshots are off.
     */
    private void setCiscoTerminalEvFilters(CiscoTerminal ciscoTerminal) {
        CiscoTermEvFilter ciscoTermEvFilter = ciscoTerminal.getFilter();

        //Data filters
        ciscoTermEvFilter.setButtonPressedEnabled(false);
        ciscoTermEvFilter.setDeviceDataEnabled(false);

        //Event filters
        ciscoTermEvFilter.setDeviceStateActiveEvFilter(true);
        ciscoTermEvFilter.setDeviceStateAlertingEvFilter(true);
        ciscoTermEvFilter.setDeviceStateHeldEvFilter(true);
        ciscoTermEvFilter.setDeviceStateIdleEvFilter(true);
        ciscoTermEvFilter.setDeviceStateWhisperEvFilter(false);
        ciscoTermEvFilter.setDNDChangedEvFilter(true);
        ciscoTermEvFilter.setDNDOptionChangedEvFilter(true);
        ciscoTermEvFilter.setRTPEventsEnabled(false);
        ciscoTermEvFilter.setRTPKeyEventsEnabled(false);
        ciscoTermEvFilter.setSnapshotEnabled(false);

        logger.info("Setting terminal filter. ciscoTermEvFilter = {}", ToStringBuilder.reflectionToString(ciscoTermEvFilter));

        ciscoTerminal.setFilter(ciscoTermEvFilter);
    }
}
