/*
 * Forwards one terminal's terminal and call events to handlers looked up by event ID in a shared
 * registry, passing this terminal's id and user id with each event. Each prototype-scoped instance
 * is bound to one terminal and user, and the registry comes from field injection or the setter.
 */
package com.midator.platform.services.telephony.jtapi;

import static org.springframework.beans.factory.config.ConfigurableBeanFactory.SCOPE_PROTOTYPE;

import com.midator.platform.services.telephony.jtapi.event_handlers.EventHandler;

import java.util.Arrays;
import java.util.Map;

import javax.telephony.callcontrol.CallControlCallObserver;
import javax.telephony.callcontrol.CallControlTerminalObserver;
import javax.telephony.events.CallEv;
import javax.telephony.events.Ev;
import javax.telephony.events.TermEv;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Implements Call and Terminal related observers.
 *
 */
@Component("terminalJtapiEventDispatcher")
@Scope(value=SCOPE_PROTOTYPE)
public class TerminalJtapiEventDispatcher
			implements CallControlTerminalObserver
					  ,CallControlCallObserver {
	private final Logger logger = LoggerFactory.getLogger(TerminalJtapiEventDispatcher.class);

	private final Long terminalId;
	private final Long userId;

	/**
	 * Keyed by JTAPI event ID. Spring fills it in after the constructor runs, so it is still null
	 * during construction.
	 */
	@Autowired
	private Map<Integer, EventHandler<Long, Ev>> eventHandlerRegistry;
	
	public TerminalJtapiEventDispatcher(Long terminalId, Long userId) {
		this.terminalId = terminalId;
		this.userId = userId;
	}

	/**
	 * Each event is handled on its own. An ID with no handler yields null from get, and that
	 * NullPointerException, like any Throwable from a handler, is logged before the loop moves to
	 * the next event.
	 */
	public synchronized void terminalChangedEvent(TermEv[] termEvs) {
		logger.info("terminalChangedEvent invoked. termEvs = {}, terminalId = {}", Arrays.toString(termEvs), this.terminalId);

		if (!(null != termEvs && termEvs.length > 0)) {
			logger.warn("No terminal events were posted. terminalId = {}", this.terminalId);
			return;
		}

		for (TermEv termEv : termEvs) {
			try {
				eventHandlerRegistry.get(termEv.getID()).handleEvent(this.terminalId, this.userId, termEv);
			} catch(Throwable e) {
				logger.error(" Exception caught handling termEv. termEv = {}, error = {}, cause = {}"
					        , termEv.toString(), e.getMessage(), e.getCause());
			}
		}
	}

	/**
	 * Uses the same lookup as terminal events, but only Exception is caught here, so an Error from
	 * a handler leaves the method and skips the remaining events. Both methods share this object's
	 * lock, so terminal and call batches never interleave.
	 */
	public synchronized void callChangedEvent(CallEv[] callEvs) {
		logger.info("callChangedEvent invoked. callEvs = {}, terminal = {}", Arrays.toString(callEvs), this.terminalId);

		if (null != callEvs && callEvs.length > 0) {
			for (CallEv callEv : callEvs) {
				try {
					eventHandlerRegistry.get(callEv.getID()).handleEvent(this.terminalId, this.userId, callEv);
				} catch(Exception e) {
					logger.error(" Exception caught handling callEv. callEv = {}, error = {}, cause = {}"
							    , callEv.toString(), e.getMessage(), e.getCause());					
				}
			}
		} else {
			logger.warn("No call events were posted. terminal = {}", this.terminalId);
		}
	}

	public void setEventHandlerRegistry(Map<Integer, EventHandler<Long, Ev>> eventHandlerRegistry) {
		this.eventHandlerRegistry = eventHandlerRegistry;
	}

	public Long getTerminalId() {
		return terminalId;
	}

	public Long getUserId() {
		return userId;
	}
}
