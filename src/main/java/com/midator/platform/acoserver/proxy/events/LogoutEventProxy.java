/*
 * Reports an operator's logout to the ACO server as a console event. sendLogout builds a JSON
 * body, posts it to the consoleEvent endpoint with the caller's token through the injected
 * HttpClientConnector, and only logs the outcome, never returning or throwing it.
 */
package com.midator.platform.acoserver.proxy.events;

import com.midator.platform.acoserver.base.HttpClientConnector;
import com.midator.platform.acoserver.proxy.note.NoteProxy;
import com.midator.platform.services.security.model.User;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.joda.time.DateTime;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component("logoutEventProcy")
public class LogoutEventProxy {

    private final Logger logger = LoggerFactory.getLogger(NoteProxy.class);

    /**
     * Base address read from the aco.server.url property; each call appends its endpoint path to
     * it.
     */
    @Value("${aco.server.url}")
    private String acoServerUrl;

    @Autowired
    private HttpClientConnector httpClientConnector;

    /**
     Sending a logout event
     */
    public void sendLogout(String operatorId, String ip, String token ) {
        JSONObject jsonBody = new JSONObject();

        jsonBody.put("operatorId", operatorId);
        jsonBody.put("eventName", "LOGOUT");
        jsonBody.put("type", "EVENT");
        // Stamped with the current time in the JVM's default zone, written by Joda's toString as
        // ISO 8601 text.
        jsonBody.put("startTime", new DateTime().toString());
        jsonBody.put("ip", ip );

        List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();


        User user = new User();

        JSONObject jsonUserResponse;
        try {
            String api_base = acoServerUrl + "/api/consoleEvent";
            logger.debug("Sending request event logout user, url: " + api_base + " body: " + jsonBody.toString() );

            jsonUserResponse = (JSONObject)httpClientConnector.post(api_base, urlParameters, jsonBody , token );

            // A null reply makes this line throw, and the catch below logs it like any other
            // failure, so a caller cannot tell a lost event from a sent one.
            if (jsonUserResponse.get("eventName") != null ) {
                logger.debug("Logout event registered");
            }

        } catch(Exception e) {
            logger.error(" Error trying to logout user {}: " + e.getMessage(), operatorId );
        }
    }
}
