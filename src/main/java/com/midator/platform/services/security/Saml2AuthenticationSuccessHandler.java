package com.midator.platform.services.security;

import com.midator.platform.services.security.model.AuthenticationResponse;
import com.midator.platform.services.security.model.Saml2LocalAuthenticationToken;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.WebApplicationException;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.stereotype.Component;

/**
 * Ends a SAML login that SSOAuthenticationProvider accepted: makes the operator's session
 * (UserService.samlAuthenticate), stores the identity provider's name id and session index for the
 * single logout (storeSamlInfo) and answers the session as GET /us/authenticate does, with the
 * header saml2Info (Base64 of "email:sessionIndex") that GET /us/logout/saml/{id} takes back. A
 * refused operator gets the status samlAuthenticate answers (402, 406, 422).
 */
@Component
public class Saml2AuthenticationSuccessHandler implements AuthenticationSuccessHandler {

	private final Logger logger = LoggerFactory.getLogger(Saml2AuthenticationSuccessHandler.class);

	private final ObjectMapper objectMapper = new ObjectMapper();

	@Autowired
	private UserService userService;

	@Override
	public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication)
			throws IOException {
		// Assumes this type of authentication; any other type throws ClassCastException.
		Saml2LocalAuthenticationToken samlToken = (Saml2LocalAuthenticationToken) authentication;
		AuthenticationResponse session;
		try {
			// Runs before anything is written to the response, so a refusal can still send an
			// error status.
			session = userService.samlAuthenticate();
		} catch (WebApplicationException e) {
			logger.warn("SAML login of {} refused: {}", samlToken.getEmail(), e.getResponse().getEntity());
			// The error text is the refusal's entity, and nothing further is written.
			response.sendError(e.getResponse().getStatus(), String.valueOf(e.getResponse().getEntity()));
			return;
		}
		// Stored only after the session is granted, so a refused login stores no logout data.
		userService.storeSamlInfo(samlToken);
		// Example: e-mail op with session index s1 gives op:s1, sent as b3A6czE=. A null session
		// index appears as the text null.
		String saml2Info = samlToken.getEmail() + ":" + samlToken.getSessionIndex();
		// The header must be set before the body is written, because the response may be committed
		// once writing starts.
		response.setHeader("saml2Info", Base64.encodeBase64String(saml2Info.getBytes(StandardCharsets.UTF_8)));
		response.setContentType("application/json");
		// Uses a mapper with default settings; the field annotations of AuthenticationResponse
		// decide the names.
		objectMapper.writeValue(response.getOutputStream(), session);
	}
}
