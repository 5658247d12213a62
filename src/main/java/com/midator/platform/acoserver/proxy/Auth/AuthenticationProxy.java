package com.midator.platform.acoserver.proxy.Auth;

import com.midator.platform.acoserver.base.HttpClientConnector;
import com.midator.platform.acoserver.proxy.BaseProxy;
import com.midator.platform.services.security.model.User;

import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Asks the ACO Server for the platform's own token, which it grants only under a valid licence.
 */
@Component("authenticationProxy")
public class AuthenticationProxy extends BaseProxy {

	private final Logger logger = LoggerFactory.getLogger(AuthenticationProxy.class);

	@Value("${aco.server.url}")
	private String acoServerUrl;

	@Autowired
	private HttpClientConnector httpClientConnector;

	/**
	 * A user holding the platform's token as externalToken; when refused, a user whose externalId
	 * says why (licenseIssues for a licence refusal) and who has no token.
	 */
	public User populateUserWebToken() {
		User user = new User();
		try {
			String api_base = acoServerUrl + "/api/Auth/platform";
			// The body is an empty JSON object and no token is sent. A null or non-object response
			// throws, and refusal reads that as noConnection.
			JSONObject response = (JSONObject) httpClientConnector.post(api_base, null, new JSONObject(), null);
			// A response without Token leaves externalToken null, and then externalId is not set
			// either.
			user.setExternalToken((String) response.get("Token"));
		} catch (Exception e) {
			// On failure externalId carries the refusal and externalToken stays null.
			user.setExternalId(refusal(e));
			logger.error(" Error getting the platform token from ACO Server: " + e.getMessage());
		}
		return user;
	}
}
