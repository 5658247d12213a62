/*
 * Marks the stored connection of an address as a connected conference call when JTAPI reports that
 * a conference has ended. handleEvent requires the source id to be present both in the in-memory
 * address registry and in the address table. It loads the Connection by that address's id, sets
 * its called address to the literal "Conference" and its status to CONNECTED, saves it, and posts
 * a ConnectionUpdatedEvent tagged with the user id. A miss at any of the three lookups logs a
 * warning and stops without changing anything.
 */
package com.midator.platform.services.telephony.jtapi.event_handlers;

import com.midator.platform.services.telephony.model.Address;
import com.midator.platform.services.telephony.model.Connection;
import com.midator.platform.services.telephony.model.ConnectionStatus;
import com.midator.platform.services.telephony.model.events.ConnectionUpdatedEvent;
import com.midator.platform.services.telephony.persistence.AddressDao;
import com.midator.platform.services.telephony.persistence.ConnectionDao;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoConferenceEndEv;

import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Class to handle CiscoConferenceEndEv events
 */
@Component("ciscoConferenceEndEvHandler")
@Transactional
public class CiscoConferenceEndEvHandler extends EventHandlerImplBase<Long, CiscoConferenceEndEv> {
    private final Logger logger = LoggerFactory.getLogger(CiscoConferenceEndEvHandler.class);
    @Autowired
    private ConnectionDao connectionDao;
    @Autowired
    private AddressDao addressDao;
    @Autowired
    private Hashtable<Long, CiscoAddress> addressRegistry;

    /**
     * Handler which process the CiscoConferenceEndEv event received from JTAPI
     *
     * @param source
     * @param userId
     * @param jtapiEvent
     * @throws Exception
     */
    @Override
    @Transactional
    public synchronized void handleEvent(final Long source, final Long userId, final CiscoConferenceEndEv jtapiEvent) throws Exception {
        logger.info("handleEvent invoked. source = {}, userId = {}, jtapiEvent = {}", source, userId, jtapiEvent);


        // Retrieve the address from repository
        CiscoAddress monitoredCiscoAddres = addressRegistry.get(source);
        if (monitoredCiscoAddres != null) {
            // The database Address, not the registry entry, supplies the id used for the
            // connection lookup.
            Address address = addressDao.findOne(source);

            // Retrieve the address from DB
            if (address != null) {
                // A connection row may be missing for the address; if findByAddressId returns
                // null, the event is logged and skipped.
                Connection connection = connectionDao.findByAddressId(address.getId());
                if (connection == null) {
                    logger.warn("Connection was not found on database. addressId = {}", address.getId());
                    return;
                }
                // Overwrites whatever called party the row held with this fixed label.
                connection.setCalledAddress("Conference");
                connection.setStatus(ConnectionStatus.CONNECTED);
                // The row is updated before the post, so the event carries the same object that
                // was just saved.
                connectionDao.update(connection);
                ConnectionUpdatedEvent connectionUpdatedEvent = new ConnectionUpdatedEvent(connection);
                // Listeners can use the user id to tell which user's console the update belongs
                // to.
                connectionUpdatedEvent.setUserId(userId);
                eventBus.post(connectionUpdatedEvent);
            } else {
                logger.warn("Address was not found on database. addressId = {}", source);
            }
        } else {
            logger.warn("Address was not found on registry. addressId = {}", source);
        }

    }

    /**
     * Method that will return the telephony related event id
     *
     * @return
     */
    @Override
    protected Integer getEventId() {
        return CiscoConferenceEndEv.ID;
    }

    public void setConnectionDao(final ConnectionDao connectionDao) {
        this.connectionDao = connectionDao;
    }

    public void setAddressDao(final AddressDao addressDao) {
        this.addressDao = addressDao;
    }

    public void setAddressRegistry(final Hashtable<Long, CiscoAddress> addressRegistry) {
        this.addressRegistry = addressRegistry;
    }
}
