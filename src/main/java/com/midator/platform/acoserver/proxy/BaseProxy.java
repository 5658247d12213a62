package com.midator.platform.acoserver.proxy;

import com.midator.platform.acoserver.base.AcoServerClientException;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONObject;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The base of the proxies to the management server: objects sent as JSON, refusals read back.
 */
public abstract class BaseProxy {

	/**
	 * All proxies share one mapper. ObjectMapper may be shared between threads as long as it is
	 * not reconfigured.
	 */
	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

	/**
	 * Takes the three digits after the first word following "statusLine = ". For example,
	 * "statusLine = HTTP/1.1 406 Not Acceptable" gives 406.
	 */
	private static final Pattern STATUS = Pattern.compile("statusLine = \\S+ (\\d{3})");

	/**
	 * The object's JSON form, as Jackson writes it, in a JSONObject.
	 */
	@SuppressWarnings("unchecked")
	protected JSONObject convert2Json(Object object) {
		return new JSONObject(OBJECT_MAPPER.convertValue(object, Map.class));
	}

	/**
	 * The value the callers test in a user's externalId for a refused request: the server's answer
	 * 402 is noCreditUser, 406 licenseIssues, 422 unauthorized_422, 404 noExist, 401 unauthorized;
	 * any other failure, the server not reached included, is noConnection.
	 */
	protected String refusal(Exception e) {
		// Only an AcoServerClientException is searched. Any other exception, or a message without
		// the pattern, gives 0 and so noConnection.
		Matcher matcher = e instanceof AcoServerClientException ? STATUS.matcher(e.getMessage()) : null;
		switch (matcher != null && matcher.find() ? Integer.parseInt(matcher.group(1)) : 0) {
		case 401:
			return "unauthorized";
		case 402:
			return "noCreditUser";
		case 404:
			return "noExist";
		case 406:
			return "licenseIssues";
		case 422:
			return "unauthorized_422";
		default:
			return "noConnection";
		}
	}
}
