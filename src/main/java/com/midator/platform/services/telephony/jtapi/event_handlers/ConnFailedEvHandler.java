/*
 * Handles a JTAPI connection-failed event for a monitored address. It deletes the stored
 * connection and its registry entry unless the call state or the cause marks it for keeping. It
 * can still start the aggregation task. It then maps the terminal's device state and DND flag
 * straight to a presence status, without looking at active calls or the StatusEntry's forwarding
 * flags. An AddressStatusChangedEvent is posted whenever that status differs from the stored entry
 * or no entry exists.
 */
package com.midator.platform.services.telephony.jtapi.event_handlers;

import com.midator.platform.mongo.model.SystemGeneralConfigurations;
import com.midator.platform.presence.service.status.Status;
import com.midator.platform.presence.service.status.model.StatusEntry;
import com.midator.platform.presence.service.status.persistence.StatusDao;
import com.midator.platform.services.common.model.Event;
import com.midator.platform.services.telephony.jtapi.event.aggregator.JtapiEventAggregatorTask;
import com.midator.platform.services.telephony.model.Address;
import com.midator.platform.services.telephony.model.Connection;
import com.midator.platform.services.telephony.model.ConnectionInfo;
import com.midator.platform.services.telephony.model.events.AddressStatusChangedEvent;
import com.midator.platform.services.telephony.persistence.AddressDao;
import com.midator.platform.services.telephony.persistence.ConnectionDao;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoCallEv;
import com.cisco.jtapi.extensions.CiscoConnection;
import com.cisco.jtapi.extensions.CiscoTerminal;

import java.util.Hashtable;
import java.util.Map;

import javax.telephony.events.ConnFailedEv;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component(value = "connFailedEvHandler")
@Transactional
public class ConnFailedEvHandler extends EventHandlerImplBase<Long, ConnFailedEv> {
	private final Logger logger = LoggerFactory.getLogger(ConnFailedEvHandler.class);

	@Autowired
	private AddressDao addressDao;

	@Autowired
	private ConnectionDao connectionDao;

	@Autowired
	private Hashtable<Long, CiscoTerminal> terminalRegistry;
	
	@Autowired
	private Hashtable<Long, CiscoAddress> addressRegistry;
	
	@Autowired
	private BeanFactory beanFactory;
	
	@Autowired
	private StatusDao statusDao;
	
	@Autowired
	private Hashtable<String, ConnectionInfo> connectionRegistry;
	
	@Autowired 
	private SystemGeneralConfigurations systemGeneralConfigurations;
	
	@Override
	public synchronized void handleEvent(Long source, Long userId, ConnFailedEv jtapiEvent) throws Exception {
		logger.info("handleEvent invoked. source = {}, userId = {}, jtapiEvent = {}", source, userId, jtapiEvent);
		CiscoAddress monitoredCiscoAddress = addressRegistry.get(source);
		if(monitoredCiscoAddress != null) {
			logger.debug("jtapiEvent = {}", ToStringBuilder.reflectionToString(jtapiEvent));
			CiscoConnection ciscoConnection = (CiscoConnection) jtapiEvent.getConnection();
			CiscoAddress ciscoAddress = (CiscoAddress) ciscoConnection.getAddress();
			// A failure reaches each party's connection, so events for connections on other
			// addresses are skipped.
			if (monitoredCiscoAddress.equals(ciscoAddress)) {
				Address address = addressDao.findOne(source);
				if (address != null) {
					@SuppressWarnings("unchecked")
					Map<Long, ConnectionInfo> connectionInfoMap = (Map<Long, ConnectionInfo>) ciscoConnection.getObject();
					// The ConnectionInfo for this address comes from the map attached to the JTAPI
					// connection, and its id locates the stored Connection.
					ConnectionInfo connectionInfo = connectionInfoMap.get(source);
					logger.debug("connectinInfo = {}", connectionInfo);
					Connection connection = connectionDao.findOne(connectionInfo.getId());
					if (connection != null) {
						CiscoCall ciscoCall = (CiscoCall)jtapiEvent.getCall();
				        int cause = ((CiscoCallEv)jtapiEvent).getCiscoCause();
				        // Connection is kept for call state 34 and causes 1 and 27
				        if (ciscoCall.getState() != 34 && 
				        		cause != 1 && cause != 27) {
					        // The row and registry entry are removed only when the call state is
					        // not 34 and the cause is neither 1 nor 27. A kept connection is still
					        // passed to the aggregation task below.
					        connectionDao.delete(connection);
					        connectionRegistry.remove(connectionInfo.getId());
					    }
						// As in the disconnect handler, a setting of 0 days skips the task. Task
						// creation or submission failures are logged and do not stop the status
						// update.
						int days = systemGeneralConfigurations
								.getDaysToKeepEvents();
						if (days != 0) {
							try {
								JtapiEventAggregatorTask jtapiEventAggregatorTask = (JtapiEventAggregatorTask) beanFactory
										.getBean("jtapiEventAggregatorTask",
												"ConnFailedEv", connection,
												userId);
								consoleEventExecutorService.execute(jtapiEventAggregatorTask);
							} catch (Exception e) {
								logger.error(
										" Exception: jtapiEventAggregatorTask = {}, userId = {}, error = {}, cause = {}",
										jtapiEvent, userId, e.getMessage(),
										e.getCause());
							}
						}						
					} else {
						logger.warn("Connection was not found on database. connectionInfo = {}", connectionInfo);
					}
					CiscoTerminal monitoredCiscoTerminal = terminalRegistry.get(address.getTerminal().getId());
					if (monitoredCiscoTerminal != null) {
						// The device state is read before the address-state check, so a
						// PlatformException here propagates out of handleEvent.
						int deviceState = monitoredCiscoTerminal.getDeviceState();
						Status newAddressStatus = null;
						// Address in service
						if (1 == monitoredCiscoAddress.getState()) {
							//Map the terminal's device state to an address status
							if(1 == deviceState || 3 == deviceState){
								// Unlike the disconnect path, states 1 and 3 always give BUSY and
								// 2 always gives ALERTING. State 0 gives DO_NOT_DISTURB or
								// AVAILABLE. Any other value leaves the status null, which is
								// logged as unknown.
								newAddressStatus = Status.BUSY;
							} else if(2 == deviceState){
								newAddressStatus = Status.ALERTING;							
							} else if(0 == deviceState){
								if(monitoredCiscoTerminal.getDNDStatus()){
									newAddressStatus = Status.DO_NOT_DISTURB;
								} else{
									newAddressStatus = Status.AVAILABLE;
								}
							}
							StatusEntry statusEntry = this.statusDao.findByNumberAndDeviceNameAndProviderIdAndType(address.getName(), address.getTerminal().getName(), address.getTerminal().getRealProviderId(), Address.class.getSimpleName());
							if (newAddressStatus != null) {
								// Example: the entry holds BUSY and the new status is BUSY, so
								// nothing is written or posted. With no entry, the event is still
								// posted but nothing is persisted. Unlike the disconnect path, an
								// UNAVAILABLE entry is overwritten.
								if (statusEntry == null || !newAddressStatus.equals(statusEntry.getStatus())) { 
									if(statusEntry != null) {										
										statusEntry.setStatus(newAddressStatus);
										this.statusDao.update(statusEntry);
									}
									Event addressStatusChangedEvent = new AddressStatusChangedEvent(107, source, newAddressStatus);
									addressStatusChangedEvent.setUserId(userId);
									eventBus.post(addressStatusChangedEvent);
								}
							} else {
								logger.warn("Terminal in unknown status. terminalId = {}, ciscoTerminal = {}", address.getTerminal().getId(), monitoredCiscoTerminal);
							}
						} else {
							logger.warn("Terminal was out of service. terminalId = {}, ciscoTerminal = {}", address.getTerminal().getId(), monitoredCiscoTerminal);
						}
					} else {
						logger.warn("Terminal was not found on registry. terminalId = {}", address.getTerminal().getId());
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
		// Identifies this handler's JTAPI event type.
		return ConnFailedEv.ID;
	}
		
	/**
	 * Setters exist only for the DAOs and the two JTAPI registries; the other collaborators are
	 * set only by field autowiring.
	 */
	public void setAddressDao(AddressDao addressDao) {
		this.addressDao = addressDao;
	}
	
	public void setConnectionDao(ConnectionDao connectionDao) {
		this.connectionDao = connectionDao;
	}
	
	public void setTerminalRegistry(Hashtable<Long, CiscoTerminal> terminalRegistry) {
		this.terminalRegistry = terminalRegistry;
	}
	
	public void setAddressRegistry(Hashtable<Long, CiscoAddress> addressRegistry) {
		this.addressRegistry = addressRegistry;
	}
}
