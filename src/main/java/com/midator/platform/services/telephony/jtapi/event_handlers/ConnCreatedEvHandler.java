/*
 * Records a new call connection on a monitored address when JTAPI reports a connection created.
 * handleEvent checks that the source id is in addressRegistry, that the event's address matches it
 * and that the address exists in the database. It then chooses a connection id and stores a
 * ConnectionInfo both on the CiscoConnection, keyed by source, and in connectionRegistry. Next it
 * persists a Connection in CREATED state with display texts for the called and calling parties,
 * Cisco call and connection ids and a direction, and posts ConnectionCreatedEvent. Emergency
 * addresses also get an EmergencyCallCreatedEvent. When event retention days are non-zero, an
 * aggregator task is queued labelled "EmergencyConnCreatedEv" or "ConnCreatedEv".
 * ConnConnectedEvHandler later reads the ConnectionInfo map attached to the CiscoConnection.
 */
package com.midator.platform.services.telephony.jtapi.event_handlers;

import com.midator.platform.mongo.model.SystemGeneralConfigurations;
import com.midator.platform.services.telephony.jtapi.event.aggregator.JtapiEventAggregatorTask;
import com.midator.platform.services.telephony.model.Address;
import com.midator.platform.services.telephony.model.Connection;
import com.midator.platform.services.telephony.model.ConnectionDirection;
import com.midator.platform.services.telephony.model.ConnectionInfo;
import com.midator.platform.services.telephony.model.ConnectionStatus;
import com.midator.platform.services.telephony.model.events.ConnectionCreatedEvent;
import com.midator.platform.services.telephony.model.events.EmergencyCallCreatedEvent;
import com.midator.platform.services.telephony.persistence.AddressDao;
import com.midator.platform.services.telephony.persistence.ConnectionDao;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoConnection;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.UUID;

import javax.telephony.events.ConnCreatedEv;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("connCreatedEvHandler")
@Transactional
public class ConnCreatedEvHandler extends EventHandlerImplBase<Long, ConnCreatedEv> {
    private final Logger logger = LoggerFactory.getLogger(ConnCreatedEvHandler.class);

    @Autowired
    private AddressDao addressDao;
    @Autowired
    private ConnectionDao connectionDao;
    @Autowired
    private Hashtable<Long, CiscoAddress> addressRegistry;
    /**
     * Keyed by connection id string, the UUID text, with entries added when a connection is
     * created.
     */
    @Autowired
    private Hashtable<String, ConnectionInfo> connectionRegistry;
    @Autowired
    private BeanFactory beanFactory;
    @Autowired
    private SystemGeneralConfigurations systemGeneralConfigurations;

    @Override
    public synchronized void handleEvent(Long source, Long userId, ConnCreatedEv jtapiEvent) throws Exception {
        logger.info("handleEvent invoked. source = {}, userId = {}, jtapiEvent = {}", source, userId, jtapiEvent);
        CiscoAddress monitoredCiscoAddress = addressRegistry.get(source);
        if (monitoredCiscoAddress != null) {
            CiscoConnection ciscoConnection = (CiscoConnection) jtapiEvent.getConnection();
            CiscoCall ciscoCall = (CiscoCall) ciscoConnection.getCall();
            CiscoAddress ciscoAddress = (CiscoAddress) ciscoConnection.getAddress();
            Address address = addressDao.findOne(source);
            if (monitoredCiscoAddress.equals(ciscoAddress)) {
                if (address != null) {
                    UUID uuid = null;
                    Pair<Long, UUID> addressIdUUIDPair = (Pair<Long, UUID>) ciscoCall.getObject();
                    logger.info("addressIdUUIDPair = {}", addressIdUUIDPair);
                    // The call's application object supplies the UUID only when its left id equals
                    // source; for example, a pair holding 17 seen by source 42 gets a fresh random
                    // UUID instead.
                    if (addressIdUUIDPair != null && source.equals(addressIdUUIDPair.getLeft())) {
                        uuid = addressIdUUIDPair.getRight();
                    } else {
                        uuid = UUID.randomUUID();
                    }
                    // The UUID text becomes the ConnectionInfo id and, below, the Connection id,
                    // tying the stored row, the registry entry and the connection map together.
                    ConnectionInfo connectionInfo = new ConnectionInfo(uuid.toString(), address.getTerminal().getUserId(), address.getId(), address.getTerminal().getId(), address.getTerminal().getProviderId());
                    Map<Long, ConnectionInfo> connectionInfoMap = (Map<Long, ConnectionInfo>) ciscoConnection.getObject();
                    // The map is created only when absent, so entries placed by other sources on
                    // the same connection survive; a repeat for the same source overwrites its
                    // entry.
                    if (connectionInfoMap == null) {
                        connectionInfoMap = new HashMap<>();
                        ciscoConnection.setObject(connectionInfoMap);
                    }
                    connectionInfoMap.put(source, connectionInfo);
                    Connection connection = new Connection();
                    connection.setAddressId(address.getId());
                    connection.setProviderId(address.getTerminal().getProviderId());
                    // Called text priority: the current called party's display name, used only
                    // when its PI flag is true and the name is non-empty; then the original called
                    // party's display name under the same test; then the current called address,
                    // then the original one; otherwise the literal "Unknown " with its trailing
                    // space. For example, with the PI flag false and a current called address
                    // present, the address string is used.
                    if(ciscoCall.getCurrentCalledPartyInfo() != null && ciscoCall.getCurrentCalledAddressPI() && StringUtils.isNotEmpty(ciscoCall.getCurrentCalledPartyInfo().getUnicodeDisplayName())){
                        connection.setCalledAddress(ciscoCall.getCurrentCalledPartyInfo().getUnicodeDisplayName());
                    }else if (ciscoCall.getCalledPartyInfo() != null && ciscoCall.getCalledAddressPI() && StringUtils.isNotEmpty(ciscoCall.getCalledPartyInfo().getUnicodeDisplayName())){
                        connection.setCalledAddress(ciscoCall.getCalledPartyInfo().getUnicodeDisplayName());
                    }else if(ciscoCall.getCurrentCalledAddress() != null){
                        connection.setCalledAddress(ciscoCall.getCurrentCalledAddress().toString());
                    }else if (ciscoCall.getCalledAddress() != null){
                        connection.setCalledAddress(ciscoCall.getCalledAddress().toString());
                    }else{
                        connection.setCalledAddress("Unknown ");
                    }

                    // Calling text follows the same order but has no original-party display name
                    // step and no fallback, so when all three sources are null the calling address
                    // is never set.
                    if(ciscoCall.getCurrentCallingPartyInfo() != null && ciscoCall.getCurrentCallingAddressPI() && StringUtils.isNotEmpty(ciscoCall.getCurrentCallingPartyInfo().getUnicodeDisplayName())){
                        connection.setCallingAddress(ciscoCall.getCurrentCallingPartyInfo().getUnicodeDisplayName());
                    }else if (ciscoCall.getCurrentCallingAddress() != null){
                        connection.setCallingAddress(ciscoCall.getCurrentCallingAddress().toString());
                    }else if (ciscoCall.getCallingAddress() != null){
                        connection.setCallingAddress(ciscoCall.getCallingAddress().toString());
                    }
                    connection.setCiscoCallId(ciscoCall.getCallID().intValue());
                    connection.setCiscoConnectionId(ciscoConnection.getConnectionID().intValue());
                    // The direction is OUTGOING only when the call's original calling address is
                    // the monitored address. A null calling address yields INCOMING.
                    connection.setDirection(monitoredCiscoAddress.equals(ciscoCall.getCallingAddress()) ? ConnectionDirection.OUTGOING : ConnectionDirection.INCOMING);
                    connection.setId(connectionInfo.getId());
                    // The row starts as CREATED; ConnConnectedEvHandler later moves it to
                    // CONNECTED unless it is INUSE by then.
                    connection.setStatus(ConnectionStatus.CREATED);
                    connection.setUserId(address.getTerminal().getUserId());
                    connection.setStart(DateTime.now(DateTimeZone.UTC));
                    // The row is persisted before the registry entry and the event, so the stored
                    // connection exists by the time either is visible.
                    connectionDao.create(connection);
                    connectionRegistry.put(connectionInfo.getId(), connectionInfo);
                    ConnectionCreatedEvent connectionCreatedEvent = new ConnectionCreatedEvent(connection);
                    connectionCreatedEvent.setUserId(userId);
                    eventBus.post(connectionCreatedEvent);

                    if (address.isEmergency()) {
                        // The event carries the emergency address id, its group id, the
                        // connection's calling text and a UTC timestamp.
                        EmergencyCallCreatedEvent emergencyCallCreatedEvent = new EmergencyCallCreatedEvent(address.getId(), address.getGroupId(), connection.getCallingAddress(), connection.getCallingAddress(), DateTime.now(DateTimeZone.UTC));
                        eventBus.post(emergencyCallCreatedEvent);

                        int days = systemGeneralConfigurations.getDaysToKeepEvents();

                        if(days != 0){
                            try {
                                // The group id is copied onto the connection only on the emergency
                                // path, before it is handed to the aggregator task.
                                connection.setGroupId(address.getGroupId());
                                JtapiEventAggregatorTask jtapiEventAggregatorTask = (JtapiEventAggregatorTask) beanFactory.getBean("jtapiEventAggregatorTask", new Object[]{"EmergencyConnCreatedEv", connection, userId});
                                consoleEventExecutorService.execute(jtapiEventAggregatorTask);
                            } catch (Exception e) {
                                logger.error(" Exception: jtapiEventAggregatorTask = {}, userId = {}, error = {}, cause = {}", jtapiEvent, userId, e.getMessage(), e.getCause());
                            }
                        }


                    } else {

                        int days = systemGeneralConfigurations.getDaysToKeepEvents();

                        // Zero retention days skips aggregation; any other value queues the task
                        // with the plain creation label.
                        if(days != 0){
                            try {
                                JtapiEventAggregatorTask jtapiEventAggregatorTask = (JtapiEventAggregatorTask) beanFactory.getBean("jtapiEventAggregatorTask", new Object[]{"ConnCreatedEv", connection,userId});
                                consoleEventExecutorService.execute(jtapiEventAggregatorTask);
                            } catch (Exception e) {
                                logger.error(" Exception: jtapiEventAggregatorTask = {}, userId = {}, error = {}, cause = {}", jtapiEvent, userId, e.getMessage(), e.getCause());
                            }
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
        // The JTAPI ConnCreatedEv id identifies the event type this handler serves.
        return ConnCreatedEv.ID;
    }

    public void setAddressDao(AddressDao addressDao) {
        this.addressDao = addressDao;
    }

    public void setConnectionDao(ConnectionDao connectionDao) {
        this.connectionDao = connectionDao;
    }

    public void setAddressRegistry(Hashtable<Long, CiscoAddress> addressRegistry) {
        this.addressRegistry = addressRegistry;
    }

    /**
     * The registry receives one ConnectionInfo per created connection.
     */
    public void setConnectionRegistry(Hashtable<String, ConnectionInfo> connectionRegistry) {
        this.connectionRegistry = connectionRegistry;
    }
}
