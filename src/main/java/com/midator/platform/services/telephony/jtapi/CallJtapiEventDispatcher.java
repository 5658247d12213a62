/*
 * Logs every batch of call events passed to it and does nothing else; unlike the address
 * dispatcher it implements no JTAPI observer interface.
 */
package com.midator.platform.services.telephony.jtapi;

import java.util.Arrays;

import javax.telephony.events.CallEv;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class CallJtapiEventDispatcher {

    private final Logger logger = LoggerFactory.getLogger(CallJtapiEventDispatcher.class);

    public void callChangedEvent(CallEv[] callEvs) {
        logger.info("callChangedEvent invoked. callEvs = {}", Arrays.toString(callEvs));
    }

}
