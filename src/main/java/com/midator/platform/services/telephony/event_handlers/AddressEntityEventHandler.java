/*
 * Reacts to address lifecycle events posted on a Guava EventBus by scheduling Cisco address tasks
 * on a shared ExecutorService. At startup it registers itself with the bus. An added address gets
 * an initialize task and a removed address gets a shutdown task. An updated address whose name or
 * partition changed is shut down under its old values and then initialized under its new ones.
 * Each task is fetched from the Spring BeanFactory with the address as its construction argument,
 * and each handler catches its own exceptions so a failure is only logged.
 */
package com.midator.platform.services.telephony.event_handlers;

import com.midator.platform.services.telephony.jtapi.tasks.CiscoAddressInitializeTask;
import com.midator.platform.services.telephony.jtapi.tasks.CiscoAddressShutdownTask;
import com.midator.platform.services.telephony.model.Address;
import com.midator.platform.services.telephony.model.events.AddressAddedEvent;
import com.midator.platform.services.telephony.model.events.AddressRemovedEvent;
import com.midator.platform.services.telephony.model.events.AddressUpdatedEvent;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Deprecated
@Component("addressEntityEventHandler")
public class AddressEntityEventHandler {

    private final Logger logger = LoggerFactory.getLogger(AddressEntityEventHandler.class);

    @Autowired
    private EventBus eventBus;
    @Autowired
    private BeanFactory beanFactory;
    @Autowired
    private ExecutorService executorService;

    public AddressEntityEventHandler() {
    }

    @PostConstruct
    private void afterPropertiesSet() {

        logger.info("Initializing addressEntityEventHandler");
        eventBus.register(beanFactory.getBean("addressEntityEventHandler"));

    }

    @Subscribe
    public void handleAddressAddedEvent(AddressAddedEvent addressAddedEvent) {
        logger.info("handleAddressAddedEvent inoked. addressAddedEvent = {}", addressAddedEvent);
        try {
            // The task is only submitted, so "done" below means queued, and a failure inside the
            // task is not seen by this handler.
            CiscoAddressInitializeTask ciscoAddressInitializeTask = (CiscoAddressInitializeTask) beanFactory.getBean("ciscoAddressInitializeTask", addressAddedEvent.getAddress());
            executorService.submit(ciscoAddressInitializeTask);
            logger.info("Done handling AddressAddedEvent event. addressAddedEvent = {}", addressAddedEvent);
        } catch (Exception e) {
            logger.error(" Exception caught handling AddressAddedEvent event. addressAddedEvent = {}", addressAddedEvent, e);
        }
    }

    @Subscribe
    public void handleAddressUpdatedEvent(AddressUpdatedEvent addressUpdatedEvent) {
        logger.info("handleAddressUpdatedEvent inoked. addressUpdatedEvent = {}", addressUpdatedEvent);
        try {
            Address address = addressUpdatedEvent.getAddress();
            Address oldAddress = addressUpdatedEvent.getOldAddress();
            // Only a change of name or partition forces re-initialization; partitions go through
            // Objects.equals, so two null partitions count as equal. Example: name A with
            // partition null updated to name A with partition P restarts the address, while A/P
            // updated to A/P is only logged.
            if (address.getName().equals(oldAddress.getName()) && Objects.equals(address.getPartition(), oldAddress.getPartition())) {
                logger.info("Nothing was changed on the address that requires re-initialization. addressUpdatedEvent = {}", addressUpdatedEvent);
            } else {
                // The shutdown is built from oldAddress, the values the address had before the
                // update.
                CiscoAddressShutdownTask ciscoAddressShutdownTask = (CiscoAddressShutdownTask) beanFactory.getBean("ciscoAddressShutdownTask",
                        oldAddress);
                Future<?> ciscoAddressShutdownTaskFuture = executorService.submit(ciscoAddressShutdownTask);
                try {
                    // Blocks the event-delivering thread for up to 5 seconds so the new address is
                    // initialized only after the old one is shut down. If the shutdown task threw,
                    // get raises ExecutionException, which the outer catch logs, and no initialize
                    // task is submitted.
                    ciscoAddressShutdownTaskFuture.get(5, TimeUnit.SECONDS);
                    CiscoAddressInitializeTask ciscoAddressInitializeTask = (CiscoAddressInitializeTask) beanFactory.getBean("ciscoAddressInitializeTask",
                            address);
                    executorService.submit(ciscoAddressInitializeTask);
                } catch (TimeoutException e) {
                    // On timeout the handler only logs, so the new address is not initialized here
                    // while the shutdown task may still be running.
                    logger.error(" Timeout waiting for ciscoAddressShutdownTask to complete. addressUpdatedEvent = {}", addressUpdatedEvent, e);
                }
            }
            logger.info("Done handling AddressUpdatedEvent event. addressUpdatedEvent = {}", addressUpdatedEvent);
        } catch (Exception e) {
            logger.error(" Exception caught handling AddressUpdatedEvent event. addressUpdatedEvent = {}", addressUpdatedEvent, e);
        }
    }

    @Subscribe
    public void handleAddressRemovedEvent(AddressRemovedEvent addressRemovedEvent) {
        logger.info("handleAddressRemovedEvent inoked. addressRemovedEvent = {}", addressRemovedEvent);
        try {
            CiscoAddressShutdownTask ciscoAddressShutdownTask = (CiscoAddressShutdownTask) beanFactory.getBean("ciscoAddressShutdownTask",
                    addressRemovedEvent.getAddress());
            executorService.submit(ciscoAddressShutdownTask);
            logger.info("Done handling AddressRemovedEvent event. addressRemovedEvent = {}", addressRemovedEvent);
        } catch (Exception e) {
            logger.error(" Exception caught handling AddressRemovedEvent event. addressRemovedEvent = {}", addressRemovedEvent, e);
        }
    }

    /**
     * Setters let the three collaborators be assigned directly rather than by field injection.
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
