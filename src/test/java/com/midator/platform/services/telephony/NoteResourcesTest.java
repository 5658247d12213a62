package com.midator.platform.services.telephony;

import static com.midator.platform.services.telephony.Operator.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.midator.platform.Telephony;
import com.midator.platform.WebApp;
import com.midator.platform.WebApp.Answer;
import com.midator.platform.services.security.model.Role;
import com.midator.platform.services.telephony.model.Terminal;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Directory, line and call notes of an operator (op-ben) through /note, kept on the management
 * server's stand-in; the line note flag on GET /address.
 */
public class NoteResourcesTest {

	private String refusedToken;

	private Operator ben;

	@Before
	public void operatorLoggedIn() throws Exception {
		refusedToken = WebApp.openTheGate();
		ben = Operator.login("ben.notes@example.org", "op-ben", "tok-ben-3f9a", "SEP001122334402", Role.ROLE_USER);
	}

	@After
	public void closeTheGate() {
		WebApp.closeTheGate(refusedToken);
	}

	@Test
	public void directoryNoteIsCreatedReadChangedAndDeleted() {
		String id = created(ben.call("POST", "/note", "{\"text\":\"Back at 3\",\"noteType\":\"DIRECTORY\",\"telephoneNumber\":\"1004\",\"private\":false}"));

		JSONObject read = (JSONObject) list(ben.call(200, "GET", "/note/DIRECTORY/1004/temp", null)).get(0);
		assertEquals("Back at 3", read.get("text"));
		assertEquals("Ben Cole", read.get("author"));

		ben.call(200, "PUT", "/note/DIRECTORY/" + id, "{\"text\":\"Back at 4\",\"telephoneNumber\":\"1004\",\"private\":false}");
		assertEquals("Back at 4", stored(id).get("Content"));

		ben.call(204, "DELETE", "/note/DIRECTORY/" + id, null);
		assertEquals(null, stored(id));
		assertEquals(404, ben.call("DELETE", "/note/DIRECTORY/" + id, null).status);
		assertEquals(404, ben.call("PUT", "/note/DIRECTORY/" + id, "{\"text\":\"Back at 5\",\"telephoneNumber\":\"1004\"}").status);
	}

	@Test
	public void lineAndCallNotesAreKeptByTheLineAndFlagIt() throws Exception {
		Terminal desk = Telephony.monitor(ben.id, "SEP001122334402", "1002");
		Long line = Operator.line(desk);
		try {
			String lineNote = created(ben.call("POST", "/note/lines", "{\"text\":\"Cover for Anna\",\"telephoneNumber\":\"1002\",\"private\":false}"));
			assertEquals("Cover for Anna", ((JSONObject) list(ben.call(200, "GET", "/note/lines/" + line, null)).get(0)).get("text"));
			assertEquals(Boolean.TRUE, ((JSONObject) list(ben.call(200, "GET", "/address", null)).get(0)).get("hasNote"));
			ben.call(200, "PUT", "/note/lines/" + lineNote, "{\"text\":\"Cover for Dana\",\"telephoneNumber\":\"1002\",\"private\":false}");
			assertEquals("Cover for Dana", stored(lineNote).get("Content"));
			ben.call(204, "DELETE", "/note/lines/" + lineNote, null);
			assertEquals(Boolean.FALSE, ((JSONObject) list(ben.call(200, "GET", "/address", null)).get(0)).get("hasNote"));

			String callNote = created(ben.call("POST", "/note/call", "{\"text\":\"Caller asks for a ward\",\"addressId\":" + line + "}"));
			JSONObject read = (JSONObject) list(ben.call(200, "GET", "/note/call/" + line, null)).get(0);
			assertEquals("1002", read.get("telephoneNumber"));
			assertEquals(Boolean.TRUE, read.get("private"));
			ben.call(200, "PUT", "/note/call/" + callNote, "{\"text\":\"Caller asks for ward 5\",\"telephoneNumber\":\"1002\"}");
			assertEquals("Caller asks for ward 5", stored(callNote).get("Content"));
			ben.call(204, "DELETE", "/note/call/" + callNote, null);
			assertEquals(null, stored(callNote));
		} finally {
			Operator.release(desk);
		}
	}

	private static String created(Answer answer) {
		assertEquals(answer.toString(), 201, answer.status);
		String id = (String) ((JSONObject) JSONValue.parse(answer.body)).get("id");
		assertTrue(answer.location, answer.location.endsWith("/" + id));
		return id;
	}

	/** The note as the management server keeps it, or null. */
	private static JSONObject stored(String id) {
		return WebApp.acoServer().getNotes().stream().filter(n -> id.equals(n.get("Id"))).findFirst().orElse(null);
	}
}
