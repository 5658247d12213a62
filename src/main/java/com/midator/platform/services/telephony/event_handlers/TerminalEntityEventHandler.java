/*
 * Reacts to terminal lifecycle events from a Guava EventBus by scheduling Cisco terminal tasks on
 * a shared ExecutorService, with task beans built by the Spring BeanFactory from the terminal.
 * Added terminals are initialized and removed ones are shut down. An update restarts the terminal
 * only when its name changed, shutting down the old terminal before initializing the new one.
 * Failures are caught per handler and logged with message and cause rather than the full
 * exception.
 */
package com.midator.platform.services.telephony.event_handlers;

import com.midator.platform.services.telephony.jtapi.tasks.CiscoTerminalInitializeTask;
import com.midator.platform.services.telephony.jtapi.tasks.CiscoTerminalShutdownTask;
import com.midator.platform.services.telephony.model.Terminal;
import com.midator.platform.services.telephony.model.events.TerminalAddedEvent;
import com.midator.platform.services.telephony.model.events.TerminalRemovedEvent;
import com.midator.platform.services.telephony.model.events.TerminalUpdatedEvent;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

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

@Component("terminalEntityEventHandler")
public class TerminalEntityEventHandler {

    private final Logger logger = LoggerFactory.getLogger(TerminalEntityEventHandler.class);

    @Autowired
    private EventBus eventBus;
    @Autowired
    private BeanFactory beanFactory;
    @Autowired
    private ExecutorService executorService;

    public TerminalEntityEventHandler() {
    }

    @PostConstruct
    private void afterPropertiesSet() {
        logger.info("Initializing terminalEntityEventHandler");
        eventBus.register(beanFactory.getBean("terminalEntityEventHandler"));
    }

    @Subscribe
    public void handleTerminalAddedEvent(TerminalAddedEvent terminalAddedEvent) {
        logger.info("handleTerminalAddedEvent invoked. terminalAddedEvent = {}", terminalAddedEvent);
        try {
            CiscoTerminalInitializeTask ciscoTerminalInitializeTask = (CiscoTerminalInitializeTask) beanFactory.getBean("ciscoTerminalInitializeTask", terminalAddedEvent.getTerminal());
            executorService.submit(ciscoTerminalInitializeTask);
            logger.info("Done handling TerminalAddedEvent event. terminalAddedEvent = {}", terminalAddedEvent);
        } catch (Exception e) {
            // All three arguments fill placeholders, so SLF4J prints the cause via its string form
            // and writes no stack trace for e itself.
            logger.error(" Exception caught handling TerminalAddedEvent event. terminalAddedEvent = {}, error = {}, cause = {}", terminalAddedEvent, e.getMessage(), e.getCause());
        }
    }

    @Subscribe
    public void handleTerminalUpdatedEvent(TerminalUpdatedEvent terminalUpdatedEvent) {
        logger.info("handleTerminalUpdatedEvent invoked. terminalUpdatedEvent = {}", terminalUpdatedEvent);
        try {
            Terminal terminal = terminalUpdatedEvent.getTerminal();
            Terminal oldTerminal = terminalUpdatedEvent.getOldTerminal();
            // Only a name change restarts the terminal, and any other field change is logged as
            // needing nothing. Example: renaming T1 to T2 shuts down T1 and then initializes T2.
            if (!terminal.getName().equals(oldTerminal.getName())) {
                // shutdown the terminal and re-add it.
                CiscoTerminalShutdownTask ciscoTerminalShutdownTask = (CiscoTerminalShutdownTask) beanFactory.getBean("ciscoTerminalShutdownTask", oldTerminal);
                Future<?> ciscoTerminalShutdownTaskFuture = executorService.submit(ciscoTerminalShutdownTask);
                try {
                    // Waits up to 5 seconds on the event-delivering thread so initialization
                    // follows the shutdown. An ExecutionException or interruption skips the
                    // initialize and reaches the outer catch.
                    ciscoTerminalShutdownTaskFuture.get(5, TimeUnit.SECONDS);
                    CiscoTerminalInitializeTask ciscoTerminalInitializeTask = (CiscoTerminalInitializeTask) beanFactory.getBean("ciscoTerminalInitializeTask", terminal);
                    executorService.submit(ciscoTerminalInitializeTask);
                } catch (TimeoutException e) {
                    logger.error(" Timeout waiting for ciscoTerminalShutdownTaskFuture to complete. terminalUpdatedEvent = {}, error = {}, cause = {}", terminalUpdatedEvent, e.getMessage(), e.getCause());
                    // The renamed terminal is then initialized once the shutdown has ended.
                    executorService.submit(() -> {
                        // The lambda returns a value and calls a get that throws checked
                        // exceptions, so it is submitted as a Callable. It waits with no time
                        // limit and then queues the initialize task. If the shutdown task failed,
                        // get throws inside this callable, the initialize is not queued, and the
                        // exception stays in the callable's Future, which is not kept.
                        ciscoTerminalShutdownTaskFuture.get();
                        return executorService.submit((CiscoTerminalInitializeTask) beanFactory.getBean("ciscoTerminalInitializeTask", terminal));
                    });
                }
            } else {
                logger.info("Nothing was changed on the terminal that requires re-initialization. terminalUpdatedEvent = {}", terminalUpdatedEvent);
            }
            logger.info("Done handling TerminalUpdatedEvent event. terminalUpdatedEvent = {}", terminalUpdatedEvent);
        } catch (Exception e) {
            logger.error(" Exception caught handling TerminalUpdatedEvent event. terminalUpdatedEvent = {}, error = {}, cause = {}", terminalUpdatedEvent, e.getMessage(), e.getCause());
        }
    }

    @Subscribe
    public void handleTerminalRemovedEvent(TerminalRemovedEvent terminalRemovedEvent) {
        logger.info("handleTerminalRemovedEvent invoked. terminalRemovedEvent = {}", terminalRemovedEvent);
        try {
            // As in the added handler, removal only queues the shutdown and does not wait for it.
            CiscoTerminalShutdownTask ciscoTerminalShutdownTask = (CiscoTerminalShutdownTask) beanFactory.getBean("ciscoTerminalShutdownTask", terminalRemovedEvent.getTerminal());
            executorService.submit(ciscoTerminalShutdownTask);
            logger.info("Done handling TerminalRemovedEvent event. terminalRemovedEvent = {}", terminalRemovedEvent);
        } catch (Exception e) {
            logger.error(" Exception caught handling TerminalRemovedEvent event. terminalRemovedEvent = {}, error = {}, cause = {}", terminalRemovedEvent, e.getMessage(), e.getCause());
        }
    }

    /**
     * Setters let the collaborators be assigned directly instead of by field injection.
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
