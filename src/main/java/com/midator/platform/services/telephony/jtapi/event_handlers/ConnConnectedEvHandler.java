/*
 * Turns a JTAPI connection-connected event into a stored status change, a presence update and bus
 * events for one monitored address. handleEvent first resolves the source id through
 * addressRegistry and ignores events whose connection belongs to a different CiscoAddress. It then
 * reads the ConnectionInfo that ConnCreatedEvHandler attached to the CiscoConnection, marks the
 * stored Connection CONNECTED and posts ConnectionConnectedEvent. Finally it sets the address
 * presence entry to BUSY. ConnCreatedEvHandler must therefore have handled the same connection
 * first, or the ConnectionInfo lookup has nothing to return.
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

import java.util.Hashtable;
import java.util.Map;

import javax.telephony.events.ConnConnectedEv;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("connConnectedEvHandler")
@Transactional
public class ConnConnectedEvHandler extends EventHandlerImplBase<Long, ConnConnectedEv> {
    private final Logger logger = LoggerFactory.getLogger(ConnConnectedEvHandler.class);

    @Autowired
    private AddressDao addressDao;
    @Autowired
    private ConnectionDao connectionDao;
    /**
     * Maps an address id, the handler's source, to the CiscoAddress being monitored; a missing
     * entry only produces a warning.
     */
    @Autowired
    private Hashtable<Long, CiscoAddress> addressRegistry;
    @Autowired
    private BeanFactory beanFactory;
    @Autowired
    private StatusDao statusDao;
    @Autowired
    private SystemGeneralConfigurations systemGeneralConfigurations;

    @Override
    @Transactional
    public synchronized void handleEvent(Long source, Long userId, ConnConnectedEv jtapiEvent) throws Exception {
        logger.info("handleEvent invoked. source = {}, userId = {}, jtapiEvent = {}", source, userId, jtapiEvent);
        CiscoAddress monitoredCiscoAddress = addressRegistry.get(source);
        if (monitoredCiscoAddress != null) {
            CiscoConnection ciscoConnection = (CiscoConnection) jtapiEvent.getConnection();
            CiscoAddress ciscoAddress = (CiscoAddress) ciscoConnection.getAddress();
            Address address = addressDao.findOne(source);
            // An event for another party's connection on the same call fails this check and is
            // dropped without logging.
            if (monitoredCiscoAddress.equals(ciscoAddress)) {
                if (address != null) {
                    // ConnCreatedEvHandler stores this map on the connection keyed by source id;
                    // the ConnectionInfo id is also the stored Connection id.
                    Map<Long, ConnectionInfo> connectionInfoMap = (Map<Long, ConnectionInfo>) ciscoConnection.getObject();
                    ConnectionInfo connectionInfo = connectionInfoMap.get(source);
                    logger.debug("connectionInfo = {}", connectionInfo);
                    Connection connection = connectionDao.findOne(connectionInfo.getId());
                    // A connection already INUSE is left untouched: no CONNECTED status, event or
                    // aggregator task, though the presence update below still runs.
                    if (connection != null && !ConnectionStatus.INUSE.equals(connection.getStatus())) {
                        connection.setStatus(ConnectionStatus.CONNECTED);
                        connectionDao.update(connection);
                        connection.setStart(DateTime.now(DateTimeZone.UTC));
                        ConnectionConnectedEvent connectionConnectedEvent = new ConnectionConnectedEvent(getEventId(), connection);
                        connectionConnectedEvent.setUserId(userId);
                        eventBus.post(connectionConnectedEvent);



                        int days = systemGeneralConfigurations.getDaysToKeepEvents();

                        // Zero disables event aggregation; any other value, negative included,
                        // schedules the task.
                        if(days != 0) {
                            try {
                                // The task bean is built with its label, connection and user id as
                                // arguments; a failure to build or submit it is logged and
                                // swallowed so the presence update still happens.
                                JtapiEventAggregatorTask jtapiEventAggregatorTask = (JtapiEventAggregatorTask) beanFactory.getBean("jtapiEventAggregatorTask", new Object[]{"ConnConnectedEv", connection, userId});
                                consoleEventExecutorService.execute(jtapiEventAggregatorTask);
                            } catch (Exception e) {
                                logger.error(" Exception: jtapiEventAggregatorTask = {}, userId = {}, error = {}, cause = {}", jtapiEvent, userId, e.getMessage(), e.getCause());
                            }
                        }

                    }
                    // The presence entry is found by address name, terminal name, real provider id
                    // and the type name "Address".
                    StatusEntry statusEntry = statusDao.findByNumberAndDeviceNameAndProviderIdAndType(address.getName(), address.getTerminal().getName(), address.getTerminal().getRealProviderId(), Address.class.getSimpleName());
                    // Presence becomes BUSY and AddressStatusChangedEvent is posted only when an
                    // entry exists and is not UNAVAILABLE.
                    if (statusEntry != null && !Status.UNAVAILABLE.equals(statusEntry.getStatus())) {
                        if (statusEntry != null) {
                            statusEntry.setStatus(Status.BUSY);
                            statusDao.update(statusEntry);
                        }
                        AddressStatusChangedEvent addressStatusChangedEvent = new AddressStatusChangedEvent(getEventId(), source, Status.BUSY);
                        addressStatusChangedEvent.setUserId(userId);
                        eventBus.post(addressStatusChangedEvent);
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
        // The JTAPI ConnConnectedEv id is used as the id of the ConnectionConnectedEvent and
        // AddressStatusChangedEvent posted here.
        return ConnConnectedEv.ID;
    }

    /**
     * The setters replace the autowired dependencies.
     */
    public void setAddressDao(AddressDao addressDao) {
        this.addressDao = addressDao;
    }

    public void setConnectionDao(ConnectionDao connectionDao) {
        this.connectionDao = connectionDao;
    }

    public void setAddressRegistry(Hashtable<Long, CiscoAddress> addressRegistry) {
        this.addressRegistry = addressRegistry;
    }
}
