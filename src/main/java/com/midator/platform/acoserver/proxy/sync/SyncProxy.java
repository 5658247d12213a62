/*
 * Tells the ACO server that a group's sync has finished by posting a one-field JSON body holding
 * the status to the syncdone endpoint for that group, sent with the caller's token. Any exception
 * from building the URL or posting is caught and logged here, so callers get no sign of whether
 * the notification arrived.
 */
package com.midator.platform.acoserver.proxy.sync;

import com.midator.platform.acoserver.base.AcoServerClientException;
import com.midator.platform.acoserver.base.HttpClientConnector;
import com.midator.platform.acoserver.proxy.BaseProxy;

import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component("syncProxy")
public class SyncProxy extends BaseProxy{

	private final Logger logger = LoggerFactory.getLogger(SyncProxy.class);
	
    @Value("${aco.server.url}")
    private String acoServerUrl;

	@Autowired
	private HttpClientConnector httpClientConnector;
	
	
	
	/**
	 * sendSyncStatus
	 * 
	 * This API is to send status of the sync completion
	 * 
	 * @param status
	 */
	public void sendSyncStatus(String groupId, String token, String status) {
		logger.debug("Sending Sync Status: " + status);
		JSONObject  jsonBody = new JSONObject();
		jsonBody.put("status", status);
		
    	try {				
    		// The group id is appended to the configured base as is, e.g. group g1 gives
    		// <aco.server.url>/api/configurations/syncdone/g1.
    		String api_base = acoServerUrl + "/api/configurations/syncdone/";
    		String api = api_base + groupId;
    	    // The reply is cast to boolean; a null or non-Boolean reply throws, and the generic
    	    // catch below logs it like a connector failure.
    	    boolean hasError = (boolean) httpClientConnector.post(api, null, jsonBody, token);

    	} catch (AcoServerClientException acoe) {
    		// The exception message is concatenated into the pattern, while groupId and status
    		// fill the two {} placeholders.
    		logger.error(" There was an error sending signal of group {} with status {} to ACO Server: " + acoe.getMessage() , groupId, status);
        } catch (Exception e) {
          	logger.error(" There was an error sending signal of group {} with status {} to ACO Server: " + e.getMessage() , groupId, status);
        }
		
	}
}
