/*
 * Marks the stored Connection as INUSE when a JTAPI in-use event arrives for a monitored address
 * on that address's own terminal, then posts a ConnectionInUseEvent. Checks run in order: a
 * registry entry for the source id, the event's connection belonging to the registered
 * CiscoAddress, an address record, a terminal name match, then a connection record. A missing
 * registry entry, address or connection logs a warning; the other failed checks end the call
 * silently. Unlike the held and talking handlers, the status is written with no guard and no
 * aggregation task is scheduled.
 */
package com.midator.platform.services.telephony.jtapi.event_handlers;

import com.midator.platform.presence.service.status.persistence.StatusDao;
import com.midator.platform.services.telephony.model.Address;
import com.midator.platform.services.telephony.model.Connection;
import com.midator.platform.services.telephony.model.ConnectionInfo;
import com.midator.platform.services.telephony.model.ConnectionStatus;
import com.midator.platform.services.telephony.model.events.ConnectionInUseEvent;
import com.midator.platform.services.telephony.persistence.AddressDao;
import com.midator.platform.services.telephony.persistence.ConnectionDao;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoConnection;
import com.cisco.jtapi.extensions.CiscoTerminalConnection;

import java.util.Hashtable;
import java.util.Map;

import javax.telephony.callcontrol.events.CallCtlTermConnInUseEv;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * CallCtlTermConnInUseEv event  handler 
 *
 */
@Component("CallCtlTermConnInUseEvHandler")
@Transactional
public class CallCtlTermConnInUseEvHandler extends EventHandlerImplBase<Long, CallCtlTermConnInUseEv> {
    
    private final Logger logger = LoggerFactory.getLogger(CallCtlTermConnInUseEvHandler.class);
    
    @Autowired
    private ConnectionDao connectionDao;
    
    @Autowired
    private AddressDao  addressDao;
    
    /**
     * Registry of monitored CiscoAddress objects, keyed by the address id that arrives as source.
     */
    @Autowired
    private Hashtable<Long, CiscoAddress> addressRegistry;
    
    @Autowired
    private BeanFactory beanFactory;
    
    @Autowired
    private StatusDao statusDao;

    
    /**
     * Handle CallCtlTermConnInUseEv event. First, we make sure event is related to an Address we are actually listening.
     * Then, we update the Connection status as 'in use' and expedite its state change with entities needing to know about it. 
     */
    @Transactional
    @Override
    public synchronized void handleEvent(Long source,Long userId, CallCtlTermConnInUseEv jtapiEvent) throws Exception {
        logger.info("handleEvent invoked. source = {}, userId = {}, jtapiEvent = {}",new Object[]{source,userId,jtapiEvent});    
        CiscoAddress monitoredCiscoAddres = addressRegistry.get(source);
        if(monitoredCiscoAddres != null) {
            CiscoTerminalConnection ciscoTerminalConnection = (CiscoTerminalConnection) jtapiEvent.getTerminalConnection();
            CiscoConnection  ciscoConnection = (CiscoConnection) ciscoTerminalConnection.getConnection();
            CiscoAddress ciscoAddress = (CiscoAddress) ciscoConnection.getAddress();
            // Events for a connection owned by any other address than the registered one are
            // dropped here without logging.
            if(monitoredCiscoAddres.equals(ciscoAddress)) {
                Address address = addressDao.findOne(source);
                if(address != null){
                    // Terminal names compare case-insensitively; an in-use event reported from
                    // another terminal leaves the connection untouched and logs nothing.
                    if(address.getTerminal().getName().equalsIgnoreCase(ciscoTerminalConnection.getTerminal().getName())){
	                    // The connection's attached object is read as a map from monitored address
	                    // id to ConnectionInfo, which gives the id of the stored Connection.
	                    @SuppressWarnings("unchecked")
	                    Map<Long, ConnectionInfo> connectionInfoMap = (Map<Long, ConnectionInfo>) ciscoConnection.getObject();               
	                    ConnectionInfo connectionInfo = connectionInfoMap.get(source); 
	                    logger.debug("connectionInfo = {}",connectionInfo);
	                    Connection connection = connectionDao.findOne(connectionInfo.getId());
	                    if(connection != null){
	                        // With no guard here, INUSE replaces HELD or TALKING; the held and
	                        // talking handlers in turn leave an INUSE connection alone.
	                        connection.setStatus(ConnectionStatus.INUSE);
	                        connectionDao.update(connection);
	                        connection.setStart(DateTime.now(DateTimeZone.UTC));
	                        ConnectionInUseEvent connectionConnectedEvent = new ConnectionInUseEvent(connection);
	                        // The posted event carries the user id stored on the address's
	                        // terminal; the userId argument is only logged.
	                        connectionConnectedEvent.setUserId(address.getTerminal().getUserId());
	                        eventBus.post(connectionConnectedEvent);
	                    } else {
	                        logger.warn("Connection was not found on database. connectionInfo = {}",connectionInfo);   
	                    } 
	                }
                } else {   
                    logger.warn("Address was not found on database. addressId = {}",source); 
                }
            }
        } else {
            logger.warn("Address was not found on registry. addressId = {}",source);
        }                                               
    }

    @Override
    protected Integer getEventId() {
        return CallCtlTermConnInUseEv.ID;
    }

    /**
     * These setters let the DAOs and registry be set by hand; the bean factory and status DAO come
     * only from field injection.
     */
    public void setConnectionDao(ConnectionDao connectionDao) {
        this.connectionDao = connectionDao;
    }    
    
    public void setAddressDao(AddressDao addressDao) {
        this.addressDao = addressDao;
    }        
    
    public void setAddressRegistry(Hashtable<Long, CiscoAddress> addressRegistry) {
        this.addressRegistry = addressRegistry;
    }    
    
}
