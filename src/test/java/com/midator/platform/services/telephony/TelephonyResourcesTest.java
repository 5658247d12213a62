/*
 * Drives the telephony resources as a user holding both admin and user roles. It checks the HTTP
 * answers and, where an effect comes later, polls the application's registries of monitored JTAPI
 * terminals and addresses with await. Setup opens the licence gate, reads the configured provider
 * id and logs in, and teardown closes the gate with the returned token. Tests that monitor a phone
 * release it in finally through Operator.release, and the dial rule test deletes its rule in
 * finally, so these are freed even when an assertion fails.
 */
package com.midator.platform.services.telephony;

import static com.midator.platform.Telephony.await;
import static com.midator.platform.services.telephony.Operator.list;
import static org.junit.Assert.assertEquals;

import com.midator.platform.Telephony;
import com.midator.platform.WebApp;
import com.midator.platform.WebApp.Answer;
import com.midator.platform.services.security.model.Role;
import com.midator.platform.services.telephony.model.Terminal;

import java.net.URI;
import java.util.Hashtable;

import javax.telephony.InvalidStateException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoTerminal;

/**
 * Lines, terminals, providers, dial rules, preferences, call history and hunt pilots through their
 * resources, by an administrator (the management server's operator op-ben).
 */
public class TelephonyResourcesTest {

	private String refusedToken;

	/**
	 * Id of the configured provider, used both in provider-scoped paths and to reach its JTAPI
	 * provider through the registry.
	 */
	private Long providerId;

	private Operator admin;

	@Before
	public void administratorLoggedIn() throws Exception {
		refusedToken = WebApp.openTheGate();
		providerId = Telephony.providerId();
		// A separate stored user with admin rights; its device is the phone the first test
		// monitors.
		admin = Operator.login("admin@lines.example.org", "op-ben", "tok-ben-3f9a", "SEP001122334403", Role.ROLE_ADMIN, Role.ROLE_USER);
	}

	@After
	public void closeTheGate() {
		WebApp.closeTheGate(refusedToken);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void addedLineIsMonitoredChangedOneRemonitoredRemovedOneReleased() throws Exception {
		// Monitored without lines, since the test adds the line itself.
		Terminal desk = Telephony.monitor(admin.id, "SEP001122334403");
		Hashtable<Long, CiscoAddress> addressRegistry = (Hashtable<Long, CiscoAddress>) WebApp.context().getBean("addressRegistry");
		try {
			Answer added = admin.call("POST", "/address", "{\"name\":\"1003\",\"partition\":\"Internal\",\"terminalId\":" + desk.getId() + "}");
			assertEquals(added.toString(), 201, added.status);
			// "/address/" has 9 characters, so a Location ending in "/address/17" yields 17.
			Long line = Long.valueOf(added.location.substring(added.location.lastIndexOf("/address/") + 9));
			await("line monitored", () -> addressRegistry.containsKey(line) && "1003".equals(addressRegistry.get(line).getName()));

			admin.call(200, "PUT", "/address/" + line, "{\"name\":\"1004\",\"partition\":\"Internal\",\"terminalId\":" + desk.getId() + "}");
			// Same id, new name: the line must be registered again under 1004, not keep its old
			// registration.
			await("line monitored again", () -> addressRegistry.containsKey(line) && "1004".equals(addressRegistry.get(line).getName()));

			admin.call(204, "DELETE", "/address/" + line, null);
			await("line released", () -> !addressRegistry.containsKey(line));
		} finally {
			Operator.release(desk);
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void terminalIsAddedChangedTogglesDoNotDisturbAndIsRemoved() throws Exception {
		Hashtable<Long, CiscoTerminal> terminalRegistry = (Hashtable<Long, CiscoTerminal>) WebApp.context().getBean("terminalRegistry");
		// Looked up before the terminal is added, so the finally block can switch do-not-disturb
		// off on it whatever fails.
		CiscoTerminal phone = (CiscoTerminal) Telephony.providerRegistry().get(providerId).getTerminal("SEP001122334404");
		Answer added = admin.call("POST", "/terminal",
				"{\"name\":\"SEP001122334404\",\"label\":\"Security\",\"userId\":" + admin.id + ",\"providerId\":" + providerId + "}");
		assertEquals(added.toString(), 201, added.status);
		// "/terminal/" has 10 characters, so what follows it is the new terminal's id.
		Long terminal = Long.valueOf(added.location.substring(added.location.lastIndexOf("/terminal/") + 10));
		await("terminal monitored", () -> terminalRegistry.containsKey(terminal));
		try {
			// The same PUT toggles: the first call turns do-not-disturb on and the second turns it
			// off, and each is awaited on the phone itself.
			admin.call(204, "PUT", "/terminal/" + terminal + "/dnd", null);
			await("do not disturb on", () -> dnd(phone));
			admin.call(204, "PUT", "/terminal/" + terminal + "/dnd", null);
			await("do not disturb off", () -> !dnd(phone));
		} finally {
			phone.setDNDStatus(false);
		}
		JSONObject changed = (JSONObject) admin.call(200, "PUT", "/terminal/" + terminal,
				"{\"name\":\"SEP001122334404\",\"label\":\"Desk 4\",\"userId\":" + admin.id + "}");
		assertEquals("Desk 4", changed.get("label"));

		admin.call(204, "DELETE", "/terminal/" + terminal, null);
		await("terminal released", () -> !terminalRegistry.containsKey(terminal));
		admin.call(404, "GET", "/terminal/" + terminal, null);
	}

	@Test
	public void providerConfigurationsAreKeptAndTheGroupsProviderDescribed() {
		JSONObject descriptor = (JSONObject) list(admin.call(200, "GET", "/provider/descriptor", null)).get(0);
		assertEquals(providerId.longValue(), ((Number) descriptor.get("id")).longValue());

		// One template, filled with a name, serves both creating and renaming.
		String config = "{\"name\":\"%s\",\"jtapiServiceName_1\":\"127.0.0.1\",\"jtapiUsername\":\"jtapi-second\",\"jtapiPassword\":\"secret\","
				+ "\"axlUrl\":\"https://127.0.0.1:8443/axl\",\"axlUsername\":\"axl\",\"axlPassword\":\"secret\",\"axlSchemaVersion\":\"AXL_7_1\"}";
		Answer added = admin.call("POST", "/provider/config", String.format(config, "Second"));
		assertEquals(added.toString(), 201, added.status);
		Object id = ((JSONObject) JSONValue.parse(added.body)).get("id");
		// The Location path is the web app's context path followed by the resource path and the
		// new id.
		assertEquals("/acow-webapp/provider/config/" + id, URI.create(added.location).getPath());
		// The AXL URL comes back with a trailing slash added to the one posted.
		assertEquals("https://127.0.0.1:8443/axl/", ((JSONObject) admin.call(200, "GET", "/provider/config/" + id, null)).get("axlUrl"));

		assertEquals("Renamed", ((JSONObject) admin.call(200, "PUT", "/provider/config/" + id, String.format(config, "Renamed"))).get("name"));
		admin.call(204, "DELETE", "/provider/config/" + id, null);
		admin.call(404, "GET", "/provider/config/" + id, null);
	}

	@Test
	public void changedDialRuleIsWhatTheTestApplies() {
		// The rule as first created: numbers beginning with 7 and four digits long, nothing
		// removed, prefix 9.
		Answer added = admin.call("POST", "/provider/" + providerId + "/dialrule", "{\"name\":\"Lobby 4 digits\",\"beginsWithOrPattern\":\"7\","
				+ "\"numberOfDigits\":\"4\",\"numbersInFrontToRemove\":0,\"appliedPrefix\":\"9\",\"removeNonDigits\":false,\"applyAfterNonDigits\":false}");
		assertEquals(added.toString(), 201, added.status);
		Object id = ((JSONObject) JSONValue.parse(added.body)).get("id");
		try {
			admin.call(200, "PUT", "/dialrule/" + id, "{\"name\":\"Lobby 4 digits\",\"beginsWithOrPattern\":\"7\",\"numberOfDigits\":\"4\","
					+ "\"numbersInFrontToRemove\":1,\"appliedPrefix\":\"8\",\"removeNonDigits\":false,\"applyAfterNonDigits\":false}");
			String rule = admin.call("GET", "/dialrule/" + id, null).body;

			// With the changed rule, 7123 begins with 7 and has four digits, so one front digit
			// goes and 8 is prefixed, turning 123 into 8123; 71234 has five digits, so it comes
			// back unchanged.
			assertEquals("8123", admin.call("PUT", "/dialrule/test/7123", rule).body);
			assertEquals("71234", admin.call("PUT", "/dialrule/test/71234", rule).body);
		} finally {
			// Deleted in finally, since JtapiStartTest counts every stored rule.
			admin.call(204, "DELETE", "/dialrule/" + id, null);
		}
	}

	@Test
	public void lineColourAndLabelShowOnTheOperatorsLines() throws Exception {
		Operator ben = Operator.login("ben@lines.example.org", "op-ben", "tok-ben-3f9a", "SEP001122334404", Role.ROLE_USER);
		Terminal desk = Telephony.monitor(ben.id, "SEP001122334404", "1005");
		try {
			admin.call(204, "POST", "/userpreference/line/color", "{\"line\":\"1005\",\"color\":\"#c00000\"}");
			admin.call(204, "PUT", "/userpreference/line/label", "{\"line\":\"1005\",\"label\":\"Security desk\"}");

			JSONObject line = (JSONObject) list(ben.call(200, "GET", "/address", null)).get(0);
			assertEquals("1005", line.get("name"));
			assertEquals("#c00000", line.get("color"));
			assertEquals("Security desk", line.get("label"));
			// AVAILABLE, as no call is on the freshly monitored line.
			assertEquals("AVAILABLE", line.get("status"));
		} finally {
			Operator.release(desk);
		}
	}

	@Test
	public void callHistoryOfTheOperatorAndEmergencyHistoryOfTheGroup() {
		// No history is created here; these counts rely on records the server already holds for
		// the operator and its group.
		JSONArray history = list(admin.call(200, "GET", "/call/history", null));
		assertEquals(2, history.size());
		assertEquals("911", ((JSONObject) history.get(0)).get("calledAddress"));
		assertEquals(1, list(admin.call(200, "GET", "/call/emergency/history", null)).size());
	}

	@Test
	public void huntPilotsOfTheGroupAndAStatusChange() {
		// the group's hunt pilot counters, as the login's hunt task reads them every 20 seconds
		((Runnable) WebApp.context().getBean("ciscoHuntTask", "grp-frontdesk")).run();

		// Read after the hunt task has run once, so the counters are filled.
		JSONObject pilot = (JSONObject) list(admin.call(200, "GET", "/call/hunt", null)).get(0);
		assertEquals("1100", pilot.get("number"));
		assertEquals("CallsQueued", pilot.get("counterName"));
		assertEquals(1L, pilot.get("value"));

		// The POST answers JSON true; its effect is checked on the last hunt status the management
		// server received, which must name the operator's external id.
		assertEquals(Boolean.TRUE, admin.call(200, "POST", "/call/hunt/paused", null));
		JSONObject status = WebApp.acoServer().getHuntStatuses().get(WebApp.acoServer().getHuntStatuses().size() - 1);
		assertEquals("paused", status.get("status"));
		assertEquals("op-ben", status.get("operatorId"));
	}

	/**
	 * Wraps the checked InvalidStateException so the status can be read inside an await lambda.
	 */
	private static boolean dnd(CiscoTerminal phone) {
		try {
			return phone.getDNDStatus();
		} catch (InvalidStateException e) {
			throw new IllegalStateException(e);
		}
	}
}
