/*
 * Declares an authentication entry point that takes a user JSON object and returns a JAX-RS
 * response.
 */
package com.midator.platform.services.security;

import javax.ws.rs.core.Response;

import org.json.simple.JSONObject;

public interface AuthenticationCheckerService {
	Response authenticationMethod(JSONObject userJson);
}
