package com.midator.platform.services.telephony;

import static com.midator.platform.Telephony.await;
import static com.midator.platform.Telephony.inTransaction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.midator.platform.Telephony;
import com.midator.platform.WebApp;
import com.midator.platform.WebApp.Answer;
import com.midator.platform.services.security.model.AuthenticationSource;
import com.midator.platform.services.security.model.Role;
import com.midator.platform.services.security.model.User;
import com.midator.platform.services.security.persistence.UserDao;
import com.midator.platform.services.telephony.model.Address;
import com.midator.platform.services.telephony.model.Terminal;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Hashtable;

import javax.telephony.Connection;
import javax.telephony.InvalidStateException;
import javax.telephony.callcontrol.CallControlCall;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.web.context.WebApplicationContext;

import com.cisco.jtapi.extensions.CiscoProvider;

/**
 * An operator as the platform keeps one after a granted login (a stored local user with the
 * management server's operator id, token and group), logged in with Basic behind the open licence
 * gate; its calls carry the session header.
 */
public final class Operator {

	public final Long id;

	private final String session;

	private Operator(Long id, String session) {
		this.id = id;
		this.session = session;
	}

	/**
	 * Replaces any stored user with this email, so repeated logins across tests start from a fresh
	 * row. The operator's id and session come from the authenticate answer, not from the stored
	 * user.
	 */
	public static Operator login(String email, String externalId, String token, String device, Role... roles) {
		WebApplicationContext context = WebApp.context();
		UserDao userDao = context.getBean(UserDao.class);
		inTransaction(() -> {
			User old = userDao.findOneByEmail(email);
			if (old != null) {
				userDao.delete(old);
			}
			User user = new User();
			user.setUsername(email);
			user.setEmail(email);
			// Must match the password sent in the Basic header below; change both together.
			user.setPassword(context.getBean(PasswordEncoder.class).encode("secret-7"));
			user.setRoles(new HashSet<>(Arrays.asList(roles)));
			user.setAuthenticationSource(AuthenticationSource.LOCAL);
			user.setExternalId(externalId);
			user.setExternalToken(token);
			user.setGroupId("grp-frontdesk");
			user.setTenantId("tenant-1");
			user.setDevice(device);
			userDao.create(user);
			return user;
		});
		// The credentials are "email:secret-7", Base64 of its UTF-8 bytes.
		Answer login = WebApp.call("GET", "/us/authenticate", null, "Authorization",
				"Basic " + Base64.getEncoder().encodeToString((email + ":secret-7").getBytes(StandardCharsets.UTF_8)));
		assertEquals(login.toString(), 200, login.status);
		JSONObject json = (JSONObject) JSONValue.parse(login.body);
		// json-simple parses integers as Long, so the cast goes through Number to stay independent
		// of that.
		return new Operator(((Number) json.get("userId")).longValue(), (String) json.get("uuid"));
	}

	public Answer call(String method, String path, String body) {
		return WebApp.call(method, path, body, "FP-UUID", session);
	}

	/** Calls and expects the status; the answer's body as JSON. */
	public Object call(int status, String method, String path, String body) {
		Answer answer = call(method, path, body);
		assertEquals(method + " " + path + ": " + answer, status, answer.status);
		Object json = JSONValue.parse(answer.body);
		// An empty body, as a 204 gives, parses to null and passes; any other body must be valid
		// JSON.
		assertTrue(method + " " + path + ": " + answer, answer.body.isEmpty() || json != null);
		return json;
	}

	/** The list a resource answers: the array itself or the first array in the object. */
	public static JSONArray list(Object json) {
		// An object with no array gives an empty list. A null (an empty body) fails with
		// NullPointerException. The object is a HashMap, so "first" is only well defined when it
		// holds a single array.
		if (json instanceof JSONArray) {
			return (JSONArray) json;
		}
		for (Object value : ((JSONObject) json).values()) {
			if (value instanceof JSONArray) {
				return (JSONArray) value;
			}
		}
		return new JSONArray();
	}

	static Long line(Terminal terminal) {
		// The first address as the terminal's set iterates; a terminal without addresses throws
		// NoSuchElementException.
		return terminal.getAddresses().iterator().next().getId();
	}

	/**
	 * Ends every call on the call manager, waits until the program has let go of their connections,
	 * then stops monitoring the terminals and their lines.
	 */
	static void release(Terminal... terminals) throws Exception {
		// Drops every call on every address of the provider, not only those of the given
		// terminals.
		CiscoProvider provider = Telephony.providerRegistry().get(Telephony.providerId());
		for (javax.telephony.Address address : provider.getAddresses()) {
			// An address without connections may answer null.
			for (Connection connection : address.getConnections() == null ? new Connection[0] : address.getConnections()) {
				try {
					((CallControlCall) connection.getCall()).drop();
				} catch (InvalidStateException ended) {
					// dropped with the line before
				}
			}
		}
		Hashtable<?, ?> connectionRegistry = (Hashtable<?, ?>) WebApp.context().getBean("connectionRegistry");
		// The shutdown tasks run only after every connection has left the registry.
		await("connections released", connectionRegistry::isEmpty);
		for (Terminal terminal : terminals) {
			((Runnable) WebApp.context().getBean("ciscoTerminalShutdownTask", terminal)).run();
			for (Address address : terminal.getAddresses()) {
				((Runnable) WebApp.context().getBean("ciscoAddressShutdownTask", address)).run();
			}
		}
	}

	/** Ends the session as the client does (DELETE /us/session/{uuid}). */
	Answer logout() {
		return call("DELETE", "/us/session/" + session, null);
	}
}
