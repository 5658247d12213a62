/*
 * Relays a terminal in-service JTAPI event as a TerminalInServiceEvent for the source terminal id,
 * tagged with the user id, on the inherited event bus. No lookup or persistence happens, so the
 * source id is passed on unchecked.
 */
package com.midator.platform.services.telephony.jtapi.event_handlers;

import com.midator.platform.services.telephony.model.events.TerminalInServiceEvent;
import com.cisco.jtapi.extensions.CiscoTermInServiceEv;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("ciscoTermInServiceEvHandler")
@Transactional
public class CiscoTermInServiceEvHandler extends EventHandlerImplBase<Long, CiscoTermInServiceEv> {
	private final Logger logger = LoggerFactory.getLogger(CiscoTermInServiceEvHandler.class);

	@Override
	@Transactional
	public synchronized void handleEvent(Long source, Long userId, CiscoTermInServiceEv jtapiEvent)
			throws Exception {
		logger.info("handleEvent invoked. source = {}, userId = {}, jtapiEvent = {}", source, userId, jtapiEvent);
		
		TerminalInServiceEvent terminalInServiceEvent = new TerminalInServiceEvent(source);
		terminalInServiceEvent.setUserId(userId);
		eventBus.post(terminalInServiceEvent);
	}

	@Override
	protected Integer getEventId() {
		// The in-service event's ID constant names the event type this handler covers.
		return CiscoTermInServiceEv.ID;
	}	
}
