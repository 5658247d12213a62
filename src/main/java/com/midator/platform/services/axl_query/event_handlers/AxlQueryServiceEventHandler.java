/*
 * Subscribes to provider lifecycle events on a Guava EventBus and answers each one with a Runnable
 * task. The task is fetched by bean name from the Spring bean factory, with the provider id as its
 * creation argument. In-service and out-of-service events hand their task to the shared executor
 * and return at once. Removal of a provider config stops monitoring on the calling thread and then
 * deletes that provider's directory entries in one transaction. No event is received until
 * afterPropertiesSet has registered the bean.
 */
package com.midator.platform.services.axl_query.event_handlers;

import com.midator.platform.services.axl_query.persistence.DirectoryEntryDao;
import com.midator.platform.services.telephony.model.events.ProviderConfigRemovedEvent;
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

@Component("axlQueryServiceEventHandler0")
public class AxlQueryServiceEventHandler {


    private final Logger logger = LoggerFactory.getLogger(AxlQueryServiceEventHandler.class);
    
    @Autowired
    private EventBus eventBus;
    
    @Autowired
    private ExecutorService executorService;

    @Autowired
    private BeanFactory beanFactory;

    @Autowired
    private DirectoryEntryDao directoryEntryDao;

    /**
     * Runs once after field injection, so eventBus and beanFactory are both set by the time it
     * uses them.
     */
    @PostConstruct
    public void afterPropertiesSet() {
    	// register the container-managed instance so @Transactional applies to subscribers
    	AxlQueryServiceEventHandler self = beanFactory.getBean(AxlQueryServiceEventHandler.class);
    	eventBus.register(self);
    }

    @Subscribe
    public void handleProviderInServiceEvent(ProviderInServiceEvent providerInServiceEvent) {
        logger.info("handleProviderInServiceEvent invoked. providerInServiceEvent = {}", providerInServiceEvent);
        // getBean with arguments passes the provider id to the creation of the named bean. The
        // cast requires that bean to be a Runnable. Executing it on the pool keeps the event bus
        // thread free.
        Runnable axlClientInitTask = (Runnable) beanFactory.getBean("axlClientInitTask",providerInServiceEvent.getProviderId());
        executorService.execute(axlClientInitTask);
    }

    @Subscribe
    public void handleProviderOutOfServiceEvent(ProviderOutOfServiceEvent providerOutOfServiceEvent) {
        logger.info("handleProviderOutOfServiceEvent invoked. providerOutOfServiceEvent = {}", providerOutOfServiceEvent);
        // The same lookup pattern as the in-service handler, using the shutdown task bean. It also
        // runs asynchronously, so this returns before monitoring has stopped.
        Runnable axlDirectoryEntriesMonitorShutdownTask = (Runnable)
                beanFactory.getBean("axlDirectoryEntriesMonitorShutdownTask", providerOutOfServiceEvent.getProviderId() );
        executorService.execute(axlDirectoryEntriesMonitorShutdownTask);
    }

    @Subscribe
    @Transactional
    public void handleProviderConfigRemovedEvent(ProviderConfigRemovedEvent providerConfigRemovedEvent) {
        logger.info("handleProviderConfigRemovedEvent invoked. providerConfigRemovedEvent = {}", providerConfigRemovedEvent);
        // The id comes from the removed config rather than from a provider id on the event.
        Runnable axlDirectoryEntriesMonitorShutdownTask = (Runnable)
                beanFactory.getBean("axlDirectoryEntriesMonitorShutdownTask", providerConfigRemovedEvent.getProviderConfig().getId() );
        // Runs synchronously, so monitoring for the provider has stopped before its directory
        // entries are deleted.
        axlDirectoryEntriesMonitorShutdownTask.run();
        // A runtime exception thrown here or by the shutdown task rolls back the transaction under
        // Spring's default rules.
        directoryEntryDao.deleteAllByProviderId(providerConfigRemovedEvent.getProviderConfig().getId());
    }

    /**
     * These setters replace the autowired collaborators. Changing eventBus after
     * afterPropertiesSet leaves the existing registration on the old bus.
     */
    public void setEventBus(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    public void setBeanFactory(final BeanFactory beanFactory) {
        this.beanFactory = beanFactory;
    }

    public void setExecutorService(ExecutorService executorService) {
        this.executorService = executorService;
    }

    public void setAxlDirectoryEntryDao(DirectoryEntryDao axlDirectoryEntryDao) {
        this.directoryEntryDao = axlDirectoryEntryDao;
    }

}
