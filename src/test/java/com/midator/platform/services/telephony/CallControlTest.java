package com.midator.platform.services.telephony;

import static com.midator.platform.Telephony.await;
import static com.midator.platform.services.telephony.Operator.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.midator.platform.Telephony;
import com.midator.platform.WebApp;
import com.midator.platform.WebApp.Answer;
import com.midator.platform.services.security.model.Role;
import com.midator.platform.services.telephony.model.Terminal;

import java.net.URI;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.telephony.Connection;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoProvider;

/** Calls placed and handled through /address and /call by two operators on their lines. */
public class CallControlTest {

	private String refusedToken;

	private CiscoProvider provider;

	private Operator anna;

	private Operator ben;

	private Terminal annaDesk;

	private Terminal benDesk;

	@Before
	public void twoOperatorsOnTheirLines() throws Exception {
		refusedToken = WebApp.openTheGate();
		// The provider is looked up by id so tests can inspect JTAPI call state directly.
		provider = Telephony.providerRegistry().get(Telephony.providerId());
		anna = Operator.login("anna@calls.example.org", "op-anna", "tok-anna-7c1e", "SEP001122334401", Role.ROLE_USER);
		ben = Operator.login("ben@calls.example.org", "op-ben", "tok-ben-3f9a", "SEP001122334402", Role.ROLE_USER);
		annaDesk = Telephony.monitor(anna.id, "SEP001122334401", "1001");
		benDesk = Telephony.monitor(ben.id, "SEP001122334402", "1002");
	}

	@After
	public void release() throws Exception {
		// Both terminals are released before the gate is closed with the token from
		// twoOperatorsOnTheirLines.
		Operator.release(annaDesk, benDesk);
		WebApp.closeTheGate(refusedToken);
	}

	@Test
	public void placedCallIsAnsweredHeldResumedAndDropped() throws Exception {
		String call = placedCallAnswered();
		// The call id is anna's; ben asking to hold it is answered 409.
		Answer foreign = ben.call("PUT", "/call/" + call + "/hold", null);
		assertEquals(409, foreign.status);
		assertEquals("In Remote Use", foreign.body);

		anna.call(200, "PUT", "/call/" + call + "/hold", null);
		await("held", () -> "HELD".equals(status(call)));
		anna.call(200, "PUT", "/call/" + call + "/unhold", null);
		await("talking again", () -> "TALKING".equals(status(call)));
		anna.call(200, "DELETE", "/call/" + call, null);
		await("call ended", () -> "404".equals(status(call)));
		// Once the call is dropped, 1002 has no connections and getConnections answers null.
		assertEquals(null, provider.getAddress("1002").getConnections());
	}

	@Test
	public void consultedPartyTakesOverTheTransferredCall() throws Exception {
		String call = placedCallAnswered();
		Answer consult = anna.call("PUT", "/call/" + call + "/consult/1005", null);
		assertEquals(consult.toString(), 201, consult.status);
		// The consult call's id comes from the JSON body and must end the Location path.
		String consultCall = (String) ((JSONObject) JSONValue.parse(consult.body)).get("id");
		assertEquals("/acow-webapp/call/" + consultCall, URI.create(consult.location).getPath());
		// The transfer below is issued only once the consult call id is in the connection
		// registry.
		await("consult call known", () -> connectionRegistry().containsKey(consultCall));

		anna.call(200, "PUT", "/call/" + call + "/transfer/" + consultCall, null);
		// parties sorts the numbers, so the comparison does not depend on connection order.
		await("1002 and 1005 in one call", () -> parties("1002").equals(Arrays.asList("1002", "1005")));
		await("anna is out", () -> list(anna.call(200, "GET", "/call", null)).isEmpty());
	}

	@Test
	public void consultConferenceJoinsAThirdParty() throws Exception {
		String call = placedCallAnswered();
		Answer conference = anna.call("PUT", "/call/" + call + "/constultconference/1005", null);
		assertEquals(conference.toString(), 201, conference.status);
		assertEquals("/acow-webapp/call/" + ((JSONObject) JSONValue.parse(conference.body)).get("id"), URI.create(conference.location).getPath());

		await("three parties", () -> parties("1002").equals(Arrays.asList("1001", "1002", "1005")));
		// The call at 1002's first connection must be marked as a conference.
		assertTrue(((CiscoCall) provider.getAddress("1002").getConnections()[0].getCall()).isConference());
	}

	@Test
	public void parkedCallIsListedAndPickedUpOnTheLine() throws Exception {
		String call = placedCallAnswered();
		// The park answer is a JSON object whose parkDn is the number the call is parked at.
		String parkDn = (String) ((JSONObject) anna.call(200, "PUT", "/call/" + call + "/park", null)).get("parkDn");
		await("listed as parked", () -> parked().contains(parkDn));

		// The park number is sent as the request body; 204 means the pickup was accepted.
		anna.call(204, "PUT", "/address/" + Operator.line(annaDesk) + "/unpark", parkDn);
		// Done when nothing is listed as parked and 1001 shares a call with 1002 again.
		await("picked up", () -> parked().isEmpty() && parties("1002").equals(Arrays.asList("1001", "1002")));
	}

	@Test
	public void lineCallsItsVoicemailPilot() throws Exception {
		Answer placed = anna.call("PUT", "/address/" + Operator.line(annaDesk) + "/voicemail", null);
		assertEquals(placed.toString(), 201, placed.status);
		// The expected list is already in sorted order, matching what parties returns.
		await("1001 in a call with the pilot", () -> Arrays.asList("1001", "8000").equals(parties("1001")));
	}

	@Test
	public void ringingCallSentToVoicemailEndsAtThePilot() throws Exception {
		// Index 1 is the id of the call ringing at ben, which he sends to voicemail.
		String ringing = placedCallRinging()[1];
		ben.call(200, "PUT", "/call/" + ringing + "/voicemail/8000", null);
		await("1001 in a call with the pilot", () -> Arrays.asList("1001", "8000").equals(parties("1001")));
		await("gone from ben", () -> list(ben.call(200, "GET", "/call", null)).isEmpty());
	}

	@Test
	public void callToANumberNoLineAnswersIsRefused() {
		// No line answers 1999, so placing the call is answered 500 and anna must have no call
		// listed.
		Answer placed = anna.call("PUT", "/address/" + Operator.line(annaDesk) + "/call/1999", null);
		assertEquals(placed.toString(), 500, placed.status);
		assertTrue(list(anna.call(200, "GET", "/call", null)).isEmpty());
	}

	@Test
	public void actionOnAnUnknownCallAnswersNotFound() {
		// A random UUID matches no known call id.
		Answer unknown = anna.call("PUT", "/call/" + UUID.randomUUID() + "/hold", null);
		assertEquals(404, unknown.status);
		assertEquals("Unknown call", unknown.body);
	}

	/** Anna calls 1002 from her line and Ben answers; the id of Anna's call. */
	private String placedCallAnswered() throws Exception {
		String[] call = placedCallRinging();
		// Ben answers the call on his side; the wait is on anna's call becoming TALKING.
		ben.call(204, "PUT", "/call/" + call[1] + "/answer", null);
		await("answered", () -> "TALKING".equals(status(call[0])));
		return call[0];
	}

	/** Anna calls 1002 from her line; the ids of Anna's call and of the call ringing at Ben. */
	private String[] placedCallRinging() throws Exception {
		Answer placed = anna.call("PUT", "/address/" + Operator.line(annaDesk) + "/call/1002", null);
		assertEquals(placed.toString(), 201, placed.status);
		String call = (String) ((JSONObject) JSONValue.parse(placed.body)).get("id");
		assertEquals("/acow-webapp/call/" + call, URI.create(placed.location).getPath());
		// Ben's call list is polled until the ringing call shows; its first entry is taken as that
		// call.
		await("ringing at ben", () -> !list(ben.call(200, "GET", "/call", null)).isEmpty());
		return new String[] {call, (String) ((JSONObject) list(ben.call(200, "GET", "/call", null)).get(0)).get("id")};
	}

	private String status(String call) {
		Answer answer = anna.call("GET", "/call/" + call, null);
		// Gives the status field on 200, otherwise the HTTP code as text; after a drop this is
		// "404", which placedCallIsAnsweredHeldResumedAndDropped waits for.
		return answer.status == 200 ? (String) ((JSONObject) JSONValue.parse(answer.body)).get("status") : String.valueOf(answer.status);
	}

	private List<String> parked() {
		// Maps each parked call listed for anna to its parkDn.
		return ((List<?>) list(anna.call(200, "GET", "/call/parked", null))).stream().map(p -> (String) ((JSONObject) p).get("parkDn"))
				.collect(Collectors.toList());
	}

	/** The lines in the call of the line's first connection, in order of their numbers. */
	private List<String> parties(String line) {
		// When the line has no call, getConnections answers null and indexing it throws, so any
		// exception yields null and await keeps polling.
		try {
			Connection[] connections = provider.getAddress(line).getConnections()[0].getCall().getConnections();
			return Arrays.stream(connections).map(c -> c.getAddress().getName()).sorted().collect(Collectors.toList());
		} catch (Exception none) {
			return null;
		}
	}

	/**
	 * Keyed by call id, as consultedPartyTakesOverTheTransferredCall looks it up with the consult
	 * call's id.
	 */
	private static Hashtable<?, ?> connectionRegistry() {
		return (Hashtable<?, ?>) WebApp.context().getBean("connectionRegistry");
	}
}
