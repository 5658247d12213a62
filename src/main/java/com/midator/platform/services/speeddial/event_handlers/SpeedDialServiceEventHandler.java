package com.midator.platform.services.speeddial.event_handlers;

import com.midator.platform.services.telephony.model.events.ProviderInServiceEvent;
import com.midator.platform.services.telephony.model.events.ProviderOutOfServiceEvent;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.util.concurrent.ExecutorService;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Is responsible for handling provider events for the speed dial service.
 */
@Component("speedDialServiceEventHandler")
@Transactional
public class SpeedDialServiceEventHandler {
    private final Logger logger = LoggerFactory.getLogger(SpeedDialServiceEventHandler.class);

    @Autowired
    private EventBus eventBus;

    @Autowired
    private BeanFactory beanFactory;

    @Autowired
    private ExecutorService executorService;

    /**
     * On instantiation of this bean, we register it with the event bus.
     */
    @PostConstruct
    public void afterPropertiesSet() {
        // Registers the bean obtained from the factory rather than this. The bus then calls the
        // Spring-managed instance, which carries the class-level @Transactional behaviour, instead
        // of the raw object.
        eventBus.register(beanFactory.getBean(SpeedDialServiceEventHandler.class));
    }

    /**
     * Handles a {@link ProviderInServiceEvent} when a given provider has been put into service.
     * 
     * @param providerInServiceEvent A {@link ProviderInServiceEvent}
     */
    @Subscribe
    public void handleProviderInServiceEvent(ProviderInServiceEvent providerInServiceEvent) {
        // Only logs the event; no other state changes when a provider comes into service.
        logger.info("handleProviderInServiceEvent invoked. providerInServiceEvent = {}", providerInServiceEvent);
    }

    /**
     * Handles a {@link ProviderOutOfServiceEvent} when a given provider has been taken out of service.
     * 
     * @param providerOutOfServiceEvent A {@link ProviderOutOfServiceEvent}
     */
    @Subscribe
    public void handleProviderOutOfServiceEvent(ProviderOutOfServiceEvent providerOutOfServiceEvent) {
        // Only logs the event, just like the in-service handler.
        logger.info("handleProviderOutOfServiceEvent invoked. providerOutOfServiceEvent = {}", providerOutOfServiceEvent);
    }

    /**
     * These setters replace the collaborators. afterPropertiesSet uses whichever eventBus and
     * beanFactory are set when it runs.
     */
    public void setEventBus(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    public void setBeanFactory(BeanFactory beanFactory) {
        this.beanFactory = beanFactory;
    }

    public void setExecutorService(ExecutorService executorService) {
        this.executorService = executorService;
    }

}
