/*
 * Handles a JTAPI connection-in-progress event for a monitored address. It marks the matching
 * stored connection as in progress, stamps its start time in UTC and posts a
 * ConnectionInProgressEvent on the event bus. The stored connection is found through a map of
 * ConnectionInfo keyed by address id. That map is attached to the Cisco connection as its
 * application object, the same map TermConnCreatedEvHandler adds terminal connections to. When the
 * configured days to keep events is not zero, an aggregator task for the event is also run on the
 * shared executor.
 */
package com.midator.platform.services.telephony.jtapi.event_handlers;

import com.midator.platform.mongo.model.SystemGeneralConfigurations;
import com.midator.platform.services.telephony.jtapi.event.aggregator.JtapiEventAggregatorTask;
import com.midator.platform.services.telephony.model.Address;
import com.midator.platform.services.telephony.model.Connection;
import com.midator.platform.services.telephony.model.ConnectionInfo;
import com.midator.platform.services.telephony.model.ConnectionStatus;
import com.midator.platform.services.telephony.model.events.ConnectionInProgressEvent;
import com.midator.platform.services.telephony.persistence.AddressDao;
import com.midator.platform.services.telephony.persistence.ConnectionDao;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoConnection;

import java.util.Hashtable;
import java.util.Map;

import javax.telephony.events.ConnInProgressEv;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("connInProgressEvHandler")
@Transactional
public class ConnInProgressEvHandler extends EventHandlerImplBase<Long, ConnInProgressEv> {

    private final Logger logger = LoggerFactory.getLogger(ConnInProgressEvHandler.class);

    @Autowired
    private AddressDao addressDao;

    @Autowired
    private ConnectionDao connectionDao;

    @Autowired
    private Hashtable<Long, CiscoAddress> addressRegistry;

    @Autowired
    private Hashtable<String, ConnectionInfo> connectionRegistry;

    @Autowired
    private BeanFactory beanFactory;

    @Autowired
    private SystemGeneralConfigurations systemGeneralConfigurations;

    @Override
    @Transactional
    public synchronized void handleEvent(final Long source, final Long userId, final ConnInProgressEv jtapiEvent) throws Exception {
        logger.info("handleEvent invoked. source = {}, userId = {}, jtapiEvent = {}", source, userId, jtapiEvent);

        final CiscoAddress monitoredCiscoAddress = this.addressRegistry.get(source);

        // An id missing from the registry means the address is not monitored, so only a warning is
        // logged.
        if (monitoredCiscoAddress != null) {
            final CiscoConnection ciscoConnection = (CiscoConnection) jtapiEvent.getConnection();

            final CiscoAddress ciscoAddress = (CiscoAddress) ciscoConnection.getAddress();

            // Events for connections on other addresses of the call are skipped without logging;
            // only the monitored address's own connection is updated.
            if (monitoredCiscoAddress.equals(ciscoAddress)) {
                final Address address = addressDao.findOne(source);

                if (address != null) {
                    // Unlike TermConnCreatedEvHandler, no null or key check is made here, so the
                    // map and its entry for source must already exist when this event arrives.
                    @SuppressWarnings("unchecked") final Map<Long, ConnectionInfo> connectionInfoMap = (Map<Long, ConnectionInfo>) ciscoConnection.getObject();

                    final ConnectionInfo connectionInfo = connectionInfoMap.get(source);

                    logger.debug("connectionInfo = {}", connectionInfo);

                    final Connection connection = connectionDao.findOne(connectionInfo.getId());

                    connection.setStatus(ConnectionStatus.INPROGRESS);

                    connectionDao.update(connection);

                    // The start time is set after update, on the same entity that is then wrapped
                    // in the event, so subscribers see both the new status and the UTC start.
                    connection.setStart(DateTime.now(DateTimeZone.UTC));

                    final ConnectionInProgressEvent connectionInProgressEvent = new ConnectionInProgressEvent(connection);
                    connectionInProgressEvent.setUserId(userId);
                    eventBus.post(connectionInProgressEvent);

                    // Zero turns aggregation off: no task is created or submitted.
                    final int days = systemGeneralConfigurations.getDaysToKeepEvents();

                    if (days != 0) {
                        try {
                            // The task bean is fetched by name with arguments: the event type
                            // label, the connection and the user id. It then runs asynchronously
                            // on the shared executor.
                            final JtapiEventAggregatorTask jtapiEventAggregatorTask = (JtapiEventAggregatorTask) beanFactory.getBean("jtapiEventAggregatorTask", "ConnInProgressEv", connection, userId);

                            consoleEventExecutorService.execute(jtapiEventAggregatorTask);
                        } catch (Exception e) {
                            logger.error(" Exception: jtapiEventAggregatorTask = {}, userId = {}, error = {}, cause = {}", jtapiEvent, userId, e.getMessage(), e.getCause());
                        }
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
        // This id is the key under which registerEventHandler puts this bean into the shared
        // handler registry at startup.
        return ConnInProgressEv.ID;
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
