/*
 * Marks a monitored address's connection as ACTIVE when a call on it becomes active. The handler
 * acts only when the monitored address from the registry equals the call's calling address, so
 * only the originating endpoint is updated. It then loads the Address and its Connection, stores
 * status ACTIVE and posts a ConnectionUpdatedEvent tagged with the user id on the inherited event
 * bus.
 */
package com.midator.platform.services.telephony.jtapi.event_handlers;

import com.midator.platform.services.telephony.model.Address;
import com.midator.platform.services.telephony.model.Connection;
import com.midator.platform.services.telephony.model.ConnectionStatus;
import com.midator.platform.services.telephony.model.events.ConnectionUpdatedEvent;
import com.midator.platform.services.telephony.persistence.AddressDao;
import com.midator.platform.services.telephony.persistence.ConnectionDao;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoCall;

import java.util.Hashtable;

import javax.telephony.events.CallActiveEv;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("callActiveEvHandler")
@Transactional
public class CallActiveEvHandler extends EventHandlerImplBase<Long, CallActiveEv> {

	private final Logger logger = LoggerFactory.getLogger(CallActiveEvHandler.class);
	
	@Autowired
	private AddressDao addressDao;

	@Autowired
	private ConnectionDao connectionDao;
	
	/*
	 * Injected
	 */
	@Autowired
	private Hashtable<Long, CiscoAddress> addressRegistry;
	
	/**
	 * Synchronized, so this handler processes one event at a time. Source is the address id, used
	 * as the key for both the registry and the address lookup.
	 */
	@Override
	@Transactional
	public synchronized void handleEvent(Long source, Long userId, CallActiveEv jtapiEvent) throws Exception {
		logger.info("handleEvent invoked. source = {}, userId = {}, jtapiEvent = {}", source, userId, jtapiEvent);
		
		//Getting address from registry
		CiscoAddress monitoredCiscoAddress = addressRegistry.get(source);
		
		if (monitoredCiscoAddress != null) {
			// Filtering on calling address. Notify current endpoint only
			CiscoCall ciscoCall = (CiscoCall) jtapiEvent.getCall();
			CiscoAddress ciscoAddress = (CiscoAddress) ciscoCall.getCallingAddress();
			// When the monitored address is only the called side of the call, nothing is updated
			// and nothing is logged.
			if (monitoredCiscoAddress.equals(ciscoAddress)) {
				Address address = addressDao.findOne(source);
				if(address != null){
					Connection connection = connectionDao.findByAddressId(address.getId());
					// An address that has no connection is skipped without a warning.
					if(connection != null){
						connection.setStatus(ConnectionStatus.ACTIVE);
				    	connectionDao.update(connection);
				    	
				    	ConnectionUpdatedEvent connectionUpdatedEvent = new ConnectionUpdatedEvent(connection);
				    	// The event carries the updated connection and the user id that triggered
				    	// it.
				    	connectionUpdatedEvent.setUserId(userId);
				    	eventBus.post(connectionUpdatedEvent);
					}
				}
				else {
					logger.warn("Address was not found on database. addressId = {}", source);
				}
			}
		} else {
			logger.warn("Address was not found on registry. addressId = {}", source);
		}
	}

	@Override
	protected Integer getEventId() {
		return CallActiveEv.ID;
	}
	
	/**
	 * These setters let the collaborators be supplied outside autowiring.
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
