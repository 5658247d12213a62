/*
 * Handles a JTAPI connection-disconnected event for a monitored address. It deletes the stored
 * connection and its registry entry, posts a ConnectionDisconnectedEvent, and can hand the
 * connection to an aggregation task. It then recomputes the address's presence status from the
 * live address and terminal state, the address's calls, DND, and other stored connections still in
 * use. The result is adjusted by the stored StatusEntry's DND and forwarding flags. It is written
 * and announced only when that entry exists and is not UNAVAILABLE.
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
import com.midator.platform.services.telephony.model.ConnectionStatus;
import com.midator.platform.services.telephony.model.events.AddressStatusChangedEvent;
import com.midator.platform.services.telephony.model.events.ConnectionDisconnectedEvent;
import com.midator.platform.services.telephony.persistence.AddressDao;
import com.midator.platform.services.telephony.persistence.ConnectionDao;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoAddressCallInfo;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoConnection;
import com.cisco.jtapi.extensions.CiscoTerminal;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

import javax.telephony.PlatformException;
import javax.telephony.events.ConnDisconnectedEv;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component(value = "connDisconnectedEvHandler")
@Transactional
public class ConnDisconnectedEvHandler extends
		EventHandlerImplBase<Long, ConnDisconnectedEv> {
	private final Logger logger = LoggerFactory
			.getLogger(ConnDisconnectedEvHandler.class);

	@Autowired
	private AddressDao addressDao;

	@Autowired
	private ConnectionDao connectionDao;

	@Autowired
	private StatusDao statusDao;

	/**
	 * Live JTAPI terminals keyed by the stored terminal id, read with
	 * address.getTerminal().getId().
	 */
	@Autowired
	private Hashtable<Long, CiscoTerminal> terminalRegistry;

	/**
	 * Live JTAPI addresses keyed by the stored address id that arrives as the event source.
	 */
	@Autowired
	private Hashtable<Long, CiscoAddress> addressRegistry;

	/**
	 * Open connections keyed by ConnectionInfo id; the entry for a disconnected connection is
	 * removed here.
	 */
	@Autowired
	private Hashtable<String, ConnectionInfo> connectionRegistry;

	@Autowired
	private BeanFactory beanFactory;
	
	/**
	 * getDaysToKeepEvents() controls whether an aggregation task is started; 0 turns it off.
	 */
	@Autowired
	private SystemGeneralConfigurations systemGeneralConfigurations;

	/**
	 * source is the stored address id; it keys addressRegistry, addressDao and the ConnectionInfo
	 * map attached to the JTAPI connection. synchronized keeps events on this handler from
	 * interleaving their count, delete and status steps.
	 */
	@Override
	public synchronized void handleEvent(Long source, Long userId,
			ConnDisconnectedEv jtapiEvent) throws Exception {
		logger.info(
				"handleEvent invoked. source = {}, userId = {}, jtapiEvent = {}",
				source, userId, jtapiEvent);
		CiscoAddress monitoredCiscoAddress = addressRegistry.get(source);
		logger.debug("source = {}", source);
		if (monitoredCiscoAddress != null
				) {
			logger.debug("monitoredCiscoAddress = {}",
					monitoredCiscoAddress.toString());
			logger.debug("jtapiEvent = {}",
					ToStringBuilder.reflectionToString(jtapiEvent));
			CiscoConnection ciscoConnection = (CiscoConnection) jtapiEvent
					.getConnection();
			CiscoAddress ciscoAddress = (CiscoAddress) ciscoConnection
					.getAddress();
			// A disconnect reaches every party on the call, so events whose connection belongs to
			// a different address are dropped here without a log line.
			if (monitoredCiscoAddress.equals(ciscoAddress)) {
				logger.debug("monitoredCiscoAddress.equals(ciscoAddress)");
				Address address = addressDao.findOne(source);
				if (address != null) {
					logger.debug("Address = {}", address.getName());
					@SuppressWarnings("unchecked")
					Map<Long, ConnectionInfo> connectionInfoMap = (Map<Long, ConnectionInfo>) ciscoConnection
							.getObject();
					// The application object attached to the JTAPI connection maps each address id
					// to its ConnectionInfo, whose id links to the stored Connection.
					ConnectionInfo connectionInfo = connectionInfoMap
							.get(source);
					logger.debug("connectinInfo = {}", connectionInfo);
					Connection connection = connectionDao
							.findOne(connectionInfo.getId());
					//Search if there is more than one telephone in use for this address
					Collection<Connection> connections = connectionDao.findConnectionsByAddressId(source);
					// The count is taken before the delete below, so the closing connection is
					// still in the list. Example: three stored connections, two of them INUSE
					// including this one, give 2 - 1 = 1, so the flag is true. With one stored
					// connection or none, it stays false.
					boolean hasTelephoneInUse = false;
					if(connections != null && connections.size() > 1){
						int inUseCount = 0;
						for(Connection secondaryConnection : connections){
							if(ConnectionStatus.INUSE.equals(secondaryConnection.getStatus())){
								inUseCount++;
							}
						}
						// The connection being closed does not count as another phone in use
						if(connection != null && ConnectionStatus.INUSE.equals(connection.getStatus())){
							inUseCount--;
						}
						hasTelephoneInUse = inUseCount > 0;
					}
					// The status and end time are set on the in-memory object before the delete,
					// so the posted event carries DISCONNECTED.
					if (connection != null) {
						connection.setStatus(ConnectionStatus.DISCONNECTED);
						connection.setEnd(DateTime.now(DateTimeZone.UTC));
						connectionDao.delete(connection);
						connectionRegistry.remove(connectionInfo.getId()); // Removes
																			// connection
																			// from
																			// registry
						connection.setStart(DateTime.now(DateTimeZone.UTC));
						connection.setEnd(DateTime.now(DateTimeZone.UTC));
						ConnectionDisconnectedEvent connectionDisconnectedEvent = new ConnectionDisconnectedEvent(
								connection);
						connectionDisconnectedEvent.setUserId(userId);
						eventBus.post(connectionDisconnectedEvent);					
						// The task is fetched as a prototype by name with the event type,
						// connection and user as constructor arguments. Any failure to create or
						// submit it is logged and swallowed, so the status update still runs.
						int days = systemGeneralConfigurations.getDaysToKeepEvents();
						if (days != 0) {
							try {
								JtapiEventAggregatorTask jtapiEventAggregatorTask = (JtapiEventAggregatorTask) beanFactory
										.getBean("jtapiEventAggregatorTask",
												"ConnDisconnectedEv", connection,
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
						logger.warn(
								"Connection was not found on database. connectionInfo = {}",
								connectionInfo);
					}
					// The terminal is reached through the stored address, not through the JTAPI
					// event.
					CiscoTerminal monitoredCiscoTerminal = terminalRegistry
							.get(address.getTerminal().getId());
					if (monitoredCiscoTerminal != null) {
						logger.debug("CiscoTerminal = {}",
								monitoredCiscoTerminal.toString());
						// A null status here means no decision was reached: the device state
						// matched no branch, a PlatformException was thrown, or a DND-plus-forward
						// entry was left alone. If it is still null after the flag adjustment, the
						// warning below is logged instead.
						Status newAddressStatus = null;
						StatusEntry statusEntry = null;
						// Address in service
						if (1 == monitoredCiscoAddress
								.getState()) {
							// Terminal in service
							if (1 == monitoredCiscoTerminal
									.getState()) {
								// statusEntry may be null here. The device-state-0-with-DND
								// branch and determineStatusToSetForDirectory only use it
								// when it is present.
								statusEntry = this.statusDao.findByNumberAndDeviceNameAndProviderIdAndType(address.getName(), address.getTerminal().getName(), address.getTerminal().getRealProviderId(), Address.class.getSimpleName());
								// The statusEntry lookup above stays outside this try, so a
								// PlatformException from the JTAPI calls below keeps the entry and
								// any status already chosen.
								try {
									CiscoAddressCallInfo addressCallInfo = monitoredCiscoAddress
											.getAddressCallInfo(monitoredCiscoTerminal);
									logger.debug(
											"CiscoAddressCallInfo = {}",
											addressCallInfo.toString());
									// isActive becomes true if any call on the address reports
									// state 33; the loop does not stop early.
									boolean isActive = false;
									if(addressCallInfo.getCalls() != null){
										for(CiscoCall ciscoCall:addressCallInfo.getCalls()){
											// 33: call active
											if(ciscoCall.getState() == 33){
												isActive = true;
											}
										}
									}
									// Device states 1 and 3 give BUSY with an active call and
									// otherwise AVAILABLE. State 2 gives ALERTING or AVAILABLE.
									// State 0 falls back to DND and to the other-telephone count.
									// Any other value leaves the status null.
									int deviceState = monitoredCiscoTerminal.getDeviceState();
									if(1 == deviceState || 3 == deviceState){
										if(isActive){
											newAddressStatus = Status.BUSY;
										} else{
											newAddressStatus = Status.AVAILABLE;
										}
									} else if(2 == deviceState){
										if(isActive){
											newAddressStatus = Status.ALERTING;
										} else{
											newAddressStatus = Status.AVAILABLE;
										}
									} else if(0 == deviceState){
										if (monitoredCiscoTerminal
												.getDNDStatus()) {
											// Example: the terminal reports DND and the entry
											// holds DO_NOT_DISTURB_AND_FWD_PHONE. The status stays
											// null and is then rebuilt from the entry's flags in
											// determineStatusToSetForDirectory.
											if(statusEntry != null && (Status.DO_NOT_DISTURB_AND_FWD_PHONE.equals(statusEntry.getStatus()) 
													|| Status.DO_NOT_DISTURB_AND_FWD_VOICE_MAIL.equals(statusEntry.getStatus()))){ 
												//Leaves the status due to next state will take care of it
											} else{
												newAddressStatus = Status.DO_NOT_DISTURB;
											}
										} else if (hasTelephoneInUse){ //Change status to BUSY when Address has an active Connection on another telephone
											newAddressStatus = Status.BUSY;
										} else{
											newAddressStatus = Status.AVAILABLE;
										}
									} 
									// The flag adjustment runs only when a StatusEntry exists,
									// because determineStatusToSetForDirectory reads its flags.
									if (statusEntry != null) {
										newAddressStatus = determineStatusToSetForDirectory(newAddressStatus, statusEntry);
									}
								} catch (PlatformException e) {
									logger.error(
											"Exception caught trying to determine device state. source = {}, monitoredCiscoTerminal = {}, monitoredCiscoAddress = {}",
											source, monitoredCiscoTerminal,
											monitoredCiscoAddress, e);
								}
							} else{								
								newAddressStatus = Status.AVAILABLE;
							}
							if (newAddressStatus != null) {			
								// An entry marked UNAVAILABLE is never overwritten, and no
								// AddressStatusChangedEvent is posted without a stored entry.
								if(statusEntry != null && !Status.UNAVAILABLE.equals(statusEntry.getStatus())){
									statusEntry.setStatus(newAddressStatus);
									this.statusDao.update(statusEntry);
									Event addressStatusChangedEvent = new AddressStatusChangedEvent(
											getEventId(), source,
											newAddressStatus);
									addressStatusChangedEvent.setUserId(userId);
									eventBus.post(addressStatusChangedEvent);
								}
							} else {
								logger.warn(
										"Terminal in unknown status. terminalId = {}, ciscoTerminal = {}",
										address.getTerminal().getId(),
										monitoredCiscoTerminal);
							}
						} else {
							logger.warn(
									"Terminal was out of service. Or Terminal is forwarding calls terminalId = {}, ciscoTerminal = {}",
									address.getTerminal().getId(),
									monitoredCiscoTerminal);
						}
					} else {
						logger.warn(
								"Terminal was not found on registry. terminalId = {}",
								address.getTerminal().getId());
					}
				} else {
					logger.warn(
							"Address was not found on database. addressId = {}",
							source);
				}
			}
		} else {
			logger.warn(
					"Address was not found on registry. addressId = {}",
					source);
		}
	}

	/**
	 * Determines the status to be set for directory
	 */
	private Status determineStatusToSetForDirectory(Status incomingStatus, StatusEntry statusEntry){
		// BUSY, ALERTING and UNAVAILABLE pass through unchanged. Any other value, including null,
		// is replaced by a status built from the entry's DND and forward flags. Example: AVAILABLE
		// with DND on, call forward off and voicemail forward on returns
		// DO_NOT_DISTURB_AND_FWD_VOICE_MAIL.
		Status statusToSet = incomingStatus;
		if(Status.BUSY.equals(incomingStatus) ||
				Status.ALERTING.equals(incomingStatus) ||
				Status.UNAVAILABLE.equals(incomingStatus)){ //These status are conserved as they are on StatusEntry table
		} else { //This is a new status 
			// Branch order sets precedence: DND with call forward wins over DND with voicemail
			// forward, and both win over plain DND.
			if (statusEntry.isDNDStatus() && statusEntry.isCallFwd()) {
				statusToSet = Status.DO_NOT_DISTURB_AND_FWD_PHONE;
			}else if (statusEntry.isDNDStatus() && statusEntry.isVoiceMailFwd()) {
				statusToSet = Status.DO_NOT_DISTURB_AND_FWD_VOICE_MAIL;
			} else if (statusEntry.isDNDStatus() && !statusEntry.isCallFwd()) {
				statusToSet = Status.DO_NOT_DISTURB;
			} else if (statusEntry.isDNDStatus() && !statusEntry.isVoiceMailFwd()) {
				statusToSet = Status.DO_NOT_DISTURB;
			} else if (!statusEntry.isDNDStatus() && statusEntry.isCallFwd()) {
				statusToSet = Status.FWD_PHONE;
			} else if (!statusEntry.isDNDStatus() && statusEntry.isVoiceMailFwd()) {
				statusToSet = Status.FWD_VOICE_MAIL;
			} else if(Status.AVAILABLE_FROM_DND.equals(incomingStatus) || 
					Status.AVAILABLE_FROM_FWD.equals(incomingStatus) ||
					Status.AVAILABLE_FROM_IDLE.equals(incomingStatus) ||
					Status.DO_NOT_DISTURB_FROM_CALL.equals(incomingStatus) || 
					Status.FWD_PHONE_FROM_CALL.equals(incomingStatus)
					){
				// This is reached only when neither DND nor either forward flag is set. It folds
				// the transitional AVAILABLE_FROM_* and *_FROM_CALL statuses into plain AVAILABLE;
				// other values are returned as given.
				statusToSet = Status.AVAILABLE;
			}
		}
		return statusToSet;
	}
	
	@Override
	protected Integer getEventId() {
		// This id is also passed as the event id of the AddressStatusChangedEvent posted above.
		return ConnDisconnectedEv.ID;
	}

	/**
	 * Setter injection for some collaborators; statusDao, beanFactory and
	 * systemGeneralConfigurations are set only by field autowiring.
	 */
	public void setAddressDao(AddressDao addressDao) {
		this.addressDao = addressDao;
	}

	public void setConnectionDao(ConnectionDao connectionDao) {
		this.connectionDao = connectionDao;
	}

	public void setTerminalRegistry(
			Hashtable<Long, CiscoTerminal> terminalRegistry) {
		this.terminalRegistry = terminalRegistry;
	}

	public void setAddressRegistry(
			Hashtable<Long, CiscoAddress> addressRegistry) {
		this.addressRegistry = addressRegistry;
	}

	public void setConnectionRegistry(
			Hashtable<String, ConnectionInfo> connectionRegistry) {
		this.connectionRegistry = connectionRegistry;
	}

}
