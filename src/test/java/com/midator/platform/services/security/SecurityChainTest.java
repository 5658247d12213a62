/*
 * Drives the web application's authentication over HTTP: Basic logins that create cached sessions,
 * the FP-UUID session header, logout, a second login replacing the first, licence refusals, user
 * administration by role, the login-method check, access tokens, LDAP logins and the sweep of
 * expired sessions. Every test opens the gate before and closes it after, keeping the token
 * openTheGate returns so closeTheGate gets that token back. storedUser writes users straight
 * through UserDao, deleting any with the same email first. Session state is checked directly in
 * the sessionCache Ehcache, keyed by the session UUID.
 */
package com.midator.platform.services.security;

import static com.midator.platform.Telephony.inTransaction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.midator.platform.WebApp;
import com.midator.platform.WebApp.Answer;
import com.midator.platform.services.common.util.AcoToken;
import com.midator.platform.services.security.model.AuthenticationSource;
import com.midator.platform.services.security.model.Role;
import com.midator.platform.services.security.model.SessionInfo;
import com.midator.platform.services.security.model.User;
import com.midator.platform.services.security.persistence.UserDao;
import com.midator.platform.services.security.utils.TokenUtils;
import com.midator.platform.session.tasks.CheckerSessionCacheTask;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.UUID;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.web.context.WebApplicationContext;

public class SecurityChainTest {

	private WebApplicationContext context;

	/**
	 * Token from WebApp.openTheGate; liveCallsAreRefusedWhileTheServerRefusesTheLicence replaces
	 * it when it reopens, so the After method closes the current one.
	 */
	private String refusedToken;

	@Before
	public void openTheGate() throws Exception {
		context = WebApp.context();
		refusedToken = WebApp.openTheGate();
	}

	@After
	public void closeTheGate() {
		WebApp.closeTheGate(refusedToken);
	}

	@Test
	public void loginMakesASessionThatTheCallsNeedUntilLogout() throws Exception {
		User operator = storedUser("ben.cole", "ben.cole@example.org", "ben-local", Role.ROLE_USER, AuthenticationSource.LOCAL);

		// A Basic login on /us/authenticate answers with the session uuid and the user's id.
		JSONObject login = json(WebApp.call("GET", "/us/authenticate", null, basic("ben.cole@example.org", "ben-local")));
		String session = (String) login.get("uuid");
		String me = "/us/user/" + login.get("userId");

		// Only the FP-UUID of a live session is accepted: a random uuid and Basic credentials on a
		// non-login call both get 401.
		assertEquals(200, WebApp.call("GET", me, null, "FP-UUID", session).status);
		assertEquals(401, WebApp.call("GET", me, null, "FP-UUID", UUID.randomUUID().toString()).status);
		assertEquals(401, WebApp.call("GET", me, null, basic("ben.cole@example.org", "ben-local")).status);

		// Deleting the session removes its key from the cache and reports the user's logout to the
		// server.
		assertEquals(204, WebApp.call("DELETE", "/us/session/" + session, null, "FP-UUID", session).status);
		assertFalse(context.getBean("sessionCache", Cache.class).isKeyInCache(UUID.fromString(session)));
		assertEquals(401, WebApp.call("GET", me, null, "FP-UUID", session).status);
		assertTrue(WebApp.acoServer().getLogouts().toString().contains(operator.getEmail()));
	}

	@Test
	public void aNewerLoginEndsTheOlderSession() throws Exception {
		storedUser("carla.diaz", "carla.diaz@example.org", "carla-local", Role.ROLE_USER, AuthenticationSource.LOCAL);
		String first = (String) json(WebApp.call("GET", "/us/authenticate", null, basic("carla.diaz@example.org", "carla-local"))).get("uuid");
		String second = (String) json(WebApp.call("GET", "/us/authenticate", null, basic("carla.diaz@example.org", "carla-local"))).get("uuid");

		Cache sessions = context.getBean("sessionCache", Cache.class);
		// After a second login of the same user only the second uuid remains in the cache.
		assertFalse(sessions.isKeyInCache(UUID.fromString(first)));
		assertTrue(sessions.isKeyInCache(UUID.fromString(second)));
	}

	@Test
	public void liveCallsAreRefusedWhileTheServerRefusesTheLicence() throws Exception {
		closeTheGate();
		AcoToken acoToken = context.getBean(AcoToken.class);
		// With the gate closed the server token reads licenseIssues, and a correct login answers
		// 406.
		assertEquals("licenseIssues", acoToken.getAcoServerToken());

		assertEquals(406, WebApp.call("GET", "/us/authenticate", null, basic("anna.berg@example.org", "anna-pass-1")).status);
		refusedToken = WebApp.openTheGate();
		// After reopening, correct credentials still get 406 while a wrong password gets 401.
		assertEquals(406, WebApp.call("GET", "/us/authenticate", null, basic("anna.berg@example.org", "anna-pass-1")).status);
		assertEquals(401, WebApp.call("GET", "/us/authenticate", null, basic("anna.berg@example.org", "wrong")).status);
	}

	@Test
	public void aWrongPasswordReachesNoCall() throws Exception {
		assertEquals(401, WebApp.call("PUT", "/provider/1/monitor/address/1001", null, basic("anna.berg@example.org", "wrong")).status);
	}

	@Test
	public void administratorsManageUsersAndOthersAreRefused() throws Exception {
		storedUser("admin", "admin@example.org", "admin-local", Role.ROLE_ADMIN, AuthenticationSource.LOCAL);
		storedUser("ben.cole", "ben.cole@example.org", "ben-local", Role.ROLE_USER, AuthenticationSource.LOCAL);
		String admin = (String) json(WebApp.call("GET", "/us/authenticate", null, basic("admin@example.org", "admin-local"))).get("uuid");
		String name = "new-" + UUID.randomUUID();

		// An admin session creates a user (201 with its id), disables it (204) and adds ROLE_ADMIN
		// (200), which leaves it with two roles.
		Answer added = WebApp.call("POST", "/us/user", "{\"username\":\"" + name + "\",\"email\":\"" + name
				+ "@example.org\",\"password\":\"secret\",\"roles\":[\"ROLE_USER\"]}", "FP-UUID", admin);
		assertEquals(201, added.status);
		Object id = json(added).get("id");
		assertEquals(204, WebApp.call("PUT", "/us/user/" + id + "/disable", null, "FP-UUID", admin).status);
		assertEquals(200, WebApp.call("PUT", "/us/user/" + id + "/role/ROLE_ADMIN", null, "FP-UUID", admin).status);
		User stored = context.getBean(UserDao.class).findOneByUsername(name);
		assertFalse(stored.isEnabled());
		assertEquals(2, stored.getRoles().size());

		String user = (String) json(WebApp.call("GET", "/us/authenticate", null, basic("ben.cole@example.org", "ben-local"))).get("uuid");
		// The same enable call from a ROLE_USER session answers 500 and the user stays disabled.
		Answer refused = WebApp.call("PUT", "/us/user/" + id + "/enable", null, "FP-UUID", user);
		assertEquals(500, refused.status);
		assertFalse(context.getBean(UserDao.class).findOneByUsername(name).isEnabled());
	}

	@Test
	public void loginMethodTellsSsoFromOtherOperators() throws Exception {
		Answer anna = WebApp.call("POST", "/authentication/method", "{\"username\":\"anna.berg@example.org\"}");
		assertEquals(202, anna.status);
		assertEquals(Boolean.FALSE, json(anna).get("sso"));
		// the SSO operator's licence is checked on the management server, which refuses it
		assertEquals(406, WebApp.call("POST", "/authentication/method", "{\"username\":\"dana.ng@example.org\"}").status);
		// An address no operator has answers 400.
		assertEquals(400, WebApp.call("POST", "/authentication/method", "{\"username\":\"nobody@example.org\"}").status);
		assertEquals(422, WebApp.call("POST", "/authentication/method", "{\"username\":\"eli.fox@example.org\"}").status);
	}

	@Test
	public void accessTokensLogInUntilTheyExpire() throws Exception {
		storedUser("anna.berg", "anna.berg@example.org", "anna-local", Role.ROLE_USER, AuthenticationSource.LOCAL);
		TokenUtils tokenUtils = context.getBean(TokenUtils.class);
		String token = tokenUtils.generateValidToken("anna.berg@example.org", "anna-local", false);
		// Built by hand: encoded credentials, a fixed field, the email and a time one second in
		// the past, joined by colons and encrypted with TokenUtils.
		String expired = tokenUtils.encrypt(tokenUtils.encodeUsernameAndPassword("anna.berg@example.org", "anna-local")
				+ ":abcde:anna.berg@example.org:" + (System.currentTimeMillis() - 1000));

		assertEquals(200, WebApp.call("GET", "/us/authenticate", null, "Access-Token", token).status);
		// Any status of 300 or more passes, since only the rejection matters.
		assertFalse(WebApp.call("GET", "/us/authenticate", null, "Access-Token", expired).status < 300);
	}

	@Test
	public void ldapLoginIsTheStoredUser() throws Exception {
		// The stored password is never used; the login succeeds with the LDAP password.
		User stored = storedUser("lena.ortiz", "lena.ortiz@example.org", "not-used", Role.ROLE_USER, AuthenticationSource.LDAP);

		JSONObject login = json(WebApp.call("GET", "/us/authenticate", null, basic("lena.ortiz", "lena-ldap-1")));
		// The login leaves a user row for the name whose oldId points back to the row storedUser
		// made.
		User loggedIn = context.getBean(UserDao.class).findOneByUsername("lena.ortiz");
		assertEquals(((Number) login.get("userId")).longValue(), (long) loggedIn.getId());
		assertEquals(stored.getId(), loggedIn.getOldId());
		assertEquals(401, WebApp.call("GET", "/us/authenticate", null, basic("lena.ortiz", "wrong")).status);
	}

	@Test
	public void sweepRemovesExpiredSessions() throws Exception {
		Cache sessions = context.getBean("sessionCache", Cache.class);
		UUID uuid = UUID.randomUUID();
		// A session with a one-second time to live; after sleeping 1.1 seconds it has expired.
		Element element = new Element(uuid, new SessionInfo(uuid, 1L, Collections.singleton(Role.ROLE_USER), "gone",
				"gone@example.org", "tok-gone", "op-gone", "grp-frontdesk", "tenant-1"));
		element.setTimeToLive(1);
		sessions.put(element);
		Thread.sleep(1100);

		((CheckerSessionCacheTask) context.getBean("checkerSessionCacheTask")).run();
		// Running the checker task directly removes the expired key and reports a logout for its
		// email.
		assertFalse(sessions.isKeyInCache(uuid));
		assertTrue(WebApp.acoServer().getLogouts().toString().contains("gone@example.org"));
	}

	/** A user as the platform keeps one after a granted login; the password is stored encoded. */
	private User storedUser(String username, String email, String password, Role role, AuthenticationSource source) {
		UserDao userDao = context.getBean(UserDao.class);
		// Any user with the same email is deleted first, in the same transaction, so tests can
		// store the same users again.
		return inTransaction(() -> {
			User old = userDao.findOneByEmail(email);
			if (old != null) {
				userDao.delete(old);
			}
			User user = new User();
			user.setUsername(username);
			user.setEmail(email);
			// The password goes through the application's PasswordEncoder, since the stored form
			// is the encoded one.
			user.setPassword(context.getBean(PasswordEncoder.class).encode(password));
			user.setRoles(Collections.singleton(role));
			user.setAuthenticationSource(source);
			user.setExternalId("op-" + username);
			user.setExternalToken("tok-" + username);
			user.setGroupId("grp-frontdesk");
			user.setTenantId("tenant-1");
			userDao.create(user);
			return user;
		});
	}

	private static String[] basic(String user, String password) {
		// Header name and value for HTTP Basic: user:password in UTF-8, Base64-encoded.
		return new String[] { "Authorization",
				"Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)) };
	}

	private static JSONObject json(Answer answer) {
		// Fails on a status of 300 or more or a body that does not parse, putting the answer or
		// body in the message.
		assertTrue(answer.toString(), answer.status < 300);
		JSONObject json = (JSONObject) JSONValue.parse(answer.body);
		assertNotNull(answer.body, json);
		return json;
	}
}
