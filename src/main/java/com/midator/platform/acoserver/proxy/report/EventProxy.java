/*
 * Posts a console event to the ACO Server's V2 consoleEvent endpoint with the caller's token,
 * after turning the given object into JSON through the inherited convert2Json.
 */
package com.midator.platform.acoserver.proxy.report;

import com.midator.platform.acoserver.base.AcoServerClientException;
import com.midator.platform.acoserver.base.HttpClientConnector;
import com.midator.platform.acoserver.proxy.BaseProxy;

import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * This class is used to deal with the console event ACO Server API
 */
@Component("eventProxy")
public class EventProxy extends BaseProxy {

    private final Logger logger = LoggerFactory.getLogger(EventProxy.class);

    @Value("${aco.server.url}")
    private String acoServerUrl;

    @Autowired
    private HttpClientConnector httpClientConnector;


    /**
     * This method sends an event to the ACO Server
     *
     * @param event
     *            - the {@link Object}
     * @param token
     *            - the token
     */
    public void sendEvent(Object event, String token) throws Exception {
        logger.debug("sendEvent = {}", event);
        // This runs before the try, so a conversion failure reaches the caller without the error
        // log below.
        JSONObject eventJson = super.convert2Json(event);
        try {
            String api_base = acoServerUrl + "/api/V2/consoleEvent";
            // The reply must be a JSONObject or null, otherwise the cast fails and the send is
            // treated as failed.
            JSONObject response = (JSONObject) httpClientConnector.post(api_base, null, eventJson, token);
        } catch (AcoServerClientException acoe) {
            logger.error(" There was an error sending jtapi Event to ACO Server: " + acoe.getMessage());
            // Both handlers log and rethrow the same exception object, so callers still see its
            // original type, such as AcoServerClientException.
            throw acoe;
        } catch (Exception e) {
            logger.error(" There was an error sending jtapi Event to ACO Server: " + e.getMessage());
            throw e;
        }
    }
}
