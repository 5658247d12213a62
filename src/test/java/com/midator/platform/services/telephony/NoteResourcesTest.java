/*
 * Exercises the note resources for a freshly logged-in operator and checks each effect in three
 * places: the HTTP answer, the note as WebApp.acoServer() keeps it, and events posted on the
 * application's Guava EventBus. Setup opens the licence gate, logs the operator in and registers
 * this instance on the bus, and teardown undoes both. The two subscriber methods add events to
 * synchronized lists. Tests poll those lists with await, because the events can come after the
 * HTTP answer.
 */
package com.midator.platform.services.telephony;

import static com.midator.platform.Telephony.await;
import static com.midator.platform.Telephony.inTransaction;
import static com.midator.platform.services.telephony.Operator.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.midator.platform.Telephony;
import com.midator.platform.WebApp;
import com.midator.platform.WebApp.Answer;
import com.midator.platform.services.axl_query.persistence.DirectoryEntryDao;
import com.midator.platform.services.note.model.events.DirectoryNoteUpdatedEvent;
import com.midator.platform.services.note.model.events.NoteStateEvent;
import com.midator.platform.services.security.model.Role;
import com.midator.platform.services.telephony.model.Terminal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

/**
 * Directory, line and call notes of an operator (op-ben) through /note, kept on the management
 * server's stand-in; the line note flag on GET /address; the note state of speed dial and directory
 * entries.
 */
public class NoteResourcesTest {

	/**
	 * Token returned by WebApp.openTheGate in setup; it must be handed back to WebApp.closeTheGate
	 * after each test.
	 */
	private String refusedToken;

	private Operator ben;

	private final List<Map<?, ?>> noteStates = Collections.synchronizedList(new ArrayList<Map<?, ?>>());

	/** A note state as the client reads it. */
	@Subscribe
	public void posted(NoteStateEvent event) {
		// Jackson turns the event's properties into map entries, so noteState can match them by
		// name; numbers can come out as Integer or Long, which is why they are compared through
		// Number.longValue.
		noteStates.add(new ObjectMapper().convertValue(event, Map.class));
	}

	private final List<DirectoryNoteUpdatedEvent> noteUpdates = Collections.synchronizedList(new ArrayList<DirectoryNoteUpdatedEvent>());

	@Subscribe
	public void updated(DirectoryNoteUpdatedEvent event) {
		noteUpdates.add(event);
	}

	@Before
	public void operatorLoggedIn() throws Exception {
		// The gate is opened before logging in, since Operator.login authenticates through the web
		// app and asserts a 200 answer.
		refusedToken = WebApp.openTheGate();
		// Login deletes any stored user with this e-mail and creates it anew, so each test starts
		// with a fresh user; the device is the phone the line-note test monitors.
		ben = Operator.login("ben.notes@example.org", "op-ben", "tok-ben-3f9a", "SEP001122334402", Role.ROLE_USER);
		// Registered after login and unregistered in teardown, so this instance collects events
		// only while its own test runs.
		WebApp.context().getBean(EventBus.class).register(this);
	}

	@After
	public void closeTheGate() {
		WebApp.context().getBean(EventBus.class).unregister(this);
		WebApp.closeTheGate(refusedToken);
	}

	@Test
	public void directoryNoteIsCreatedReadChangedAndDeleted() throws Exception {
		String id = created(ben.call("POST", "/note", "{\"text\":\"Back at 3\",\"noteType\":\"DIRECTORY\",\"telephoneNumber\":\"1004\",\"private\":false}"));

		JSONObject read = (JSONObject) list(ben.call(200, "GET", "/note/DIRECTORY/1004/temp", null)).get(0);
		assertEquals("Back at 3", read.get("text"));
		// The request sets no author; the server fills it in from the logged-in operator.
		assertEquals("Ben Cole", read.get("author"));

		ben.call(200, "PUT", "/note/DIRECTORY/" + id, "{\"text\":\"Back at 4\",\"telephoneNumber\":\"1004\",\"private\":false}");
		// The management server's copy keeps the text under Content, so this proves the change was
		// passed on.
		assertEquals("Back at 4", stored(id).get("Content"));
		// The update event may be posted after the PUT has answered, hence the wait before reading
		// it.
		await("update posted", () -> !noteUpdates.isEmpty());
		String update = noteUpdates.get(0).toString();
		// The event carries the note as it was before the change, so the old text must appear in
		// it.
		assertTrue(update, update.contains("oldNote=Note [id=" + id + ", text=Back at 3,"));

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

			// The call note is posted with only the line's id; reading it back shows the server
			// took the number 1002 from the line and made the note private.
			String callNote = created(ben.call("POST", "/note/call", "{\"text\":\"Caller asks for a ward\",\"addressId\":" + line + "}"));
			JSONObject read = (JSONObject) list(ben.call(200, "GET", "/note/call/" + line, null)).get(0);
			assertEquals("1002", read.get("telephoneNumber"));
			assertEquals(Boolean.TRUE, read.get("private"));
			ben.call(200, "PUT", "/note/call/" + callNote, "{\"text\":\"Caller asks for ward 5\",\"telephoneNumber\":\"1002\"}");
			assertEquals("Caller asks for ward 5", stored(callNote).get("Content"));
			ben.call(204, "DELETE", "/note/call/" + callNote, null);
			assertEquals(null, stored(callNote));
		} finally {
			// Release ends calls, waits for the connection registry to empty and stops monitoring,
			// so a later test can monitor this phone again.
			Operator.release(desk);
		}
	}

	@Test
	public void speedDialAndDirectoryEntriesTellTheirNotesWhenTheirStatusIsAsked() throws Exception {
		Long providerId = Telephony.providerId();
		DirectoryEntryDao directory = WebApp.context().getBean(DirectoryEntryDao.class);
		// Directory entries load after start, so this polls, each look-up in its own transaction,
		// until number 1005 has an entry for the provider.
		await("directory loaded", () -> !inTransaction(() -> directory.findByTelephoneNumberAndProviderId("1005", providerId)).isEmpty());
		Long directoryEntry = inTransaction(() -> directory.findByTelephoneNumberAndProviderId("1005", providerId)).iterator().next().getId();
		// One SPEEDDIAL and one DIRECTORY note on the same number, so each status request below
		// finds a note of its own type.
		created(ben.call("POST", "/note", "{\"text\":\"Night shift\",\"noteType\":\"SPEEDDIAL\",\"telephoneNumber\":\"1005\",\"private\":false}"));
		created(ben.call("POST", "/note", "{\"text\":\"Ring twice\",\"noteType\":\"DIRECTORY\",\"telephoneNumber\":\"1005\",\"private\":false}"));
		Long tab = (Long) ((JSONObject) ben.call(200, "POST", "/speeddial/Desk/Notes", null)).get("id");
		ben.call(200, "POST", "/speeddial/entry/" + tab, "{\"name\":\"Security desk\",\"number\":\"1005\",\"number_view\":\"1005\"}");
		JSONObject entries = (JSONObject) ben.call(200, "GET", "/speeddial/entry/" + tab + "?start=0&limit=10", null);
		Object speedDialEntry = ((JSONObject) ((JSONArray) entries.get("speedDialEntry")).get(0)).get("id");

		// The note states are checked on the bus rather than in these answers: the awaits below
		// look for one NoteStateEvent per entry.
		ben.call(200, "POST", "/speeddial/status/" + tab, "{\"speedDialEntriesIds\":[" + speedDialEntry + "]}");
		ben.call(200, "POST", "/axl_query/status", "{\"directoryEntriesIds\":[" + directoryEntry + "]}");
		await("speed dial note state", () -> noteState(speedDialEntry, "SPEEDDIAL"));
		await("directory note state", () -> noteState(directoryEntry, "DIRECTORY"));
	}

	private boolean noteState(Object entryId, String noteType) {
		// A synchronized list must be locked by hand while it is streamed over, or a concurrent
		// add could break the iteration.
		synchronized (noteStates) {
			// A state matches when its entry id and user id equal the expected ones as longs, its
			// type matches and hasNote is true; an Integer 7 entryId matches a Long 7.
			return noteStates.stream().anyMatch(s -> ((Number) entryId).longValue() == ((Number) s.get("entryId")).longValue()
					&& noteType.equals(s.get("noteType")) && Boolean.TRUE.equals(s.get("hasNote")) && ben.id.equals(((Number) s.get("userId")).longValue()));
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
