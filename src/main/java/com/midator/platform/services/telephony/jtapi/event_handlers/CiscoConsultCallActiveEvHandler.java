/*
 * Records a consult call becoming active on a registered address as a TRANSFERRED connection in
 * the event history. handleEvent checks the source id against the address registry. It then builds
 * a new, unsaved Connection from the current UTC time, the call id, and the event's cause and
 * feature reason. When event retention is enabled, it hands that Connection to a
 * JtapiEventAggregatorTask obtained from the BeanFactory, which runs on
 * consoleEventExecutorService from the base class. Persistence is therefore left to that executor
 * rather than done inside this method.
 */
package com.midator.platform.services.telephony.jtapi.event_handlers;

import com.midator.platform.mongo.model.SystemGeneralConfigurations;
import com.midator.platform.services.telephony.jtapi.event.aggregator.JtapiEventAggregatorTask;
import com.midator.platform.services.telephony.model.Connection;
import com.midator.platform.services.telephony.model.ConnectionStatus;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoConsultCallActiveEv;

import java.util.Hashtable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Class that will handle CiscoConsultCallActiveEv
 */
@Component("ciscoConsultCallActiveEvHandler")
@Transactional
public class CiscoConsultCallActiveEvHandler extends EventHandlerImplBase<Long, CiscoConsultCallActiveEv> {


    private final Logger logger = LoggerFactory.getLogger(CiscoConsultCallActiveEv.class);

    @Autowired
    private Hashtable<Long, CiscoAddress> addressRegistry;

    @Autowired
    private BeanFactory beanFactory;

    @Autowired
    private SystemGeneralConfigurations systemGeneralConfigurations;


    /**
     * Handler which process the CiscoConsultCallActiveEv event received from JTAPI
     *
     * @param source
     * @param userId
     * @param jtapiEvent
     * @throws Exception
     */
    @Override
    @Transactional
    public synchronized void handleEvent(final Long source, final Long userId, final CiscoConsultCallActiveEv jtapiEvent) throws Exception {
        logger.info("handleEvent invoked. source = {}, userId = {}, jtapiEvent = {}", source, userId, jtapiEvent);


        // Retrieve the address from repository
        CiscoAddress monitoredCiscoAddres = addressRegistry.get(source);
        if (monitoredCiscoAddres != null) {


            // A fresh Connection is built for each event; no existing row is looked up or updated
            // here.
            final Connection connection = new Connection();


            final int ciscoCause = jtapiEvent.getCiscoCause();
            final int ciscoFeatureReason = jtapiEvent.getCiscoFeatureReason();

            CiscoCall call = (CiscoCall) jtapiEvent.getCall();

            connection.setStart(DateTime.now(DateTimeZone.UTC));
            // The call id is stored in its int form, taken through intValue().
            connection.setCiscoCallId(call.getCallID().intValue());
            // Cause and feature reason are kept as decimal strings, so a cause of 16 is stored as
            // "16".
            connection.setCiscoCause(Integer.toString(ciscoCause));
            connection.setFeatureReason(Integer.toString(ciscoFeatureReason));
            connection.setStatus(ConnectionStatus.TRANSFERRED);

            // Only execute the following if the console is set to remove events after a certain number of days. If the days to keep is set to zero, skip event persistence.
            int days = systemGeneralConfigurations.getDaysToKeepEvents();
            // A retention of zero turns persistence off entirely; any other value, including a
            // negative one, leaves it on.
            if (days != 0) {
                try {
                    //Persist the event
                    JtapiEventAggregatorTask jtapiEventAggregatorTask = (JtapiEventAggregatorTask) beanFactory.getBean("jtapiEventAggregatorTask", new Object []{"CiscoConsultTransferEv", connection, userId});
                    // The task is created with the label "CiscoConsultTransferEv", so this event's
                    // history entries are stored under that label together with the Connection and
                    // userId passed as bean arguments.
                    consoleEventExecutorService.execute(jtapiEventAggregatorTask);
                } catch (Exception e){
                    // Failures while creating or submitting the task are logged and swallowed, so
                    // persistence problems never make the handler throw.
                    logger.error(" Exception: jtapiEventAggregatorTask = {}, userId = {}, error = {}, cause = {}", jtapiEvent, userId,  e.getMessage(), e.getCause());
                }
            }


        } else {
            logger.warn("Address was not found on registry. addressId = {}", source);
        }
    }


    /**
     * Method that will return the telephony related event id
     *
     * @return
     */
    @Override
    protected Integer getEventId() {
        return CiscoConsultCallActiveEv.ID;
    }

    public void setAddressRegistry(final Hashtable<Long, CiscoAddress> addressRegistry) {
        this.addressRegistry = addressRegistry;
    }

}
