/*
 * Moves a monitored address's connection to ESTABLISHED when its leg of a call is established, and
 * refreshes the called and calling party stored for it. The handler acts only when the event
 * connection's address equals the monitored address from the registry. It finds the stored
 * Connection through a ConnectionInfo map attached to the Cisco connection and leaves INUSE
 * connections untouched. Otherwise it resolves party names from the Cisco call, saves the
 * connection and posts a ConnectionUpdatedEvent with the user id.
 */
package com.midator.platform.services.telephony.jtapi.event_handlers;

import com.midator.platform.services.telephony.model.Address;
import com.midator.platform.services.telephony.model.Connection;
import com.midator.platform.services.telephony.model.ConnectionInfo;
import com.midator.platform.services.telephony.model.ConnectionStatus;
import com.midator.platform.services.telephony.model.events.ConnectionUpdatedEvent;
import com.midator.platform.services.telephony.persistence.AddressDao;
import com.midator.platform.services.telephony.persistence.ConnectionDao;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoConnection;

import java.util.Hashtable;
import java.util.Map;

import javax.telephony.callcontrol.events.CallCtlConnEstablishedEv;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("callCtlConnEstablishedEvHandler")
@Transactional
public class CallCtlConnEstablishedEvHandler extends EventHandlerImplBase<Long, CallCtlConnEstablishedEv> {
	
	private final Logger logger = LoggerFactory.getLogger(CallCtlConnEstablishedEvHandler.class);
	
	@Autowired
	private ConnectionDao connectionDao;
	
	@Autowired
	private AddressDao addressDao;
	
	/*
	 * Injected
	 */
	@Autowired
	private Hashtable<Long, CiscoAddress> addressRegistry;
	
	@Override
	@Transactional
	public synchronized void handleEvent(Long source, Long userId, CallCtlConnEstablishedEv jtapiEvent) throws Exception {
		logger.info("handleEvent invoked. source = {}, userId = {}, jtapiEvent = {}", source, userId, jtapiEvent);
		
		//Getting address from registry
		CiscoAddress monitoredCiscoAddres = addressRegistry.get(source);
		
		if (monitoredCiscoAddres != null) {
			
			// Filtering on connection address. Notify current endpoint only
			CiscoConnection ciscoConnection = (CiscoConnection) jtapiEvent.getConnection();
			CiscoAddress ciscoAddress = (CiscoAddress) ciscoConnection.getAddress();
			// This compares the connection's own address rather than the calling address. It
			// therefore matches whether the monitored address is the calling or the called party.
			if (monitoredCiscoAddres.equals(ciscoAddress)) {
				Address address = addressDao.findOne(source);
				if(address != null){
					/*
					Check Connection status and set it to ESTABLISHED
					unless it is already in use
					*/
					
					Map<Long,ConnectionInfo> connectionInfoMap = (Map<Long,ConnectionInfo>)ciscoConnection.getObject();
	 				// The Cisco connection's attached object must be a map from address id to
	 				// ConnectionInfo that holds an entry for source. The id of that ConnectionInfo
	 				// identifies the stored Connection.
	 				ConnectionInfo connectionInfo = connectionInfoMap.get(source);
	 				logger.debug("connectionInfo = {}", connectionInfo);
	 				Connection connection = connectionDao.findOne(connectionInfo.getId());
	 				
					if(connection != null){

						// A connection that is already INUSE keeps its status and party names, and
						// no event is posted for it.
						if(!ConnectionStatus.INUSE.equals(connection.getStatus())){
							connection.setStatus(ConnectionStatus.ESTABLISHED);
						
							CiscoCall ciscoCall = (CiscoCall) jtapiEvent.getCall();
							// The called party comes from the first usable source. The order is
							// the current called party's Unicode display name (when its PI flag is
							// true and the name is non-empty), then the original called party's,
							// then the current called address, then the called address, else
							// "Unknown". For example, an empty current display name with a
							// called-party name "Reception" whose flag is true gives "Reception".
							if(ciscoCall.getCurrentCalledPartyInfo() != null && ciscoCall.getCurrentCalledAddressPI() 
									&& StringUtils.isNotEmpty(ciscoCall.getCurrentCalledPartyInfo().getUnicodeDisplayName())) {
								connection.setCalledAddress(ciscoCall.getCurrentCalledPartyInfo().getUnicodeDisplayName());
							} else if(ciscoCall.getCalledPartyInfo() != null && ciscoCall.getCalledAddressPI() 
									&& StringUtils.isNotEmpty(ciscoCall.getCalledPartyInfo().getUnicodeDisplayName())) {
								connection.setCalledAddress(ciscoCall.getCalledPartyInfo().getUnicodeDisplayName());
							} else if(ciscoCall.getCurrentCalledAddress() != null) {
								connection.setCalledAddress(ciscoCall.getCurrentCalledAddress().toString());
							} else if(ciscoCall.getCalledAddress() != null){
								connection.setCalledAddress(ciscoCall.getCalledAddress().toString());
							}else{
								connection.setCalledAddress("Unknown");
							}

	        				// The calling party uses the plain display name rather than the
	        				// Unicode one and checks only the current calling party info. If no
	        				// source is available, the stored calling address is left unchanged.
	        				if(ciscoCall.getCurrentCallingPartyInfo() != null && ciscoCall.getCurrentCallingAddressPI() 
	        						&& StringUtils.isNotEmpty(ciscoCall.getCurrentCallingPartyInfo().getDisplayName())) {
	        					connection.setCallingAddress(ciscoCall.getCurrentCallingPartyInfo().getDisplayName());
	        				} else if(ciscoCall.getCurrentCallingAddress() != null){
								connection.setCallingAddress(ciscoCall.getCurrentCallingAddress().toString());
							} else if (ciscoCall.getCallingAddress() != null) {
								connection.setCallingAddress(ciscoCall.getCallingAddress().toString());
							}
	        			
		    				// The status and both party names are saved in this one update before
		    				// the event is posted.
		    				connectionDao.update(connection);
		
		    				ConnectionUpdatedEvent connectionUpdatedEvent = new ConnectionUpdatedEvent(connection);
		    				connectionUpdatedEvent.setUserId(userId);
		    				eventBus.post(connectionUpdatedEvent);
						}
					}else {
						logger.warn("Connection was not found on database. connectionInfo = {}", connectionInfo);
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
		return CallCtlConnEstablishedEv.ID;
	}
	
	/**
	 * These setters let the collaborators be supplied outside autowiring.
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
