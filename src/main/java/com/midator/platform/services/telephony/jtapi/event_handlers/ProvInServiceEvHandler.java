/*
 * Handler for the provider-in-service event that only logs each occurrence; nothing is posted or
 * stored.
 */
package com.midator.platform.services.telephony.jtapi.event_handlers;

import javax.telephony.events.ProvInServiceEv;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component("provInServiceEvHandler")
public class ProvInServiceEvHandler extends EventHandlerImplBase<Long, ProvInServiceEv> {

    private final Logger logger = LoggerFactory.getLogger(ProvInServiceEvHandler.class);

    @Override
    public synchronized void handleEvent(final Long source, final Long userId, final ProvInServiceEv jtapiEvent) throws Exception {
        logger.info("handleEvent invoked. source = {}, userId = {}, jtapiEvent = {}", source, userId, jtapiEvent);
    }

    @Override
    protected Integer getEventId() {
        // Registry key for this bean, put into the shared handler registry at startup by the base
        // class's registerEventHandler.
        return ProvInServiceEv.ID;
    }
}
