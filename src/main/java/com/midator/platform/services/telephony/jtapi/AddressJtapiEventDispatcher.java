/*
 * Receives JTAPI call and address event batches for one address and forwards each event to the
 * handler registered under that event's ID. It passes along the address and user IDs fixed at
 * construction. Its prototype scope gives each construction its own instance, while the handler
 * map is injected by Spring or set through the setter. Both callbacks are synchronized, so batches
 * reaching one instance are handled one at a time, and a failure on one event is logged before the
 * loop moves to the next.
 */
package com.midator.platform.services.telephony.jtapi;

import com.midator.platform.services.telephony.jtapi.event_handlers.EventHandler;

import java.util.Arrays;
import java.util.Map;

import javax.telephony.callcontrol.CallControlAddressObserver;
import javax.telephony.callcontrol.CallControlCallObserver;
import javax.telephony.events.AddrEv;
import javax.telephony.events.CallEv;
import javax.telephony.events.Ev;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * This class will be the ultimate observer registered with JTAPI
 */

@Component("addressJtapiEventDispatcher")
@Scope("prototype")
public class AddressJtapiEventDispatcher implements CallControlAddressObserver, CallControlCallObserver {

    private final Logger logger = LoggerFactory.getLogger(AddressJtapiEventDispatcher.class);

    private final Long addressId;
    private final Long userId;

    /**
     * Maps an event ID from getID to its handler; an ID with no entry makes get return null, and
     * the resulting exception is caught and logged for that event only.
     */
    @Autowired
    private Map<Integer, EventHandler<Long, Ev>> eventHandlerRegistry;

    public AddressJtapiEventDispatcher(Long addressId, Long userId) {
        this.addressId = addressId;
        this.userId = userId;
    }

    @Override
    public synchronized void callChangedEvent(CallEv[] callEvs) {
        logger.info("callChangedEvent invoked. callEvs = {}, addressId = {}", Arrays.toString(callEvs), this.addressId);
        // A null or empty batch only logs a warning and dispatches nothing.
        if (callEvs != null && callEvs.length > 0) {
            for (CallEv callEv : callEvs) {
                try {
                    // Throwable is caught per event, so a missing handler or even an Error from
                    // one handler does not stop the remaining events in the batch.
                    eventHandlerRegistry.get(callEv.getID()).handleEvent(this.addressId, this.userId, callEv);
                } catch (Throwable e) {
                    logger.error(" Exception caught handling callEv. callEv = {}, error = {}, cause = {}",
                                 ReflectionToStringBuilder.toString(callEv), e.getMessage(), e.getCause());
                }
            }
        } else {
            logger.warn("No call events were posted. addressId = {}", this.addressId);
        }
    }

    @Override
    public synchronized void addressChangedEvent(AddrEv[] addrEvs) {
        logger.info("addressChangedEvent invoked. addrEvs = {}, addressId = {}", Arrays.toString(addrEvs), this.addressId);
        if (addrEvs != null && addrEvs.length > 0) {
            for (AddrEv addrEv : addrEvs) {
                try {
                    eventHandlerRegistry.get(addrEv.getID()).handleEvent(this.addressId, this.userId, addrEv);
                } catch (Throwable e) {
                    // Address events are logged with their own toString, while call events are
                    // logged by reflecting over every field.
                    logger.error(" Exception caught handling addrEv. addrEv = {}, error = {}, cause = {}",
                                 addrEv.toString(), e.getMessage(), e.getCause());
                }
            }
        } else {
            logger.warn("No address events were posted. addressId = {}", this.addressId);
        }
    }

    public void setEventHandlerRegistry(Map<Integer, EventHandler<Long, Ev>> eventHandlerRegistry) {
        this.eventHandlerRegistry = eventHandlerRegistry;
    }

    public Long getAddressId() {
        return addressId;
    }

    public Long getUserId() {
        return userId;
    }

}
