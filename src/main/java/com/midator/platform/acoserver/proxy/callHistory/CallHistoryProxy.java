/*
 * Fetches call history from the server and turns its JSON array into a CallHistory. The two public
 * methods only build the URL, one from the operator's external id and one from a group id, and
 * pass it with the caller's token to the shared get. get reads each entry's fields and never
 * throws: it logs any failure and returns whatever entries it read before the failure.
 */
package com.midator.platform.acoserver.proxy.callHistory;

import com.midator.platform.acoserver.base.HttpClientConnector;
import com.midator.platform.services.telephony.model.CallHistory;
import com.midator.platform.services.telephony.model.CallHistoryEntry;
import com.midator.platform.services.telephony.model.ConnectionDirection;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The call history the ACO Server keeps: an operator's calls and a group's emergency calls.
 */
@Component("callHistoryProxy")
public class CallHistoryProxy {

	private final Logger logger = LoggerFactory.getLogger(CallHistoryProxy.class);

	@Value("${aco.server.url}")
	private String acoServerUrl;

	@Autowired
	private HttpClientConnector httpClientConnector;

	public CallHistory getCallHistory(String operatorExternalId, String token) {
		return get(acoServerUrl + "/api/callhistory/" + operatorExternalId, token);
	}

	public CallHistory getEmergencyCallHistory(String groupId, String token) {
		return get(acoServerUrl + "/api/callhistory/emergency/" + groupId, token);
	}

	/**
	 * The entries the server answers; none when it cannot be reached or refuses.
	 */
	private CallHistory get(String api, String token) {
		List<CallHistoryEntry> entries = new ArrayList<CallHistoryEntry>();
		try {
			// An answer that is not a JSON array lands in the catch, here or on the loop.
			JSONArray response = (JSONArray) httpClientConnector.get(api, token);
			for (Object object : response) {
				JSONObject entry = (JSONObject) object;
				String start = (String) entry.get("Start");
				String end = (String) entry.get("End");
				// Direction must name a ConnectionDirection constant exactly, or valueOf throws
				// and the loop stops. Start and End are parsed as Joda date-times and may be
				// absent, which gives null.
				entries.add(new CallHistoryEntry((String) entry.get("CallingAddress"), (String) entry.get("CalledAddress"),
						ConnectionDirection.valueOf((String) entry.get("Direction")), (String) entry.get("Status"),
						start == null ? null : new DateTime(start), end == null ? null : new DateTime(end),
						(String) entry.get("OperatorId")));
			}
		} catch (Exception e) {
			// The url fills the {} placeholder, and the exception message is appended to the
			// pattern.
			logger.error(" Error getting call history from ACO Server, url = {}: " + e.getMessage(), api);
		}
		return new CallHistory(entries);
	}
}
