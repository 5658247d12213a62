/*
 * getUser and validateUser each build a JSON body and go through the shared request. request posts
 * the body and copies the answer's fields into a fresh User. When the post itself fails, that User
 * keeps the name it was asked with as both username and email, has no token, and carries
 * BaseProxy.refusal's code in externalId. logoutUser posts on its own and only logs a failure.
 */
package com.midator.platform.acoserver.proxy.user;

import com.midator.platform.acoserver.base.HttpClientConnector;
import com.midator.platform.acoserver.proxy.BaseProxy;
import com.midator.platform.services.security.model.Role;
import com.midator.platform.services.security.model.User;

import java.util.Collections;

import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The operators' login, check and logout on the ACO Server. A refused operator comes back as a
 * user whose externalId names the refusal (noCreditUser, licenseIssues, unauthorized_422, noExist,
 * unauthorized, noConnection).
 */
@Component("userProxy")
public class UserProxy extends BaseProxy {

	private final Logger logger = LoggerFactory.getLogger(UserProxy.class);

	@Value("${aco.server.url}")
	private String acoServerUrl;

	@Autowired
	private HttpClientConnector httpClientConnector;

	/**
	 * Logs the operator in with the Base64 form of the password, or, for a single sign-on, with
	 * none.
	 */
	@SuppressWarnings("unchecked")
	public User getUser(String username, String password, boolean sso) {
		JSONObject jsonBody = new JSONObject();
		jsonBody.put("UserName", username);
		jsonBody.put("Password", password);
		jsonBody.put("Sso", sso);
		User user = request("/api/Auth/operator", username, jsonBody, null);
		// The password is kept on the user only when a token was set, so a refused login returns
		// without it.
		if (user.getExternalToken() != null) {
			user.setPassword(password);
		}
		return user;
	}

	/**
	 * Checks that the operator may log in, without a password.
	 */
	@SuppressWarnings("unchecked")
	public User validateUser(String email) {
		JSONObject jsonBody = new JSONObject();
		jsonBody.put("UserName", email);
		return request("/api/Auth/operator/validate", email, jsonBody, null);
	}

	@SuppressWarnings("unchecked")
	public void logoutUser(String email, String token) {
		JSONObject jsonBody = new JSONObject();
		jsonBody.put("UserName", email);
		try {
			// A failure is only logged; the caller is not told whether the server ended the
			// session.
			httpClientConnector.post(acoServerUrl + "/api/Auth/operator/logout", null, jsonBody, token);
		} catch (Exception e) {
			logger.error(" Error logging out user {} on ACO Server: " + e.getMessage(), email);
		}
	}

	private User request(String api, String username, JSONObject jsonBody, String token) {
		User user = new User();
		// These are set before the call so that a refused user still carries the name it was asked
		// for; a successful answer overwrites both.
		user.setUsername(username);
		user.setEmail(username);
		try {
			JSONObject response = (JSONObject) httpClientConnector.post(acoServerUrl + api, null, jsonBody, token);
			user.setExternalId((String) response.get("Id"));
			user.setExternalToken((String) response.get("Token"));
			// A field missing from the answer sets null here, replacing the name set above.
			user.setEmail((String) response.get("Email"));
			user.setUsername((String) response.get("UserName"));
			user.setGroupId((String) response.get("GroupId"));
			user.setTenantId((String) response.get("TenantId"));
			user.setDevice((String) response.get("Device"));
			// Only a JSON true counts; an absent field or any other value gives false.
			user.setExtensionMobility(Boolean.TRUE.equals(response.get("ExtensionMobility")));
			// Role must name a Role constant, or valueOf throws. The catch then puts a refusal
			// code into externalId, while the fields already copied, the token included, stay on
			// the user.
			user.setRoles(Collections.singleton(Role.valueOf((String) response.get("Role"))));
		} catch (Exception e) {
			user.setExternalId(refusal(e));
			logger.error(" ACO Server refused user {}: " + e.getMessage(), username);
		}
		return user;
	}
}
