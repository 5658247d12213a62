/*
 * Runs a SAML login in the browser's steps: GET /saml2/authenticate/tenant-2 gives a form, post()
 * sends its SAMLRequest with the operator's credentials to the identity provider at saml.idp.url,
 * and the provider's SAMLResponse is posted back to the platform. The operator's first-flow flag
 * and time, set by firstFlowLogged, decide the platform's answer: marked 61 seconds ago gives 401,
 * while 1 second ago reaches the management server, which refuses the licence with 406. The first
 * test then builds the granted token itself, passes it to Saml2AuthenticationSuccessHandler,
 * checks the session and saml2Info header it yields, and follows the logout redirect to the
 * provider.
 */
package com.midator.platform.services.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.midator.platform.WebApp;
import com.midator.platform.WebApp.Answer;
import com.midator.platform.mongo.model.Operator;
import com.midator.platform.mongo.repository.OperatorRepository;
import com.midator.platform.services.security.model.Role;
import com.midator.platform.services.security.model.Saml2LocalAuthenticationToken;
import com.midator.platform.services.security.model.User;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.ehcache.Cache;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.context.WebApplicationContext;

public class SsoLoginTest {

	/**
	 * Email of the SSO operator whose records these tests change.
	 */
	private static final String DANA = "dana.ng@example.org";

	private WebApplicationContext context;

	/**
	 * Token from WebApp.openTheGate, handed back in closeTheGate.
	 */
	private String refusedToken;

	@Before
	public void openTheGate() throws Exception {
		context = WebApp.context();
		refusedToken = WebApp.openTheGate();
	}

	@After
	public void closeTheGate() {
		// Cleared too because the first test sets an authentication on this thread.
		SecurityContextHolder.clearContext();
		WebApp.closeTheGate(refusedToken);
	}

	@Test
	public void ssoLoginReachesTheSsoProviderAndBehindTheGateASessionThatLogsOutAtTheIdentityProvider() throws Exception {
		// Marked 1 second ago, inside the window; operator/login requests are counted before
		// signing in.
		firstFlowLogged(1);
		long logins = operatorLogins();
		String samlResponse = signIn(406);
		// the management server was asked for the operator (and refused the licence); the window is used up
		assertEquals(logins + 1, operatorLogins());
		assertFalse(context.getBean(OperatorRepository.class).findByEmail(DANA).isSsoFirstFlowLogged());

		// behind the gate: the operator as SSOAuthenticationProvider leaves a granted login
		String nameId = find(samlResponse, "<saml:NameID[^>]*>([^<]+)<");
		String sessionIndex = find(samlResponse, "SessionIndex=\"([^\"]+)\"");
		User dana = new User();
		dana.setUsername("dana.ng");
		dana.setEmail(DANA);
		dana.setPassword("encoded");
		dana.setRoles(Collections.singleton(Role.ROLE_USER));
		dana.setExternalId("op-dana");
		// The external token is the one the management server holds for this operator.
		dana.setExternalToken(WebApp.acoServer().getOperatorToken(DANA));
		dana.setGroupId("grp-lobby");
		dana.setTenantId("tenant-2");
		Saml2LocalAuthenticationToken granted = new Saml2LocalAuthenticationToken(dana, dana.getPassword(), dana.getAuthorities());
		granted.setNameId(nameId);
		granted.setNameIdFormat("urn:oasis:names:tc:SAML:2.0:nameid-format:transient");
		granted.setSessionIndex(sessionIndex);
		// The handler gets the token with it also set in the security context, which is cleared
		// right after.
		SecurityContextHolder.getContext().setAuthentication(granted);
		MockHttpServletResponse response = new MockHttpServletResponse();
		context.getBean(Saml2AuthenticationSuccessHandler.class).onAuthenticationSuccess(new MockHttpServletRequest(), response, granted);
		SecurityContextHolder.clearContext();

		// The handler answers with the session uuid as JSON and a saml2Info header holding
		// email:sessionIndex in Base64, the same pair UserService stores the SAML info under.
		String session = (String) ((JSONObject) JSONValue.parse(response.getContentAsString())).get("uuid");
		assertTrue(context.getBean("sessionCache", Cache.class).isKeyInCache(UUID.fromString(session)));
		String saml2Info = response.getHeader("saml2Info");
		assertEquals(DANA + ":" + sessionIndex, new String(Base64.getDecoder().decode(saml2Info), StandardCharsets.UTF_8));
		UserService userService = context.getBean(UserService.class);
		assertNotNull(userService.retrieveSamlInfo(DANA, sessionIndex));

		// Logout takes the session header and saml2Info; its body carries the redirect to the
		// provider's /slo with a SAMLRequest, and the stored SAML info is gone afterwards.
		Answer logout = WebApp.call("GET", "/us/logout/saml/" + session, null, "FP-UUID", session, "saml2Info", saml2Info);
		String redirect = find(logout.body, "(http[^\"]+)");
		assertTrue(logout.toString(), redirect.startsWith(System.getProperty("saml.idp.url") + "/slo?") && redirect.contains("&SAMLRequest="));
		assertNull(userService.retrieveSamlInfo(DANA, sessionIndex));
		// the identity provider knows the session the logout request names
		assertEquals(200, ((HttpURLConnection) new URL(redirect).openConnection()).getResponseCode());
	}

	@Test
	public void ssoLoginOutsideTheFirstFlowWindowIsRefused() throws Exception {
		// 61 seconds ago lies outside the window, so the platform answers 401 to the posted
		// response.
		firstFlowLogged(61);
		signIn(401);
	}

	/** The first-flow flag as POST /authentication/method sets it after a granted check. */
	private void firstFlowLogged(int secondsAgo) {
		OperatorRepository operators = context.getBean(OperatorRepository.class);
		Operator operator = operators.findByEmail(DANA);
		operator.setSsoFirstFlowLogged(true);
		// The time is UTC now minus secondsAgo.
		operator.setSsoFirstFlowLoggedTime(DateTime.now(DateTimeZone.UTC).minusSeconds(secondsAgo));
		operators.update(operator);
	}

	/**
	 * The browser's way: the platform sends it to the identity provider, which signs the operator
	 * in and posts the SAML response back. Checks the platform's status; returns the response XML.
	 */
	private static String signIn(int status) throws Exception {
		// The sign-in page is an HTML form whose SAMLRequest value is taken out by regex.
		Answer signInPage = WebApp.call("GET", "/saml2/authenticate/tenant-2", null);
		// The provider answers with a form holding the SAMLResponse and, as its action, the
		// platform's URL to post it to.
		String posting = post(200, System.getProperty("saml.idp.url") + "/sso", "SAMLRequest", find(signInPage.body,
				"name=\"SAMLRequest\" value=\"([^\"]+)\""), "username", DANA, "password", "dana-idp-4");
		String samlResponse = find(posting, "name=\"SAMLResponse\" value=\"([^\"]+)\"");
		post(status, find(posting, "action=\"([^\"]+)\""), "SAMLResponse", samlResponse);
		// The form carries the response in Base64; decoding gives the XML the caller searches.
		return new String(Base64.getDecoder().decode(samlResponse), StandardCharsets.UTF_8);
	}

	private static long operatorLogins() {
		// Counts the requests the server saw on operator/login for this operator.
		return WebApp.acoServer().getAuthRequests().stream()
				.filter(r -> "operator/login".equals(r.get("path")) && DANA.equals(r.get("userName"))).count();
	}

	private static String post(int status, String url, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		// form holds name, value pairs; values are URL-encoded, names are sent as given, and an
		// odd length throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// Statuses of 400 and above are read from the error stream, since getInputStream throws
		// for them.
		assertEquals(url, status, connection.getResponseCode());
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			// getErrorStream can be null when there is no body, which yields an empty string.
			for (int b; in != null && (b = in.read()) >= 0;) {
				content.write(b);
			}
		}
		return new String(content.toByteArray(), StandardCharsets.UTF_8);
	}

	private static String find(String text, String regex) {
		// Returns the first capture group of the first match, failing the test with pattern and
		// text when nothing matches.
		Matcher matcher = Pattern.compile(regex).matcher(text);
		assertTrue(regex + " in " + text, matcher.find());
		return matcher.group(1);
	}
}
