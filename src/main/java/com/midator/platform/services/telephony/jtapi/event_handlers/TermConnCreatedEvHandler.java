/*
 * Records each new terminal connection of a monitored address on the ConnectionInfo held for that
 * address. The ConnectionInfo is looked up in a map keyed by address id, stored as the application
 * object on the terminal connection's parent Cisco connection. The terminal connection is appended
 * to that entry's list. ConnInProgressEvHandler later reads the same map. Nothing is written to
 * the database here, although the DAOs are injected.
 */
package com.midator.platform.services.telephony.jtapi.event_handlers;

import com.midator.platform.services.telephony.model.ConnectionInfo;
import com.midator.platform.services.telephony.persistence.AddressDao;
import com.midator.platform.services.telephony.persistence.ConnectionDao;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoConnection;
import com.cisco.jtapi.extensions.CiscoTerminalConnection;

import java.util.Hashtable;
import java.util.Map;

import javax.telephony.events.TermConnCreatedEv;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("termConnCreatedEvHandler")
@Transactional
public class TermConnCreatedEvHandler extends EventHandlerImplBase<Long, TermConnCreatedEv> {

    private final Logger logger = LoggerFactory.getLogger(TermConnCreatedEvHandler.class);

    @Autowired
    private AddressDao addressDao;

    @Autowired
    private ConnectionDao connectionDao;

    @Autowired
    private Hashtable<Long, CiscoAddress> addressRegistry;

    @Autowired
    private Hashtable<String, ConnectionInfo> connectionRegistry;

    @Override
    @Transactional
    public synchronized void handleEvent(final Long source, final Long userId, final TermConnCreatedEv jtapiEvent) throws Exception {
        logger.info("handleEvent invoked. source = {}, userId = {}, jtapiEvent = {}", source, userId, jtapiEvent);

        // Source is the address id; an id not in the registry is logged and the event is skipped.
        final CiscoAddress monitoredCiscoAddress = addressRegistry.get(source);

        if (monitoredCiscoAddress != null) {
            // The map lives on the parent connection, so it is reached through getConnection on
            // the terminal connection.
            final CiscoTerminalConnection ciscoTerminalConnection = (CiscoTerminalConnection) jtapiEvent.getTerminalConnection();

            final CiscoConnection ciscoConnection = (CiscoConnection) ciscoTerminalConnection.getConnection();

            @SuppressWarnings("unchecked") final Map<Long, ConnectionInfo> connectionInfoMap = (Map<Long, ConnectionInfo>) ciscoConnection.getObject();

            // A missing map, or a map without an entry for this address, leaves the terminal
            // connection unrecorded and only logs a warning. For example, with source 7 and a map
            // holding only key 9, nothing is added.
            if (connectionInfoMap != null && connectionInfoMap.containsKey(source)) {
                connectionInfoMap.get(source).getTerminalConnections().add(ciscoTerminalConnection);
            } else {
                logger.warn("Missing connection info map on connection. source = {}, ciscoConnection = {}", source, ciscoConnection);
            }
        } else {
            logger.warn("Address was not found on registry. addressId = {}", source);
        }


    }

    @Override
    protected Integer getEventId() {
        // Registry key for this bean in the shared handler registry.
        return TermConnCreatedEv.ID;
    }

    /*
     * Object API
     */

    public void setAddressDao(final AddressDao addressDao) {
        this.addressDao = addressDao;
    }

    public void setConnectionDao(final ConnectionDao connectionDao) {
        this.connectionDao = connectionDao;
    }

    public void setAddressRegistry(final Hashtable<Long, CiscoAddress> addressRegistry) {
        this.addressRegistry = addressRegistry;
    }

    public void setConnectionRegistry(final Hashtable<String, ConnectionInfo> connectionRegistry) {
        this.connectionRegistry = connectionRegistry;
    }
}
