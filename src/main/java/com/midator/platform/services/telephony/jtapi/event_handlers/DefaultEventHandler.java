/*
 * Fallback handler that accepts any JTAPI event from any source and only logs it, taking no other
 * action.
 */
package com.midator.platform.services.telephony.jtapi.event_handlers;

import javax.telephony.events.Ev;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Defines the base behavior for handling events from jtapi.
 */
public class DefaultEventHandler implements EventHandler<Object, Ev> {

    private final Logger logger = LoggerFactory.getLogger(DefaultEventHandler.class);


    @Override
    public synchronized void handleEvent(final Object source, final Long userId, final Ev jtapiEvent) throws Exception {
        // Logs at warn level, unlike the info logging of the specific handlers.
        logger.warn("handleEvent invoked. source = {}, userId = {}, jtapiEvent = {}", source, userId, jtapiEvent);
    }


}
