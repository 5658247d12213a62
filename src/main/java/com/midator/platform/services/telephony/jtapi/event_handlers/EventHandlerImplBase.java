package com.midator.platform.services.telephony.jtapi.event_handlers;

import com.google.common.eventbus.EventBus;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.annotation.PostConstruct;
import javax.telephony.events.Ev;

import org.springframework.beans.factory.BeanNameAware;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * Defines the base behavior that every event handler has.
 *
 * @see TermConnCreatedEvHandler
 */
@Transactional
public abstract class EventHandlerImplBase<S, E extends Ev> implements EventHandler<S, E>, BeanNameAware {

    /**
     * Object for handling the event bus.
     */
    @Autowired protected EventBus eventBus;

    /**
     * The name of the event handler bean.
     *
     * @see #eventHandlerRegistry
     */
    protected String beanName;

    /*
     * Spring API
     */
    @Autowired private AutowireCapableBeanFactory autowireCapableBeanFactory;

    /**
     * Registry of available event handlers on the system.
     */
    @Autowired private Map<Integer, EventHandler<?, ? extends Ev>> eventHandlerRegistry;

    /**
     * Runs background work, such as the aggregation tasks, off the calling thread.
     */
    @Autowired protected ExecutorService consoleEventExecutorService;

    /**
     * Registers the event handler to be used.
     */
    @PostConstruct
    protected void registerEventHandler() {
        // Runs after injection. It registers the bean fetched by name from the container, not
        // this, so the registry holds the proxied bean and its @Transactional methods keep their
        // transactions. A handler with the same event id replaces the earlier entry.
        eventHandlerRegistry.put(getEventId(), (EventHandler<?, ? extends Ev>) autowireCapableBeanFactory.getBean(beanName));
    }

    /**
     * Convenience method to retrieve the event/signal id.
     *
     * @return the event/signal id
     */
    protected abstract Integer getEventId();

    /*
     * Object API
     */

    public String getBeanName() {
        return beanName;
    }

    @Override
    public void setBeanName(final String beanName) {
        this.beanName = beanName;
    }

    /**
     * @return the event handler registry
     */
    public Map<Integer, EventHandler<?, ? extends Ev>> getEventHandlerRegistry() {
        return eventHandlerRegistry;
    }

    public void setEventHandlerRegistry(final Map<Integer, EventHandler<?, ? extends Ev>> eventHandlerRegistry) {
        this.eventHandlerRegistry = eventHandlerRegistry;
    }

    /**
     * @return <code>this.eventBus</code>
     */
    public EventBus getEventBus() {
        return eventBus;
    }

    public void setEventBus(final EventBus eventBus) {
        this.eventBus = eventBus;
    }

    public void setAutowireCapableBeanFactory(final AutowireCapableBeanFactory autowireCapableBeanFactory) {
        this.autowireCapableBeanFactory = autowireCapableBeanFactory;
    }

}
