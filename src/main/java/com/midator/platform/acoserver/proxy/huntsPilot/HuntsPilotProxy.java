/*
 * Reads and changes hunt pilot data on the ACO server over HTTP, using the configured base URL and
 * a caller-supplied token for every request. getHuntPilotConfig returns the reply object as a map,
 * getHuntPilot flattens each hunt into per-counter records, and setHuntPilot posts a status
 * change. Each method catches all exceptions, logs them, and returns an empty map, a possibly
 * partial list or false instead of throwing.
 */
package com.midator.platform.acoserver.proxy.huntsPilot;

import com.midator.platform.acoserver.base.HttpClientConnector;
import com.midator.platform.acoserver.proxy.callHistory.CallHistoryProxy;
import com.midator.platform.services.telephony.model.HuntsPilot;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component("huntsPilotProxy")
public class HuntsPilotProxy {

    private final Logger logger = LoggerFactory.getLogger(CallHistoryProxy.class);

    @Value("${aco.server.url}")
    private String acoServerUrl;

    @Autowired
    private HttpClientConnector httpClientConnector;

    public HashMap<String,String> getHuntPilotConfig(String groupId, String token) {

        // A raw map, so the JSONObject reply, which json-simple implements as a HashMap, can be
        // returned directly; it stays empty when the call fails or answers null.
        HashMap o = new HashMap();

        JSONObject jsonHuntConfigResponse;
        try {
            String api_base = acoServerUrl + "/api/hunts/" + groupId;
            logger.debug("Sending request to get hunts: " + api_base + "groupId: " + groupId );

            // A reply that is a JSON array rather than an object fails this cast and is caught, so
            // the empty map is returned.
            jsonHuntConfigResponse = (JSONObject)httpClientConnector.get(api_base, token);

            if (jsonHuntConfigResponse != null ) {
                logger.debug("getting hunt configuration ");
                o = jsonHuntConfigResponse;
            }
        } catch(Exception e) {
            logger.error(" Hunt Pilot for group {} was not retrieved : " + e.getMessage(), groupId );
        }

        return o;
    }

    public ArrayList<HuntsPilot> getHuntPilot(String groupId, String token) {

        ArrayList<HuntsPilot> hunts = new ArrayList();

        JSONArray jsonUserResponse;
        try {
            String api_base = acoServerUrl + "/api/hunts/" + groupId;
            logger.debug("Sending request to get hunts: " + api_base + "groupId: " + groupId );

            // Same endpoint as the config lookup, but here the reply must be an array; a null
            // reply throws at isEmpty and is caught, giving an empty list.
            jsonUserResponse = (JSONArray)httpClientConnector.get(api_base, token);

            if (!jsonUserResponse.isEmpty() ) {
                logger.debug("getting hunt: ");

                // Each hunt object becomes three records that share its Number, one per counter,
                // so two hunts in the reply give six entries in reply order.
                for ( Object object : jsonUserResponse) {

                    JSONObject jsonObject = (JSONObject) object;

                    HuntsPilot huntCallsQueued = new HuntsPilot();
                    huntCallsQueued.setNumber((String) jsonObject.get("Number"));
                    huntCallsQueued.setCounterName("CallsQueued");
                    // Counter values must be JSON integers, which json-simple parses as Long; a
                    // decimal value fails the cast, and the catch returns the records already
                    // added.
                    huntCallsQueued.setValue((Long) jsonObject.get("CallsQueued"));
                    hunts.add(huntCallsQueued);

                    HuntsPilot huntLineGroupMembersAvailable = new HuntsPilot();
                    huntLineGroupMembersAvailable.setNumber((String) jsonObject.get("Number"));
                    huntLineGroupMembersAvailable.setCounterName("LineGroupMembersAvailable");
                    huntLineGroupMembersAvailable.setValue((Long) jsonObject.get("LineGroupMembersAvailable"));
                    hunts.add(huntLineGroupMembersAvailable);

                    HuntsPilot huntLongestCallWaitingInQueue = new HuntsPilot();
                    huntLongestCallWaitingInQueue.setNumber((String) jsonObject.get("Number"));
                    huntLongestCallWaitingInQueue.setCounterName("LongestCallWaitingInQueue");
                    huntLongestCallWaitingInQueue.setValue((Long) jsonObject.get("LongestCallWaitingInQueue"));
                    hunts.add(huntLongestCallWaitingInQueue);

                }
            }
        } catch(Exception e) {
            logger.error(" Hunt Pilot for group {} was not retrieved : " + e.getMessage(), groupId );
        }

        return hunts;
    }

    public boolean setHuntPilot(String groupId, String token, String status) {

        try {
            String api_base = acoServerUrl + "/api/hunts/" + status;
            logger.debug("Sending request to get hunts: " + api_base + "groupId: " + groupId );

            // Counts as success whenever the post returns without throwing. The reply is cast but
            // not inspected, so a non-string reply fails the cast and yields false.
            String retVal = (String)httpClientConnector.post(api_base, null, null, token);

            return true;

        } catch(Exception e) {
            logger.error(" Error trying to set Hunt Pilot for group {} Status: " + e.getMessage(), groupId );
        }

        return false;
    }
}
