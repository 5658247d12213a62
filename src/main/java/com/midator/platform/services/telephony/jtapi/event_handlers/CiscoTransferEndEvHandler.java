/*
 * On the end of a call transfer, checks that the source address id is in the shared address
 * registry and builds an unsaved Connection record of the transfer: call id, UTC time, cause and
 * feature reason as text, TRANSFERRED status, the original called and calling names and the final
 * call's current called name. The record goes only to an aggregator task run on the inherited
 * executor, and only when event retention is not set to zero days; nothing is persisted or posted
 * on the event bus here.
 */
package com.midator.platform.services.telephony.jtapi.event_handlers;

import com.midator.platform.mongo.model.SystemGeneralConfigurations;
import com.midator.platform.services.telephony.jtapi.event.aggregator.JtapiEventAggregatorTask;
import com.midator.platform.services.telephony.model.Connection;
import com.midator.platform.services.telephony.model.ConnectionStatus;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoTransferEndEv;

import java.util.Hashtable;

import javax.telephony.Address;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("ciscoTransferEndEvHandler")
@Transactional
public class CiscoTransferEndEvHandler extends EventHandlerImplBase<Long, CiscoTransferEndEv> {
	private final Logger logger = LoggerFactory.getLogger(CiscoTransferEndEvHandler.class);

	@Autowired
	private Hashtable<Long, CiscoAddress> addressRegistry;
	
	@Autowired
	private BeanFactory beanFactory;
	
	@Autowired
	private SystemGeneralConfigurations systemGeneralConfigurations;
	
	@Override
	@Transactional
	public synchronized void handleEvent(Long source, Long userId, CiscoTransferEndEv jtapiEvent)
			throws Exception {
		logger.info("handleEvent invoked. source = {}, userId = {}, jtapiEvent = {}", source, userId, jtapiEvent);
		
		// The registry entry serves only as a presence check; unregistered ids log a warning and
		// stop.
		CiscoAddress monitoredCiscoAddres = addressRegistry.get(source);
		if (monitoredCiscoAddres != null) {
			Connection connection = new Connection();
			int ciscoCause = jtapiEvent.getCiscoCause();
            int ciscoFeatureReason = jtapiEvent.getCiscoFeatureReason();
            CiscoCall call = (CiscoCall) jtapiEvent.getCall();
            Address calledAddress = call.getCalledAddress();
            Address callingAddress = call.getCallingAddress();
            // Calling and called names come from the event's call, while the current called name
            // comes from its final call.
            CiscoCall finalCall = (CiscoCall) jtapiEvent.getFinalCall();
            Address currentCalledAddress = finalCall.getCurrentCalledAddress();
			connection.setCiscoCallId(call.getCallID().intValue());
			connection.setStart(DateTime.now(DateTimeZone.UTC));
			connection.setCiscoCause(Integer.toString(ciscoCause));
            connection.setFeatureReason(Integer.toString(ciscoFeatureReason));
			connection.setStatus(ConnectionStatus.TRANSFERRED);
			connection.setCalledAddress(calledAddress.getName());
			connection.setCallingAddress(callingAddress.getName());
			connection.setCurrentCalledAddress(currentCalledAddress.getName());
			// Hand the event to the aggregator unless keeping events is disabled (0 days)
			int days = systemGeneralConfigurations.getDaysToKeepEvents();
			// Example: with 30 retention days the task is created and queued; with 0 the built
			// connection is simply dropped.
			if(days != 0) {
				try {
					// getBean with arguments passes the event label, connection and user id into
					// the task bean's creation; any failure creating or queuing it is logged and
					// not rethrown.
					JtapiEventAggregatorTask jtapiEventAggregatorTask = 
							(JtapiEventAggregatorTask) beanFactory.getBean("jtapiEventAggregatorTask", 
							new Object[] {"CiscoTransferEndEv", connection, userId } );
					consoleEventExecutorService.execute(jtapiEventAggregatorTask);
					
				} catch (Exception e) {
					logger.error(" Exception: jtapiEventAggregatorTask = {}, userId = {}, error = {}, cause = {}", 
							jtapiEvent, userId, e.getMessage(), e.getCause());
				}
			}
		} else {
			logger.warn("Address was not found on registry. addressId = {}", source);
		}	
	}

	@Override
	protected Integer getEventId() {
		return CiscoTransferEndEv.ID;
	}	

	public void setAddressRegistry(
			Hashtable<Long, CiscoAddress> addressRegistry) {
		this.addressRegistry = addressRegistry;
	}
}
