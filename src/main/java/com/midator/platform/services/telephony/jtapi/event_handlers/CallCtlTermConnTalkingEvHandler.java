/*
 * Marks the stored Connection as TALKING when a JTAPI talking event arrives for a monitored
 * address, unless it is already INUSE, and then spreads the change in three steps. A
 * ConnectionConnectedEvent carrying the stored terminal name is posted, an aggregation task is
 * scheduled when event retention is on, and the address's presence entry is set to BUSY. The
 * checks before that run in the same order as in the held handler: registry entry, matching
 * CiscoAddress, address record, connection record. The presence step touches only an existing
 * StatusEntry that is not UNAVAILABLE, and only then posts an AddressStatusChangedEvent.
 */
package com.midator.platform.services.telephony.jtapi.event_handlers;

import com.midator.platform.mongo.model.SystemGeneralConfigurations;
import com.midator.platform.presence.service.status.Status;
import com.midator.platform.presence.service.status.model.StatusEntry;
import com.midator.platform.presence.service.status.persistence.StatusDao;
import com.midator.platform.services.telephony.jtapi.event.aggregator.JtapiEventAggregatorTask;
import com.midator.platform.services.telephony.model.Address;
import com.midator.platform.services.telephony.model.Connection;
import com.midator.platform.services.telephony.model.ConnectionInfo;
import com.midator.platform.services.telephony.model.ConnectionStatus;
import com.midator.platform.services.telephony.model.events.AddressStatusChangedEvent;
import com.midator.platform.services.telephony.model.events.ConnectionConnectedEvent;
import com.midator.platform.services.telephony.persistence.AddressDao;
import com.midator.platform.services.telephony.persistence.ConnectionDao;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoConnection;
import com.cisco.jtapi.extensions.CiscoTerminalConnection;

import java.util.Hashtable;
import java.util.Map;

import javax.telephony.callcontrol.events.CallCtlTermConnTalkingEv;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * CallCtlTermConnTalkingEv event handler
 * 
 */
@Component("callCtlTermConnTalkingEvHandler")
@Transactional
public class CallCtlTermConnTalkingEvHandler extends EventHandlerImplBase<Long, CallCtlTermConnTalkingEv> {

    private final Logger logger = LoggerFactory.getLogger(CallCtlTermConnTalkingEvHandler.class);

    @Autowired
    private ConnectionDao connectionDao;

    @Autowired
    private AddressDao addressDao;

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
     * Supplies the number of days to keep events; zero turns off the aggregation task below.
     */
    @Autowired
    private SystemGeneralConfigurations systemGeneralConfigurations;   

    /**
     * Handle CallCtlTermConnTalkingEv event. First, we make sure event is
     * related to an Address we are actually listening. Then, we update the
     * Connection status as 'talking' and expedite its state change with
     * entities needing to know about it.
     */
    @Transactional
    @Override
    public synchronized void handleEvent(Long source, Long userId, CallCtlTermConnTalkingEv jtapiEvent) throws Exception {
        logger.info("handleEvent invoked. source = {}, userId = {}, jtapiEvent = {}", new Object[] { source, userId, jtapiEvent });
        CiscoAddress monitoredCiscoAddres = addressRegistry.get(source);
        if (monitoredCiscoAddres != null) {
            CiscoTerminalConnection ciscoTerminalConnection = (CiscoTerminalConnection) jtapiEvent.getTerminalConnection();
            CiscoConnection ciscoConnection = (CiscoConnection) ciscoTerminalConnection.getConnection();
            CiscoAddress ciscoAddress = (CiscoAddress) ciscoConnection.getAddress();
            // Events for a connection owned by any other address than the registered one are
            // dropped here without logging.
            if (monitoredCiscoAddres.equals(ciscoAddress)) {
                Address address = addressDao.findOne(source);                
                if (address != null) {
                    // The connection's attached object is read as a map from monitored address id
                    // to ConnectionInfo, which gives the id of the stored Connection.
                    @SuppressWarnings("unchecked")
                    Map<Long, ConnectionInfo> connectionInfoMap = (Map<Long, ConnectionInfo>) ciscoConnection.getObject();
                    ConnectionInfo connectionInfo = connectionInfoMap.get(source);
                    logger.debug("connectionInfo = {}", connectionInfo);
                    Connection connection = connectionDao.findOne(connectionInfo.getId());
                    if (connection != null) {
                        // An INUSE connection is left alone; then no event is posted, no task is
                        // scheduled and presence is not changed.
                        if (!ConnectionStatus.INUSE.equals(connection.getStatus())) {
                            connection.setStatus(ConnectionStatus.TALKING);
                            connectionDao.update(connection);
                            // for call control cause 214, start and end are both set to now
                            if (214 == jtapiEvent.getCallControlCause()) {
                                connection.setStart(DateTime.now(DateTimeZone.UTC));
                                connection.setEnd(DateTime.now(DateTimeZone.UTC));
                            }

                            // The terminal name comes from the stored address record, not from the
                            // JTAPI event.
                            ConnectionConnectedEvent connectionConnectedEvent = new ConnectionConnectedEvent(Integer.valueOf(105), connection, address
                                    .getTerminal().getName());
                            connectionConnectedEvent.setUserId(userId);
                            eventBus.post(connectionConnectedEvent);
                            
                            // Example: daysToKeepEvents of 0 skips aggregation; any other value,
                            // such as 30, schedules a task.
                            int days = systemGeneralConfigurations.getDaysToKeepEvents();
                            if (days != 0) {
                                try {
                                    // The task bean is requested by name with this call's event
                                    // name, connection and user id as constructor arguments.
                                    JtapiEventAggregatorTask jtapiEventAggregatorTask = (JtapiEventAggregatorTask) beanFactory.getBean(
                                            "jtapiEventAggregatorTask", new Object[] { "CallCtlTermConnTalkingEv", connection, userId });
                                    consoleEventExecutorService.execute(jtapiEventAggregatorTask);
                                } catch (Exception e) {
                                    // A task failure is only logged, so the presence update below
                                    // still runs.
                                    logger.error(" Exception: jtapiEventAggregatorTask = {}, userId = {}, error = {}, cause = {}",
                                            new Object[] { jtapiEvent, userId, e.getMessage(), e.getCause() });
                                }
                            } 

                            // The entry is looked up by the address name as number, the terminal's
                            // name, the terminal's real provider id and the simple class name of
                            // Address as the type.
                            StatusEntry statusEntry = statusDao.findByNumberAndDeviceNameAndProviderIdAndType(address.getName(), address.getTerminal()
                                    .getName(), address.getTerminal().getRealProviderId(), Address.class.getSimpleName());
                            
                            // Example: an AVAILABLE entry becomes BUSY, is saved and announced; an
                            // UNAVAILABLE entry, or no entry, leaves presence unchanged and posts
                            // no status event.
                            if (statusEntry != null && !Status.UNAVAILABLE.equals(statusEntry.getStatus())) {
                                if (statusEntry != null) {
                                    statusEntry.setStatus(Status.BUSY);
                                    statusDao.update(statusEntry);
                                }
                                // The event names the changed address by its id, the source
                                // argument.
                                AddressStatusChangedEvent addressStatusChangedEvent = new AddressStatusChangedEvent(105, source, Status.BUSY);
                                addressStatusChangedEvent.setUserId(userId);
                                eventBus.post(addressStatusChangedEvent);
                            }
                        } 
                    } else {
                        logger.warn("Connection was not found on database. connectionInfo = {}", connectionInfo);
                    }
                } else {
                    logger.warn("Address was not found on database. addressId = {}", source);
                }
            }
        } else {
            logger.warn("Address was not found on registry. addressId = {}", source);
        }
    }

    @Override
    protected Integer getEventId() {
        return CallCtlTermConnTalkingEv.ID;
    }

    /**
     * These setters let the DAOs and registry be set by hand; the other collaborators come only
     * from field injection.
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
