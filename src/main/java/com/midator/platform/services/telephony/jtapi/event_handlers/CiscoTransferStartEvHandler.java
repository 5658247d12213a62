/*
 * At the start of a call transfer, checks that the source address id is in the shared address
 * registry and builds an unsaved Connection holding the call id, UTC start, cause and feature
 * reason as text and TRANSFERRED status, with no party names. Unless event retention is zero days,
 * the connection is handed to an aggregator task labelled "CiscoTransferStartEv" on the inherited
 * executor; nothing is persisted or posted on the event bus.
 */
package com.midator.platform.services.telephony.jtapi.event_handlers;

import com.midator.platform.mongo.model.SystemGeneralConfigurations;
import com.midator.platform.services.telephony.jtapi.event.aggregator.JtapiEventAggregatorTask;
import com.midator.platform.services.telephony.model.Connection;
import com.midator.platform.services.telephony.model.ConnectionStatus;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoTransferStartEv;

import java.util.Hashtable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("ciscoTransferStartEvHandler")
@Transactional
public class CiscoTransferStartEvHandler extends EventHandlerImplBase<Long, CiscoTransferStartEv> {
	private final Logger logger = LoggerFactory.getLogger(CiscoTransferStartEvHandler.class);

	@Autowired
	private Hashtable<Long, CiscoAddress> addressRegistry;
	
	@Autowired
	private BeanFactory beanFactory;
	
	@Autowired
	private SystemGeneralConfigurations systemGeneralConfigurations;
	
	@Override
	@Transactional
	public synchronized void handleEvent(Long source, Long userId, CiscoTransferStartEv jtapiEvent)
			throws Exception {
		logger.info("handleEvent invoked. source = {}, userId = {}, jtapiEvent = {}", source, userId, jtapiEvent);
		
		// Only addresses present in the registry are handled; others log a warning and produce
		// nothing.
		CiscoAddress monitoredCiscoAddres = addressRegistry.get(source);
		if (monitoredCiscoAddres != null) {			
			Connection connection = new Connection();
			int ciscoCause = jtapiEvent.getCiscoCause();
            int ciscoFeatureReason = jtapiEvent.getCiscoFeatureReason();
            CiscoCall call = (CiscoCall) jtapiEvent.getCall();
            // The start time comes from the local clock in UTC at handling time, not from the
            // event.
            connection.setStart(DateTime.now(DateTimeZone.UTC));
			connection.setCiscoCallId(call.getCallID().intValue());
			connection.setCiscoCause(Integer.toString(ciscoCause));
            connection.setFeatureReason(Integer.toString(ciscoFeatureReason));
			connection.setStatus(ConnectionStatus.TRANSFERRED);
			// Hand the event to the aggregator unless keeping events is disabled (0 days)
			int days = systemGeneralConfigurations.getDaysToKeepEvents();
			// A value of 0 skips aggregation; any other value, negative ones included, queues the
			// task.
			if(days != 0) {
				try {
					// Errors from creating or queuing the task are logged and swallowed, so the
					// handler still returns normally.
					JtapiEventAggregatorTask jtapiEventAggregatorTask = 
							(JtapiEventAggregatorTask) beanFactory.getBean("jtapiEventAggregatorTask", 
							new Object[] {"CiscoTransferStartEv", connection, userId } );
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
		return CiscoTransferStartEv.ID;
	}	

	public void setAddressRegistry(
			Hashtable<Long, CiscoAddress> addressRegistry) {
		this.addressRegistry = addressRegistry;
	}
}
