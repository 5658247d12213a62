/*
 * Relays a terminal out-of-service JTAPI event as a TerminalOutOfService event for the source
 * terminal id, tagged with the user id, on the inherited event bus, with no lookup or persistence.
 */
package com.midator.platform.services.telephony.jtapi.event_handlers;

import com.midator.platform.services.telephony.model.events.TerminalOutOfService;
import com.cisco.jtapi.extensions.CiscoTermOutOfServiceEv;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Transactional;

@Component("ciscoTermOutOfServiceEvHandler")
@Transactional
public class CiscoTermOutOfServiceEvHandler extends EventHandlerImplBase<Long, CiscoTermOutOfServiceEv> {
	private final Logger logger = LoggerFactory.getLogger(CiscoTermOutOfServiceEvHandler.class);

	/**
	 * The method-level annotation replaces the class-level one, running this call with
	 * read-uncommitted isolation.
	 */
	@Override
	@Transactional(isolation=Isolation.READ_UNCOMMITTED)
	public synchronized void handleEvent(Long source, Long userId, CiscoTermOutOfServiceEv jtapiEvent)
			throws Exception {
		logger.info("handleEvent invoked. source = {}, userId = {}, jtapiEvent = {}", source, userId, jtapiEvent);
		
		TerminalOutOfService terminalOutOfService = new TerminalOutOfService(source);
		terminalOutOfService.setUserId(userId);
		eventBus.post(terminalOutOfService);
		
	}

	@Override
	protected Integer getEventId() {
		// Ties the handler to the out-of-service event type through its ID constant.
		return CiscoTermOutOfServiceEv.ID;
	}	

}
