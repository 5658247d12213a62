/*
 * Reacts to a call-info change on a registered address by finding the stored Connection record
 * that belongs to it. handleEvent looks up the CiscoAddress registered under the source id and
 * ignores events about any other address. It then walks the call's connections to find the one on
 * that address whose attached object is a map keyed by the source id. The ConnectionInfo held
 * there supplies the id used to load the Connection from the database. The method reports what it
 * finds only through the log. Unlike the sibling handlers, this class does not extend
 * EventHandlerImplBase, so getEventId here is a plain method.
 */
package com.midator.platform.services.telephony.jtapi.event_handlers;

import com.midator.platform.services.telephony.model.Connection;
import com.midator.platform.services.telephony.model.ConnectionInfo;
import com.midator.platform.services.telephony.persistence.ConnectionDao;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoCallInfoChangedEv;
import com.cisco.jtapi.extensions.CiscoConnection;

import java.util.Hashtable;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Class that will handle CiscoCallInfoChangedEv
 */
@Component("ciscoCallInfoChangedEvHandler")
@Transactional
public class CiscoCallInfoChangedEvHandler {

    private final Logger logger = LoggerFactory.getLogger(CiscoCallInfoChangedEvHandler.class);

    /**
     * Registry of monitored addresses keyed by address id; the other handlers here inject a
     * Hashtable of the same type.
     */
    @Autowired
    private Hashtable<Long, CiscoAddress> addressRegistry;

    @Autowired
    private ConnectionDao connectionDao;

    @Autowired
    private BeanFactory beanFactory;

    /**
     * Handler which process the CiscoCallInfoChangedEv event received from JTAPI
     *
     * @param source
     * @param userId
     * @param jtapiEvent
     * @throws Exception
     */
    @Transactional
    public synchronized void handleEvent(final Long source, final Long userId, final CiscoCallInfoChangedEv jtapiEvent) throws Exception {
        logger.info("handleEvent invoked. source = {}, userId = {}, jtapiEvent = {}", source, userId, jtapiEvent);


         // Retrieve the address from repository
        CiscoAddress monitoredCiscoAddres = addressRegistry.get(source);
        if (monitoredCiscoAddres != null) {

            CiscoCall ciscoCall = (CiscoCall) jtapiEvent.getCall();
            // The cast assumes the event's address is a CiscoAddress.
            CiscoAddress ciscoAddress =  (CiscoAddress) jtapiEvent.getAddress();

            // only handle changes related to the monitored address
            if (monitoredCiscoAddres.equals(ciscoAddress)) {
                CiscoConnection ciscoConnection = null;

                Map<Long, ConnectionInfo> connectionInfoMap = null;
                ConnectionInfo connectionInfo = null;

                Connection connection = null;

                // locate the connection
                javax.telephony.Connection[] callConnections =  ciscoCall.getConnections();
                for (javax.telephony.Connection callConnectionConnection : callConnections) {
                    ciscoConnection = (CiscoConnection) callConnectionConnection;
                    // Expects the connection's application object to be a Map holding an entry for
                    // this source id; connections without an attached object are skipped.
                    if (ciscoConnection.getAddress().equals(monitoredCiscoAddres) && ciscoConnection.getObject() != null && ((Map) ciscoConnection.getObject()).containsKey(source)) {
                        connectionInfoMap = (Map<Long, ConnectionInfo>) ciscoConnection.getObject();
                        connectionInfo = connectionInfoMap.get(source);
                        logger.debug("connectionInfo = {}", connectionInfo);
                        // The loop does not stop at the first match, so if several connections
                        // match, the lookup for the last one is what remains in connection.
                        connection = connectionDao.findOne(connectionInfo.getId());
                        if (connection == null ) {
                            logger.warn("Connection was not found on database. connectionInfo = {}", connectionInfo);
                        }
                    }
                }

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
    protected Integer getEventId() {
        return CiscoCallInfoChangedEv.ID;
    }

    public void setConnectionDao(final ConnectionDao connectionDao) {
        this.connectionDao = connectionDao;
    }

    public void setAddressRegistry(final Hashtable<Long, CiscoAddress> addressRegistry) {
        this.addressRegistry = addressRegistry;
    }
}
