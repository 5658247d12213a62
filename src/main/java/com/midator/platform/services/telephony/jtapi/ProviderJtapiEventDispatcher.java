package com.midator.platform.services.telephony.jtapi;

import static org.springframework.beans.factory.config.ConfigurableBeanFactory.SCOPE_PROTOTYPE;

import com.midator.platform.services.telephony.jtapi.event_handlers.EventHandler;

import java.util.Arrays;
import java.util.Map;

import javax.telephony.ProviderObserver;
import javax.telephony.events.Ev;
import javax.telephony.events.ProvEv;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Dispatches provider events to the handlers in the event handler registry.
 */
@Component("providerJtapiEventDispatcher")
@Scope(value = SCOPE_PROTOTYPE)
public class ProviderJtapiEventDispatcher implements ProviderObserver {
	private final Logger logger = LoggerFactory.getLogger(ProviderJtapiEventDispatcher.class);
	private final Long providerConfigId;;

	/**
	 * Malformed To Do: Do not like the idea of having a Map<Integer,
	 * EventHandler<Long, Ev>> directly in here. Need to abstract that under
	 * some wrapper but i cant thing of one now!
	 */
	private Map<Integer, EventHandler<Long, Ev>> eventHandlerRegistry;
	
	/**
	 * Prototype bean bound to one provider config id; handlers get that id and a null user id.
	 */
	public ProviderJtapiEventDispatcher(Long providerConfigId
	                                   ,Map<Integer, EventHandler<Long, Ev>> eventHandlerRegistry) {
		this.providerConfigId = providerConfigId;
		this.eventHandlerRegistry = eventHandlerRegistry;
	}
	
	public synchronized void providerChangedEvent(ProvEv[] provEvs) {
		logger.info("providerChangedEvent invoked. provEvs = {}, providerConfigId = {}", Arrays.toString(provEvs), providerConfigId);

		if (null == provEvs || !(provEvs.length > 0)) {
			logger.warn("No events were posted. providerConfigId = {}", providerConfigId);
			return;
		}

		for (ProvEv provEv : provEvs) {
			try {
				// Handlers are looked up by event ID; an ID with no handler gives a null lookup,
				// which throws and is logged like any handler failure.
				eventHandlerRegistry.get(provEv.getID()).handleEvent(providerConfigId, null, provEv);
			} catch(Throwable e) {
				logger.error(" Exception caught handling provEv. provEv = {}, error = {}, cause = {}"
						    , provEv.toString(), e.getMessage(), e.getCause());
			}
		}
	}
}
