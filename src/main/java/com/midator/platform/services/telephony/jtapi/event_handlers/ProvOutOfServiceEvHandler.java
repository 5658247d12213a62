/*
 * Turns a provider-out-of-service event into a public ProviderOutOfServiceEvent that carries the
 * source id, and posts it on the event bus.
 */
package com.midator.platform.services.telephony.jtapi.event_handlers;

import com.midator.platform.services.telephony.model.events.ProviderOutOfServiceEvent;
import com.google.common.eventbus.EventBus;

import javax.telephony.events.ProvOutOfServiceEv;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("provOutOfServiceEvHandler")
public class ProvOutOfServiceEvHandler extends EventHandlerImplBase<Long, ProvOutOfServiceEv> {

    private final Logger logger = LoggerFactory.getLogger(ProvOutOfServiceEvHandler.class);

    /**
     * Object for handling the event bus.
     */
    @Autowired
    private EventBus eventBus;

    @Override
    public synchronized void handleEvent(final Long source, final Long userId, final ProvOutOfServiceEv jtapiEvent) throws Exception {
        logger.info("handleEvent invoked. source = {}, userId = {}, jtapiEvent = {}", source, userId, jtapiEvent);

        final ProviderOutOfServiceEvent providerOutOfServiceEvent = new ProviderOutOfServiceEvent(source);

        providerOutOfServiceEvent.setPublic(true);

        // Posts through this class's own eventBus field, which hides the inherited one of the same
        // name.
        eventBus.post(providerOutOfServiceEvent);
    }

    @Override
    protected Integer getEventId() {
        return ProvOutOfServiceEv.ID;
    }

    @Override
    public void setEventBus(final EventBus eventBus) {
        // Overridden so that a bus set through the setter reaches this class's field; the base
        // class's eventBus is left unchanged.
        this.eventBus = eventBus;
    }
}
