/*
 * Returns a CiscoTerminal for a provider and terminal name, and caches each terminal it sets up in
 * a shared MultiKeyMap keyed by the (provider, name) pair. On a cache miss it asks the provider
 * for the terminal. If that lookup throws InvalidArgumentException, it tries to create the
 * terminal instead. It then configures the terminal's event filter and stores the result. Every
 * cache read and write here happens while holding the map's monitor, so two calls through this
 * class for the same key cannot both run the setup. The result is null when the provider is null
 * or not in service, or when both lookup and creation fail.
 */
package com.midator.platform.services.telephony.jtapi.tasks;

import com.cisco.jtapi.extensions.CiscoProvider;
import com.cisco.jtapi.extensions.CiscoTermEvFilter;
import com.cisco.jtapi.extensions.CiscoTerminal;

import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidStateException;
import javax.telephony.PrivilegeViolationException;
import javax.telephony.Provider;

import org.apache.commons.collections.map.MultiKeyMap;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Looks up or creates CiscoTerminals and sets up their event filter.
 */
@Component("ciscoTerminalSetupHelper")
@Scope("prototype")
public class CiscoTerminalSetupHelper {

    private final Logger logger = LoggerFactory.getLogger(CiscoTerminalSetupHelper.class);

    /**
     * Holds CiscoTerminal values under two keys, the provider object and the terminal name. The
     * map object itself is the lock used in setUpCiscoTerminal.
     */
    @Autowired
    private MultiKeyMap knownCiscoTerminals;

    /**
     * Based on a map of known terminals, get and set-up a @see com.cisco.jtapi.extensions.CiscoTerminal object
     */
    public CiscoTerminal setUpCiscoTerminal(CiscoProvider ciscoProvider, String terminalName) {
        // Stays null, and is returned as null, unless a cached, looked-up or created terminal is
        // found below.
        CiscoTerminal ciscoTerminal = null;
        // Only a provider in Provider.IN_SERVICE state is used. Any other state, or a null
        // provider, skips the cache entirely and only logs a warning.
        if (ciscoProvider != null && ((ciscoProvider.getState() == Provider.IN_SERVICE))) {
            synchronized (knownCiscoTerminals) {
                // A cache hit is returned as it is, with no filter setup, because the filter was
                // already configured when it was first stored.
                ciscoTerminal = (CiscoTerminal) knownCiscoTerminals.get(ciscoProvider, terminalName);
                if (ciscoTerminal == null) {
                    try {
                        ciscoTerminal = (CiscoTerminal) ciscoProvider.getTerminal(terminalName);
                    } catch (InvalidArgumentException e) {
                        logger.error(" Exception caught setting up terminal. ciscoProvider = {}, terminalName = {} , error = {}, cause = {}",
                                ciscoProvider, terminalName, e.getMessage(), e.getCause());
                        // Creation is tried only when getTerminal throws InvalidArgumentException.
                        // Failures of createTerminal are logged and leave ciscoTerminal null.
                        try {
                            ciscoTerminal = ciscoProvider.createTerminal(terminalName);
                        } catch (InvalidArgumentException | InvalidStateException | PrivilegeViolationException e1) {
                            logger.error(" Exception caught setting up terminal. ciscoProvider = {}, terminalName = {} , error = {}, cause = {}",
                                    ciscoProvider, terminalName, e1.getMessage(), e1.getCause());
                        }
                    }

                    if (ciscoTerminal != null) {
                        // Button presses, device data, whisper state, RTP, RTP key and snapshot
                        // events are switched off. Active, alerting, held and idle device states
                        // and both DND change events are switched on.
                        CiscoTermEvFilter ciscoTermEvFilter = ciscoTerminal.getFilter();
                        ciscoTermEvFilter.setButtonPressedEnabled(false);
                        ciscoTermEvFilter.setDeviceDataEnabled(false);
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
                        // The edited filter is passed back through setFilter before the terminal
                        // is cached.
                        ciscoTerminal.setFilter(ciscoTermEvFilter);
                        // Only terminals that got this far are cached, so a failed setup is tried
                        // again on the next call for the same key.
                        knownCiscoTerminals.put(ciscoProvider, terminalName, ciscoTerminal);
                    } else {
                        logger.warn("Unable to set-up CiscoTerminal. ciscoProvider = {}, terminalName = {}", ciscoProvider, terminalName);
                    }
                }
            }
        } else {
            logger.warn("Requested monitoring on unknown or uninitialized provider. terminalName = {}, ciscoProvider = {}",
                    terminalName, ciscoProvider);
        }

        return ciscoTerminal;
    }

    /**
     * Replaces the injected map. It must be non-null before setUpCiscoTerminal runs, since
     * synchronizing on a null reference throws NullPointerException.
     */
    public void setKnownCiscoTerminals(MultiKeyMap knownCiscoTerminals) {
        this.knownCiscoTerminals = knownCiscoTerminals;
    }
}
