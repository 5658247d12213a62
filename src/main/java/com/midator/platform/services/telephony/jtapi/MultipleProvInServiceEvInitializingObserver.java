/*
 * Watches a JTAPI provider's event batches for the first provider in-service event and passes it
 * to handleProvInServiceEv, which logs it. The rest of that batch is ignored. The slave provider
 * id and event handler map are fixed at construction, and the prototype scope gives each
 * construction a separate instance. Both methods lock the same instance, so batches are handled
 * one at a time.
 */
package com.midator.platform.services.telephony.jtapi;

import com.midator.platform.services.telephony.jtapi.event_handlers.EventHandler;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.telephony.ProviderObserver;
import javax.telephony.events.Ev;
import javax.telephony.events.ProvEv;
import javax.telephony.events.ProvInServiceEv;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("multipleProvInServiceEvInitializingObserver")
@Scope("prototype")
public class MultipleProvInServiceEvInitializingObserver implements ProviderObserver {

    private final Logger logger = LoggerFactory.getLogger(MultipleProvInServiceEvInitializingObserver.class);

    private final String slaveProviderId;

    @Autowired
    private BeanFactory beanFactory;

    @Autowired
    private ExecutorService executorService;

    private Map<Integer, EventHandler<Long, Ev>> eventHandlerRegistry;


    public MultipleProvInServiceEvInitializingObserver (String slaveProviderId, Map<Integer, EventHandler<Long, Ev>> eventHandlerRegistry) {
        this.slaveProviderId = slaveProviderId;
        this.eventHandlerRegistry = eventHandlerRegistry;
    }

    @Override
    public synchronized void providerChangedEvent(ProvEv[] provEvs) {
        logger.info("providerChangedEvent invoked. provEvs = {}", Arrays.toString(provEvs));
        // A null or empty batch only logs a warning.
        if (provEvs != null && provEvs.length > 0) {
            for (ProvEv provEv : provEvs) {
                // provider in service event
                if (provEv.getID() == ProvInServiceEv.ID) {
                    handleProvInServiceEv((ProvInServiceEv) provEv);
                    // Returning here stops the scan, so later events in the same batch, including
                    // further in-service events, are not examined.
                    return;
                }
            }
        } else {
            logger.warn("No events were posted");
        }
    }

    /**
     * Called while providerChangedEvent already holds this instance's lock; Java locks are
     * reentrant, so this second synchronized does not block.
     */
    private synchronized void handleProvInServiceEv(ProvInServiceEv provInServiceEv) {
        logger.info("Handling multiple provider in service event. provInServiceEv = {}", ToStringBuilder.reflectionToString(provInServiceEv));
    }

}
