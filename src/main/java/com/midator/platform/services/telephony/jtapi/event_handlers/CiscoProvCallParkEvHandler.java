/*
 * Keeps an in-memory registry of parked calls and announces parks and unparks from call-park
 * events on the event bus. handleEvent branches on the event's reason. Reason 1 either registers a
 * parked call (state 2) or releases one (state 1), while reasons 3 and 2 release the registered
 * call. Each release removes the entry from parkedCallRegistry and posts a public
 * CallUnparkedEvent. Registry keys join the source id and the park DN, so a release finds its
 * entry only when both match the park. After the branch, a Connection describing the event is
 * handed to a JtapiEventAggregatorTask whenever event retention is on, even for unknown reasons or
 * states.
 */
package com.midator.platform.services.telephony.jtapi.event_handlers;

import com.midator.platform.mongo.model.SystemGeneralConfigurations;
import com.midator.platform.services.telephony.jtapi.event.aggregator.JtapiEventAggregatorTask;
import com.midator.platform.services.telephony.model.Connection;
import com.midator.platform.services.telephony.model.ConnectionStatus;
import com.midator.platform.services.telephony.model.ParkedCall;
import com.midator.platform.services.telephony.model.events.CallParkedEvent;
import com.midator.platform.services.telephony.model.events.CallUnparkedEvent;
import com.cisco.jtapi.extensions.CiscoProvCallParkEv;
import com.google.common.eventbus.EventBus;

import java.util.Hashtable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Class that will handle CiscoProvCallParkEv
 */

@Component("ciscoProvCallParkEvHandler")
public class CiscoProvCallParkEvHandler extends EventHandlerImplBase<Long, CiscoProvCallParkEv> {

    private final Logger logger = LoggerFactory.getLogger(CiscoProvCallParkEvHandler.class);

    /**
     * Parked calls keyed by source id followed by park DN; entries are added on park and removed
     * on release.
     */
    @Autowired
    private Hashtable<String, ParkedCall> parkedCallRegistry;

    @Autowired
    private BeanFactory beanFactory;

    /**
     * handleEvent posts to this injected bus, which setEventBus also assigns.
     */
    @Autowired
    private EventBus eventBus;

    @Autowired
    private SystemGeneralConfigurations systemGeneralConfigurations;

    /**
     * Handler which process the CiscoProvCallParkEv event received from JTAPI
     *
     * @param source
     * @param userId
     * @param jtapiEvent
     * @throws Exception
     */
    @Override
    public synchronized void handleEvent(final Long source, final Long userId, final CiscoProvCallParkEv jtapiEvent) throws Exception {
        logger.info("handleEvent invoked. source = {}, userId = {}, jtapiEvent = {}", source, userId, jtapiEvent);



        // A single Connection is shared by every branch, and fields a branch does not set stay at
        // their defaults; a reminder (reason 3), for example, persists a Connection with no
        // status, call id or addresses.
        final Connection connection = new Connection();

        if (1 == jtapiEvent.getReason()) {

            logger.debug("CiscoProvCallParkEv.REASON_CALLPARK. jtapiEvent = {}", ToStringBuilder.reflectionToString(jtapiEvent));
            connection.setStatus(ConnectionStatus.PARKED);


            // State 2 registers the call; parking again on the same source and DN replaces the
            // earlier entry, because put overwrites the key.
            if (2 == jtapiEvent.getState()) {
                // register the parked call
                ParkedCall parkedCall = new ParkedCall();
                // For example, source 12 with park DN "7001" gives the id "127001".
                parkedCall.setId(String.format("%d%s", source, jtapiEvent.getParkDN()));
                parkedCall.setParkDn(jtapiEvent.getParkDN());
                parkedCall.setParkDnPartition(jtapiEvent.getParkPartyPartition());
                parkedCall.setProviderId(source);
                parkedCall.setParkedPartyAddress(jtapiEvent.getParkedParty());
                parkedCall.setParkedPartyPartition(jtapiEvent.getParkedPartyPartition());
                parkedCall.setParkingPartyAddress(jtapiEvent.getParkingParty());
                parkedCall.setParkingPartyPartition(jtapiEvent.getParkingPartyPartition());
                // The start time is taken in UTC, matching the Connection's start time set just
                // below.
                parkedCall.setStart(DateTime.now(DateTimeZone.UTC));

                connection.setCiscoCallId(jtapiEvent.getintCallIDValue());
                connection.setCallingAddress(parkedCall.getParkingPartyAddress());
                connection.setCalledAddress(parkedCall.getParkedPartyAddress());

                connection.setStart(DateTime.now(DateTimeZone.UTC));
                // The registry key is built with the same format and inputs as the parked call's
                // id, so the two always agree.
                parkedCallRegistry.put(String.format("%d%s", source, jtapiEvent.getParkDN()), parkedCall);

                CallParkedEvent callParkedEvent =  new CallParkedEvent(source, parkedCall);
                // Marked public before posting; the stored ParkedCall travels with the event.
                callParkedEvent.setPublic(true);
                // The registry has already been updated when this event is posted, so listeners
                // that read the registry see the new entry.
                eventBus.post(callParkedEvent);


            } else if (1 == jtapiEvent.getState()) {

                // State 1 under reason 1 releases the call the same way as a reminder or an
                // unpark; the Connection keeps PARKED status but gets no call id or addresses.
                String parkedCallId = String.format("%d%s", source, jtapiEvent.getParkDN());
                ParkedCall parkedCall = parkedCallRegistry.get(parkedCallId);

                if (parkedCall != null) {
                    parkedCallRegistry.remove(parkedCallId);


                    CallUnparkedEvent callUnparkedEvent =  new CallUnparkedEvent(source, jtapiEvent.getParkDN(), parkedCallId);
                    callUnparkedEvent.setPublic(true);
                    eventBus.post(callUnparkedEvent);
                } else {
                    logger.warn("Received park reminder for unknown call. source = {}, parkDn = {}", source, jtapiEvent.getParkDN());
                }
            } else {
                logger.warn("Received park event with unknown state. source = {}, jtapiEvent = {}", source, ToStringBuilder.reflectionToString(jtapiEvent));
            }

        } else if (3 == jtapiEvent.getReason()) {
            logger.debug("CiscoProvCallParkEv.REASON_CALLPARKREMINDER");
            // The key is rebuilt from source and park DN, so a reminder releases the park only
            // when both match the registered call.
            String parkedCallId = String.format("%d%s", source, jtapiEvent.getParkDN());
            ParkedCall parkedCall = parkedCallRegistry.get(parkedCallId);

            if (parkedCall != null) {
                parkedCallRegistry.remove(parkedCallId);

                CallUnparkedEvent callUnparkedEvent =  new CallUnparkedEvent(source, jtapiEvent.getParkDN(), parkedCallId);
                callUnparkedEvent.setPublic(true);
                eventBus.post(callUnparkedEvent);
            } else {
                logger.warn("Received park reminder for unknown call. source = {}, parkDn = {}", source, jtapiEvent.getParkDN());
            }
        } else if (2 == jtapiEvent.getReason()) {

            logger.debug("CiscoProvCallParkEv.REASON_CALLUNPARK");
            String parkedCallId = String.format("%d%s", source, jtapiEvent.getParkDN());
            ParkedCall parkedCall = parkedCallRegistry.get(parkedCallId);
            // Status, end time and call id are set before the registry result is checked, so the
            // Connection is filled even for a call that was never registered.
            connection.setStatus(ConnectionStatus.UNPARKED);
            connection.setEnd(DateTime.now(DateTimeZone.UTC));
            connection.setCiscoCallId(jtapiEvent.getintCallIDValue());

            // take the parties from the registered parked call
            if (parkedCall != null) {
                // Parties come from the stored park; without a registered park, the persisted
                // Connection has no addresses.
                connection.setCallingAddress(parkedCall.getParkingPartyAddress());
                connection.setCalledAddress(parkedCall.getParkedPartyAddress());
            }

            if (parkedCall != null) {
                // The entry is removed before posting, so a repeated unpark for the same key finds
                // nothing and only logs a warning.
                parkedCallRegistry.remove(parkedCallId);
                CallUnparkedEvent callUnparkedEvent =  new CallUnparkedEvent(source, jtapiEvent.getParkDN(), parkedCallId);
                callUnparkedEvent.setPublic(true);
                eventBus.post(callUnparkedEvent);
            } else {
                logger.warn("Received park reminder for unknown call. source = {}, parkDn = {}", source, jtapiEvent.getParkDN());
            }
        } else {
            logger.warn("Unknown cisco park event reason. jtapiEvent = {}", ToStringBuilder.reflectionToString(jtapiEvent));
        }


        // Only execute the following if the console is set to remove events after a certain number of days. If the days to keep is set to zero, skip event persistence.
        int days = systemGeneralConfigurations.getDaysToKeepEvents();
        // Persistence runs for every reason, including unknown ones, under the label
        // "CiscoProvCallParkEv"; a retention of zero skips it.
        if (days != 0) {
            try {
                //Persist the event
                JtapiEventAggregatorTask jtapiEventAggregatorTask = (JtapiEventAggregatorTask) beanFactory.getBean("jtapiEventAggregatorTask", new Object []{"CiscoProvCallParkEv", connection, userId});
                consoleEventExecutorService.execute(jtapiEventAggregatorTask);
            } catch (Exception e){
                // Errors from creating or submitting the task are logged and swallowed, so the
                // registry changes and posts above stand even if persistence fails.
                logger.error(" Exception: jtapiEventAggregatorTask = {}, userId = {}, error = {}, cause = {}", jtapiEvent, userId, e.getMessage(), e.getCause());
            }
        }
    }


    /**
     * Method that will return the telephony related event id
     *
     * @return
     */
    @Override
    protected Integer getEventId() {
        return CiscoProvCallParkEv.ID;
    }

    public void setParkedCallRegistry(final Hashtable<String, ParkedCall> parkedCallRegistry) {
        this.parkedCallRegistry = parkedCallRegistry;
    }

    /**
     * Overrides the base setter and assigns this class's own eventBus field, which is the bus
     * handleEvent posts to.
     */
    @Override
    public void setEventBus( final EventBus eventBus){
        this.eventBus = eventBus;
    }
}
