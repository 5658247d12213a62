/*
 * Stops a Cisco provider when its configuration is removed. After registering with the Guava
 * EventBus at startup, the handler looks up a shutdown task from the Spring BeanFactory, built
 * from the removed configuration's id. It submits that task to the shared ExecutorService without
 * waiting for it.
 */
package com.midator.platform.services.telephony.event_handlers;

import com.midator.platform.services.telephony.jtapi.tasks.CiscoProviderShutdownTask;
import com.midator.platform.services.telephony.model.events.ProviderConfigRemovedEvent;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.util.concurrent.ExecutorService;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("providerConfigEntityEventHandler")
public class ProviderConfigEntityEventHandler {

    private final Logger logger = LoggerFactory.getLogger(ProviderConfigEntityEventHandler.class);

    @Autowired
    private EventBus eventBus;
    @Autowired
    private BeanFactory beanFactory;
    @Autowired
    private ExecutorService executorService;

    public ProviderConfigEntityEventHandler() {
    }

    @PostConstruct
    private void afterPropertiesSet() {

        logger.info("Initializing providerConfigEntityEventHandler");
        // Looks the bean up by type, which needs exactly one ProviderConfigEntityEventHandler bean
        // in the factory.
        eventBus.register(beanFactory.getBean(ProviderConfigEntityEventHandler.class));

    }

    @Subscribe
    public void handleProviderConfigRemovedEvent(ProviderConfigRemovedEvent providerConfigRemovedEvent) {
        logger.info("handleProviderConfigRemovedEvent invoked. providerConfigRemovedEvent = {}", providerConfigRemovedEvent);
        // Unlike the other entity handlers there is no try/catch here, so a failed lookup, a null
        // configuration or a rejected submit propagates to the EventBus's subscriber exception
        // handling.
        CiscoProviderShutdownTask ciscoProviderShutdownTask = (CiscoProviderShutdownTask) beanFactory.getBean("ciscoProviderShutdownTask", providerConfigRemovedEvent.getProviderConfig().getId());
        executorService.submit(ciscoProviderShutdownTask);
    }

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
