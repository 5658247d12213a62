/*
 * Handles a ringing connection seen by a monitored address, found by its id in the shared address
 * registry. If the ringing connection is on the monitored address itself, the stored Connection is
 * located through the ConnectionInfo map attached to the JTAPI connection, marked ALERTING, given
 * called and calling names chosen through fallback chains, updated, posted as a
 * ConnectionAlertingEvent and handed to the aggregator; then the address's presence entry is
 * switched to ALERTING and announced. If the ringing is on another party's address, the first
 * connection returned for the source address only gets a start time and goes to the aggregator.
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
import com.midator.platform.services.telephony.model.events.ConnectionAlertingEvent;
import com.midator.platform.services.telephony.persistence.AddressDao;
import com.midator.platform.services.telephony.persistence.ConnectionDao;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoConnection;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

import javax.telephony.events.ConnAlertingEv;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("connAlertingEvHandler")
@Transactional
public class ConnAlertingEvHandler extends EventHandlerImplBase<Long, ConnAlertingEv> {
	private final Logger logger = LoggerFactory.getLogger(ConnAlertingEvHandler.class);

	@Autowired
	private ConnectionDao connectionDao;

	@Autowired
	private AddressDao addressDao;
	
	@Autowired
	private StatusDao statusDao;

	@Autowired
	private Hashtable<Long, CiscoAddress> addressRegistry;

	@Autowired
	private BeanFactory beanFactory;
	
	@Autowired
	private SystemGeneralConfigurations systemGeneralConfigurations;

	@Override
	@Transactional
	public synchronized void handleEvent(Long source, Long userId, ConnAlertingEv jtapiEvent)
			throws Exception {
		logger.info("handleEvent invoked. source = {}, userId = {}, jtapiEvent = {}", source, userId, jtapiEvent);
		
		// Events for address ids missing from the registry are logged and otherwise ignored.
		CiscoAddress monitoredCiscoAddres = addressRegistry.get(source);
		logger.debug("monitoredCiscoAddres = {}", monitoredCiscoAddres);
		

		if (monitoredCiscoAddres != null) {
			CiscoConnection ciscoConnection = (CiscoConnection) jtapiEvent.getConnection();
			CiscoAddress ciscoAddress = (CiscoAddress) ciscoConnection.getAddress();
			// The database address is loaded before branching because both branches stop with a
			// warning when it is missing.
			Address address = addressDao.findOne(source);
			
			// The alerting connection belongs to the monitored address itself
			if( monitoredCiscoAddres.equals(ciscoAddress) ) {
				if (address != null) {	
					// The JTAPI connection's attached object is cast to a map keyed by monitored
					// address id, and the entry for this source gives the stored connection's id.
					Map<Long, ConnectionInfo> connectionInfoMap = 
								(Map) ciscoConnection.getObject();
					ConnectionInfo connectionInfo = connectionInfoMap.get(source);
					logger.debug("connectionInfo = {}", connectionInfo);
					Connection connection = connectionDao.findOne(connectionInfo.getId());
					if (connection != null) {
						connection.setStatus(ConnectionStatus.ALERTING);
						CiscoCall ciscoCall = (CiscoCall) jtapiEvent.getCall();
						// Called name order: the current called party's unicode display name when
						// its PI flag is true and the name is non-empty, else the original called
						// party's under the same test, else the current called address text, else
						// the called address text, else "Unknown". Example: a current called party
						// with PI false but a called party with PI true and a name yields that
						// name.
						if( (ciscoCall.getCurrentCalledPartyInfo() != null)
							&& ciscoCall.getCurrentCalledAddressPI()
						    && StringUtils.isNotEmpty( 
						    			ciscoCall.getCurrentCalledPartyInfo().getUnicodeDisplayName())) {
							connection.setCalledAddress( 
									ciscoCall.getCurrentCalledPartyInfo().getUnicodeDisplayName() );
							
						} else if( (ciscoCall.getCalledPartyInfo() != null)
								   && ciscoCall.getCalledAddressPI()
							       && StringUtils.isNotEmpty( 
							    		   ciscoCall.getCalledPartyInfo().getUnicodeDisplayName())) {
								connection.setCalledAddress( 
										ciscoCall.getCalledPartyInfo().getUnicodeDisplayName() );
							
						} else if(ciscoCall.getCurrentCalledAddress() != null) {
							connection.setCalledAddress(ciscoCall.getCurrentCalledAddress().toString());
						} else if(ciscoCall.getCalledAddress() != null) {
							connection.setCalledAddress(ciscoCall.getCalledAddress().toString());
						} else {
							connection.setCalledAddress("Unknown");
						}
						
						// Calling name order uses the plain display name of the current calling
						// party under the same PI and non-empty test, then the current calling
						// address, then the calling address; if none exists the stored value is
						// kept.
						if( (ciscoCall.getCurrentCallingPartyInfo() != null)
							&& ciscoCall.getCurrentCallingAddressPI()
						    && StringUtils.isNotEmpty(
						    		ciscoCall.getCurrentCallingPartyInfo().getDisplayName())) {
							connection.setCallingAddress(ciscoCall.getCurrentCallingPartyInfo().getDisplayName());
							
						} else if(ciscoCall.getCurrentCallingAddress() != null) {
							connection.setCallingAddress(ciscoCall.getCurrentCallingAddress().toString());
						
						} else if(ciscoCall.getCallingAddress() != null) {
							connection.setCallingAddress(ciscoCall.getCallingAddress().toString());
						}
						
						connectionDao.update(connection);
						// The UTC start is set after the update call and is carried by the posted
						// alerting event and by the aggregator task.
						connection.setStart(DateTime.now(DateTimeZone.UTC));
						ConnectionAlertingEvent connectionAlertingEvent = 
								new ConnectionAlertingEvent(connection);
						connectionAlertingEvent.setUserId(userId);
						eventBus.post(connectionAlertingEvent);
						
						// Hand the event to the aggregator unless keeping events is disabled (0 days)
						int days = systemGeneralConfigurations.getDaysToKeepEvents();
						// Zero retention days skips the aggregator; errors creating or queuing the
						// task are logged, not rethrown.
						if(days != 0) {
							try {
								JtapiEventAggregatorTask jtapiEventAggregatorTask = 
										(JtapiEventAggregatorTask) beanFactory.getBean("jtapiEventAggregatorTask", 
										new Object[] {"ConnAlertingEv", connection, userId } );
								consoleEventExecutorService.execute(jtapiEventAggregatorTask);
								
							} catch (Exception e) {
								logger.error(" Exception: jtapiEventAggregatorTask = {}, userId = {}, error = {}, cause = {}", 
										jtapiEvent, userId, e.getMessage(), e.getCause());
							}
						}						
					} else {
						logger.warn("Connection was not found on database. connectionInfo = {}", connectionInfo);
					}
					// This presence update runs whether or not the connection was found; the entry
					// is keyed by address name, terminal name, terminal provider id and the type
					// text "Address".
					StatusEntry statusEntry = statusDao.findByNumberAndDeviceNameAndProviderIdAndType(
												address.getName(), 
												address.getTerminal().getName(), 
												address.getTerminal().getRealProviderId(),
												Address.class.getSimpleName());
					// An UNAVAILABLE or missing entry is left alone and no address event is
					// posted; any other status becomes ALERTING.
					if( (statusEntry != null) && ( !Status.UNAVAILABLE.equals(statusEntry.getStatus()) )) {
						if(statusEntry != null) {
							statusEntry.setStatus(Status.ALERTING);
							statusDao.update(statusEntry);
						}	
						// The address event carries the alerting event's ID, the source address id
						// and ALERTING.
						AddressStatusChangedEvent addressStatusChangedEvent = 
								new AddressStatusChangedEvent	(ConnAlertingEv.ID, 
										source, 
										Status.ALERTING);
						addressStatusChangedEvent.setUserId(userId);
						logger.warn("addressStatusChangedEvent = {}", addressStatusChangedEvent);
						eventBus.post(addressStatusChangedEvent);
					}
				} else {
					logger.warn("Address was not found on database. addressId = {}", source);
				}
				
			} else {
				if (address != null) {
					// Here the ringing belongs to another party, so the connection used is
					// whichever the returned collection yields first; no status, name or event bus
					// change is made.
					Collection<Connection> connections = connectionDao.findConnectionsByAddressId(source);
					Connection connection = null;
					if(connections != null && connections.size() > 0) {					
						connection = connections.iterator().next();
						connectionDao.update(connection);
						connection.setStart(DateTime.now(DateTimeZone.UTC));
						int days = systemGeneralConfigurations.getDaysToKeepEvents();
						if(days != 0) {
							try {
								JtapiEventAggregatorTask jtapiEventAggregatorTask = 
										(JtapiEventAggregatorTask) beanFactory.getBean("jtapiEventAggregatorTask", 
										new Object[] {"ConnAlertingEv", connection, userId } );
								consoleEventExecutorService.execute(jtapiEventAggregatorTask);
								
							} catch (Exception e) {
								logger.error(" Exception: jtapiEventAggregatorTask = {}, userId = {}, error = {}, cause = {}", 
										jtapiEvent, userId, e.getMessage(), e.getCause());
							}
						}
					} else {
						logger.warn("Connection was not found on database. connectionInfo = {}", connection);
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
		return ConnAlertingEv.ID;
	}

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
