/*
 * Marks the stored Connection as HELD when a JTAPI held event arrives for a monitored address, and
 * announces the change. handleEvent runs its checks in order: a registry entry for the source id,
 * the event's connection belonging to that registered CiscoAddress, an address record, then a
 * connection record. A failed check ends the call, with a warning for a missing registry entry,
 * address or connection. After the update it posts a ConnectionHeldEvent on the inherited event
 * bus and, when event retention is on, hands an aggregation task to the inherited executor.
 */
package com.midator.platform.services.telephony.jtapi.event_handlers;

import com.midator.platform.mongo.model.SystemGeneralConfigurations;
import com.midator.platform.services.telephony.jtapi.event.aggregator.JtapiEventAggregatorTask;
import com.midator.platform.services.telephony.model.Address;
import com.midator.platform.services.telephony.model.Connection;
import com.midator.platform.services.telephony.model.ConnectionInfo;
import com.midator.platform.services.telephony.model.ConnectionStatus;
import com.midator.platform.services.telephony.model.events.ConnectionHeldEvent;
import com.midator.platform.services.telephony.persistence.AddressDao;
import com.midator.platform.services.telephony.persistence.ConnectionDao;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoConnection;
import com.cisco.jtapi.extensions.CiscoTerminalConnection;

import java.util.Hashtable;
import java.util.Map;

import javax.telephony.callcontrol.events.CallCtlTermConnHeldEv;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * CallCtlTermConnHeldEv event handler
 * 
 */
@Component("callCtlTermConnHeldEvHandler")
@Transactional
public class CallCtlTermConnHeldEvHandler extends
		EventHandlerImplBase<Long, CallCtlTermConnHeldEv> {

	private final Logger logger = LoggerFactory
			.getLogger(CallCtlTermConnHeldEvHandler.class);

	@Autowired
	private ConnectionDao connectionDao;

	@Autowired
	private AddressDao addressDao;

	/**
	 * Registry of the CiscoAddress objects being monitored, keyed by the same address id that
	 * arrives as source.
	 */
	@Autowired
	private Hashtable<Long, CiscoAddress> addressRegistry;

	@Autowired
	private BeanFactory beanFactory;

	/**
	 * Supplies the number of days to keep events; zero turns off the aggregation task below.
	 */
	@Autowired
	private SystemGeneralConfigurations systemGeneralConfigurations;

	/**
	 * Handle CallCtlTermConnHeldEv event. First, we make sure event is related
	 * to an Address we are actually listening. Then, we update the Connection
	 * status as 'held' and expedite its state change with entities needing to
	 * know about it.
	 */
	@Transactional
	@Override
	public synchronized void handleEvent(Long source, Long userId,
			CallCtlTermConnHeldEv jtapiEvent) throws Exception {
		logger.info(
				"handleEvent invoked. source = {}, userId = {}, jtapiEvent = {}",
				new Object[] { source, userId, jtapiEvent });
		CiscoAddress monitoredCiscoAddres = addressRegistry.get(source);
		if (monitoredCiscoAddres != null) {
			CiscoTerminalConnection ciscoTerminalConnection = (CiscoTerminalConnection) jtapiEvent
					.getTerminalConnection();
			CiscoConnection ciscoConnection = (CiscoConnection) ciscoTerminalConnection
					.getConnection();
			CiscoAddress ciscoAddress = (CiscoAddress) ciscoConnection
					.getAddress();
			// The registered address must own the event's connection; events for any other
			// address's connection end here without a log line.
			if (monitoredCiscoAddres.equals(ciscoAddress)) {
				Address address = addressDao.findOne(source);
				if (address != null) {
					// The object attached to the Cisco connection is read as a map from monitored
					// address id to ConnectionInfo, whose id is the key of the stored Connection
					// record.
					@SuppressWarnings("unchecked")
					Map<Long, ConnectionInfo> connectionInfoMap = (Map<Long, ConnectionInfo>) ciscoConnection
							.getObject();
					ConnectionInfo connectionInfo = connectionInfoMap
							.get(source);
					logger.debug("connectionInfo = {}", connectionInfo);
					Connection connection = connectionDao.findOne(connectionInfo.getId());
					if (connection != null) {
						// A connection already marked INUSE keeps that status, and then nothing is
						// posted or scheduled.
						if (!ConnectionStatus.INUSE.equals(connection.getStatus())) {
							connection.setStatus(ConnectionStatus.HELD);
							connectionDao.update(connection);
							connection.setStart(DateTime.now(DateTimeZone.UTC));
							int days = systemGeneralConfigurations.getDaysToKeepEvents();

							ConnectionHeldEvent connectionHeldEvent = new ConnectionHeldEvent(connection);
							connectionHeldEvent.setUserId(userId);
							// The event is posted before the aggregation task is built, so
							// subscribers hear of the hold whatever happens to the task.
							eventBus.post(connectionHeldEvent);
							
							// Example: daysToKeepEvents of 0 skips aggregation; any other value,
							// such as 30, schedules a task.
							if(days != 0){
								try {
									// The task bean is requested by name with this call's event
									// name, connection and user id as constructor arguments.
									JtapiEventAggregatorTask jtapiEventAggregatorTask = (JtapiEventAggregatorTask) beanFactory
											.getBean("jtapiEventAggregatorTask",
													new Object[] {"CallCtlTermConnHeldEv", connection, userId });
									consoleEventExecutorService.execute(jtapiEventAggregatorTask);
								} catch (Exception e) {
									logger.error(
											" Exception: jtapiEventAggregatorTask = {}, userId = {}, error = {}, cause = {}",
											new Object[] { jtapiEvent, userId, e.getMessage(), e.getCause() });
								}
							}
						}
					} else {
						logger.warn(
								"Connection was not found on database. connectionInfo = {}",
								connectionInfo);
					}
				} else {
					logger.warn(
							"Address was not found on database. addressId = {}",
							source);
				}
			}
		} else {
			logger.warn(
					"Address was not found on registry. addressId = {}", source);
		}
	}

	@Override
	protected Integer getEventId() {
		return CallCtlTermConnHeldEv.ID;
	}

	/**
	 * These setters let the DAOs and registry be set by hand; the bean factory and configuration
	 * come only from field injection.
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
