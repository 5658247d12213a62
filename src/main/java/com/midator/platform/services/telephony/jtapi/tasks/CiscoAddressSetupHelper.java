/*
 * Turns an address name and optional partition into a CiscoAddress with a fixed event filter,
 * caching results in the shared knownCiscoAddresses map keyed by provider, name and partition. The
 * provider overload asks the provider for the exact address. When the provider rejects the
 * arguments with InvalidArgumentException, it falls back to a case-insensitive suffix scan of all
 * provider addresses. The terminal overload searches only that terminal's addresses for an exact
 * name and partition. Both hold the map's lock for the whole lookup, apply identical filter
 * settings before caching, and return null when nothing suitable is found.
 */
package com.midator.platform.services.telephony.jtapi.tasks;

import com.cisco.jtapi.extensions.CiscoAddrEvFilter;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoProvider;
import com.cisco.jtapi.extensions.CiscoTerminal;

import javax.telephony.Address;
import javax.telephony.InvalidArgumentException;
import javax.telephony.ResourceUnavailableException;

import java.util.regex.Pattern;

import org.apache.commons.collections.map.MultiKeyMap;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("ciscoAddressSetupHelper")
@Scope("prototype")
public class CiscoAddressSetupHelper {

    private final Logger logger = LoggerFactory.getLogger(CiscoAddressSetupHelper.class);

    /**
     * Commons Collections map with three-part keys: provider, address name and partition. It is
     * also the monitor both overloads synchronize on, so lookups and caching never interleave.
     */
    @Autowired
    private MultiKeyMap knownCiscoAddresses;

    /**
     * Works only when the provider is non-null and IN_SERVICE. Otherwise it logs and returns null
     * without touching the cache.
     */
    public CiscoAddress setUpCiscoAddress(CiscoProvider ciscoProvider, String addressName, String partition) {
        CiscoAddress ciscoAddress = null;

        if ((ciscoProvider != null) && (ciscoProvider.getState() == CiscoProvider.IN_SERVICE)) {

            synchronized (knownCiscoAddresses) {
                // A cache hit is returned as is, since filters were set before caching.
                ciscoAddress = (CiscoAddress) knownCiscoAddresses.get(ciscoProvider, addressName, partition);

                if (ciscoAddress == null) {
                    try {
                        // A null or empty partition both mean "no partition" and use the name-only
                        // lookup.
                        if (partition != null && !"".equals(partition)) {
                            ciscoAddress = (CiscoAddress) ciscoProvider.getAddress(addressName, partition);
                        } else {
                            ciscoAddress = (CiscoAddress) ciscoProvider.getAddress(addressName);
                        }

                        logger.debug("ciscoAddress = {}", ToStringBuilder.reflectionToString(ciscoAddress));

                        // The filter is edited and then written back with setFilter. Only the
                        // monitoring-terminated event is enabled. Intercom info, intercom
                        // restoration failure, park status, pickup group, recording config and
                        // voice-mail pilot events are disabled.
                        CiscoAddrEvFilter ciscoAddrEvFilter = ciscoAddress.getFilter();

                        ciscoAddrEvFilter.setCiscoAddrIntercomInfoChangedEvFilter(false);
                        ciscoAddrEvFilter.setCiscoAddrIntercomInfoRestorationFailedEvFilter(false);
                        ciscoAddrEvFilter.setCiscoAddrMonitoringTerminatedEvFilter(true);
                        ciscoAddrEvFilter.setCiscoAddrParkStatusEvFilter(false);
                        ciscoAddrEvFilter.setCiscoAddrPickupGroupChangedEvFilter(false);
                        ciscoAddrEvFilter.setCiscoAddrRecordingConfigChangedEvFilter(false);
                        ciscoAddrEvFilter.setCiscoAddrVoiceMailPilotChangedEvFilter(false);

                        logger.info("Setting address filter. ciscoAddrEvFilter = {}", ToStringBuilder.reflectionToString(ciscoAddrEvFilter));
                        ciscoAddress.setFilter(ciscoAddrEvFilter);

                        // Caching happens after the filter is applied, so cached entries are
                        // always configured. The key is the address's own name and partition,
                        // which can differ from the requested ones. For example, an empty
                        // requested partition will not match a reported one, so a repeat request
                        // misses the cache and looks up again.
                        knownCiscoAddresses.put(ciscoProvider, ciscoAddress.getName(), ciscoAddress.getPartition(), ciscoAddress);
                    } catch (InvalidArgumentException e) {
                        // Only InvalidArgumentException triggers the fallback. Other exceptions
                        // from the exact lookup propagate to the caller.
                        logger.warn("CiscoAddressSetupHelper: Exception caught setting up transient monitor. addressName = {}, partition = {}, error = {}, cause = {}",
                                addressName, partition, e.getMessage(), e.getCause());

                        try {
                            // Fallback used when the exact lookup is rejected: the first provider
                            // address whose name ends with addressName, ignoring case, is taken,
                            // limited to the requested partition when one is given.
                            Address[] addressList = ciscoProvider.getAddresses();
                            for (Address address : addressList) {

                                // addressName is quoted, so it is matched literally as a suffix.
                                // For example, "1001" matches both "1001" and "+41001".
                                boolean isFound = address.getName().matches("(?i).*" + Pattern.quote(addressName))
                                        && (partition == null || "".equals(partition)
                                                || partition.equals(((CiscoAddress) address).getPartition()));

                                if (isFound) {
                                    // A fallback match gets the same filter settings as an exact
                                    // lookup.
                                    ciscoAddress = (CiscoAddress) address;
                                    CiscoAddrEvFilter ciscoAddrEvFilter = ciscoAddress.getFilter();

                                    ciscoAddrEvFilter.setCiscoAddrIntercomInfoChangedEvFilter(false);
                                    ciscoAddrEvFilter.setCiscoAddrIntercomInfoRestorationFailedEvFilter(false);
                                    ciscoAddrEvFilter.setCiscoAddrMonitoringTerminatedEvFilter(true);
                                    ciscoAddrEvFilter.setCiscoAddrParkStatusEvFilter(false);
                                    ciscoAddrEvFilter.setCiscoAddrPickupGroupChangedEvFilter(false);
                                    ciscoAddrEvFilter.setCiscoAddrRecordingConfigChangedEvFilter(false);
                                    ciscoAddrEvFilter.setCiscoAddrVoiceMailPilotChangedEvFilter(false);

                                    logger.info("Setting address filter. ciscoAddrEvFilter = {}", ToStringBuilder.reflectionToString(ciscoAddrEvFilter));
                                    ciscoAddress.setFilter(ciscoAddrEvFilter);

                                    // The match is cached under its full name. A request for
                                    // "1001" that matched "+41001" is stored as "+41001", so the
                                    // same request searches again next time.
                                    knownCiscoAddresses.put(ciscoProvider, ciscoAddress.getName(), ciscoAddress.getPartition(), ciscoAddress);
                                    // The first match wins; partition is checked only when one
                                    // is given.
                                    break;
                                }
                            }

                        } catch (ResourceUnavailableException e1) {
                            // When the provider's address list is unavailable, ciscoAddress stays
                            // null and null is returned.
                            logger.error(" Exception in second change looking for matches. addressName = {}, partition = {}, error = {}, cause = {}",
                                    addressName, partition, e1.getMessage(), e1.getCause());
                        }
                    }
                }
            }
        } else {
            // Reached for a null provider and for a provider in any state other than IN_SERVICE.
            logger.warn("Requested monitoring on unknown or uninitialized provider. addressName = {}, partition = {}, ciscoProvider = {}",
                    addressName, partition, ciscoProvider);
        }

        return ciscoAddress;
    }

    /**
     * Unlike the provider overload, this does not check provider state. It matches names exactly
     * and case-sensitively, and compares partitions with equality. Both null counts as equal, but
     * an empty string does not match a null partition, whereas the other overload treats "" as no
     * partition.
     */
    public CiscoAddress setUpCiscoAddress(CiscoTerminal ciscoTerminal, String addressName, String partition) {
        CiscoAddress ciscoAddress = null;

        if (ciscoTerminal != null) {

            synchronized (knownCiscoAddresses) {
                // Keys use the terminal's provider, so entries are shared with the provider
                // overload.
                ciscoAddress = (CiscoAddress) knownCiscoAddresses.get(ciscoTerminal.getProvider(), addressName, partition);

                if (ciscoAddress == null) {
                    Address[] addresses = ciscoTerminal.getAddresses();
                    // The loop ends at the first match because ciscoAddress becomes non-null.
                    for (int i = 0; (i < addresses.length) && (ciscoAddress == null); i++) {
                        if (addresses[i].getName().equals(addressName) &&
                                ObjectUtils.equals(((CiscoAddress) addresses[i]).getPartition(), partition) /* Handle (partition == null) */) {
                            ciscoAddress = (CiscoAddress) addresses[i];
                            logger.debug("ciscoAddress = {}", ToStringBuilder.reflectionToString(ciscoAddress));

                            CiscoAddrEvFilter ciscoAddrEvFilter = ciscoAddress.getFilter();

                            ciscoAddrEvFilter.setCiscoAddrIntercomInfoChangedEvFilter(false);
                            ciscoAddrEvFilter.setCiscoAddrIntercomInfoRestorationFailedEvFilter(false);
                            ciscoAddrEvFilter.setCiscoAddrMonitoringTerminatedEvFilter(true);
                            ciscoAddrEvFilter.setCiscoAddrParkStatusEvFilter(false);
                            ciscoAddrEvFilter.setCiscoAddrPickupGroupChangedEvFilter(false);
                            ciscoAddrEvFilter.setCiscoAddrRecordingConfigChangedEvFilter(false);
                            ciscoAddrEvFilter.setCiscoAddrVoiceMailPilotChangedEvFilter(false);

                            logger.info("Setting address filter. ciscoAddrEvFilter = {}", ToStringBuilder.reflectionToString(ciscoAddrEvFilter));
                            ciscoAddress.setFilter(ciscoAddrEvFilter);

                            knownCiscoAddresses.put(ciscoTerminal.getProvider(), ciscoAddress.getName(), ciscoAddress.getPartition(), ciscoAddress);
                        }
                    }
                }
            }
        } else {
            logger.warn("Requested monitoring on unknown or uninitialized terminal. addressName = {}, partition = {}, ciscoTerminal = {}",
                    addressName, partition, ciscoTerminal);
        }

        return ciscoAddress;
    }

    /**
     * Replaces the map and with it the lock object. A call already inside a synchronized block
     * keeps locking the previous map.
     */
    public void setKnownCiscoAddresses(MultiKeyMap knownCiscoAddresses) {
        this.knownCiscoAddresses = knownCiscoAddresses;
    }

    public static void main(String[] args) {
    }
}
