package com.midator.platform.services.speeddial;

import static com.midator.platform.Telephony.await;
import static com.midator.platform.Telephony.inTransaction;
import static com.midator.platform.services.telephony.Operator.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.midator.platform.Telephony;
import com.midator.platform.WebApp;
import com.midator.platform.acoserver.proxy.speedDial.SpeedDialProxy;
import com.midator.platform.presence.service.status.Status;
import com.midator.platform.services.axl_query.persistence.DirectoryEntryDao;
import com.midator.platform.services.security.model.Role;
import com.midator.platform.services.security.model.User;
import com.midator.platform.services.security.persistence.UserDao;
import com.midator.platform.services.speeddial.model.SpeedDialEntry;
import com.midator.platform.services.speeddial.model.events.SpeedDialEntryStatusChangedEvent;
import com.midator.platform.services.speeddial.persistence.SpeedDialDao;
import com.midator.platform.services.speeddial.persistence.SpeedDialEntryDao;
import com.midator.platform.services.telephony.Operator;
import com.midator.platform.services.telephony.model.Rule;
import com.midator.platform.services.telephony.model.RuleType;
import com.midator.platform.services.telephony.persistence.RuleDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.telephony.callcontrol.CallControlCall;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.web.context.WebApplicationContext;

import com.cisco.jtapi.extensions.CiscoProvider;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

/**
 * An operator's speed dials through /speeddial behind the licence gate (the management server's
 * operator op-anna, administrator as the entry update asks), with what reaches the management
 * server's stand-in.
 */
public class SpeedDialResourcesTest {

	/**
	 * External token given at login and used again for the proxy calls made on the management
	 * server directly.
	 */
	private static final String TOKEN = "tok-anna-7c1e";

	private WebApplicationContext context;

	private String refusedToken;

	private Long providerId;

	private Operator operator;

	/**
	 * A synchronized list, because the bus adds events from other threads. statusPosted locks it
	 * while streaming.
	 */
	private final List<Object> posted = Collections.synchronizedList(new ArrayList<Object>());

	@Subscribe
	public void posted(Object event) {
		posted.add(event);
	}

	@Before
	public void operatorLoggedIn() throws Exception {
		context = WebApp.context();
		refusedToken = WebApp.openTheGate();
		WebApp.callManagerWeb();
		providerId = Telephony.providerId();
		Telephony.directoryLoaded("1001", "SEP001122334401", providerId);
		operator = Operator.login("speeddials@example.org", "op-anna", TOKEN, "SEP001122334401", Role.ROLE_ADMIN, Role.ROLE_USER);
		// Registered after login, so events from the login itself are not gathered.
		context.getBean(EventBus.class).register(this);
	}

	@After
	public void closeTheGate() {
		context.getBean(EventBus.class).unregister(this);
		WebApp.closeTheGate(refusedToken);
	}

	@Test
	public void speedDialIsCreatedRenamedAndDeleted() {
		JSONObject created = (JSONObject) operator.call(200, "POST", "/speeddial/Team/Desk%20numbers", null);
		String externalId = (String) created.get("externalId");
		assertEquals("Team", onServer(externalId).get("Name"));
		// Exactly one tab in the operator's list has that externalId.
		assertEquals(1, tabs().stream().filter(s -> externalId.equals(s.get("externalId"))).count());

		// The rename sends the whole created object back with only name changed.
		created.put("name", "Renamed");
		operator.call(200, "PUT", "/speeddial/", created.toJSONString());
		assertEquals("Renamed", onServer(externalId).get("Name"));

		assertEquals(Boolean.TRUE, operator.call(200, "DELETE", "/speeddial/" + created.get("id"), null));
		assertNull(onServer(externalId));
	}

	@Test
	public void entryIsAddedUpdatedAndDeleted() {
		Long tab = newTab("Entries");
		operator.call(200, "POST", "/speeddial/entry/" + tab, entry("Anna Berg", "1001"));
		// The entry as the resource lists it, keeping its id and ePkid for the updates below.
		JSONObject stored = (JSONObject) entries(tab).get(0);
		assertEquals("1001", serverEntries(tab).get(0).get("Number"));
		// the monitor task's ePkid: the directory entry's of that number
		assertEquals(inTransaction(() -> context.getBean(DirectoryEntryDao.class).findByTelephoneNumberAndProviderId("1001", providerId))
				.iterator().next().getePkid(), stored.get("ePkid"));

		// Name and number_view change. After the PUT, the stored number follows number_view, 1002.
		stored.put("name", "Ben Cole");
		stored.put("number_view", "1002");
		operator.call(200, "PUT", "/speeddial/entry/" + stored.get("id"), stored.toJSONString());
		JSONObject onServer = serverEntries(tab).get(0);
		assertEquals("Ben Cole 1002", onServer.get("Name") + " " + onServer.get("Number"));
		JSONObject updated = (JSONObject) entries(tab).get(0);
		assertEquals("1002", updated.get("number"));
		// The paged list still counts one entry, so the update replaced the entry instead of
		// adding one.
		assertEquals(1L, ((JSONObject) operator.call(200, "GET", "/speeddial/entry/list/" + tab + "?start=0&limit=10", null)).get("total"));

		// The second PUT sends the updated object back, so only department differs from what is
		// stored.
		updated.put("department", "Lobby");
		operator.call(200, "PUT", "/speeddial/entry/" + stored.get("id"), updated.toJSONString());
		assertEquals("Lobby", serverEntries(tab).get(0).get("Department"));

		operator.call(200, "DELETE", "/speeddial/entry/" + stored.get("id"), null);
		assertEquals(0, serverEntries(tab).size());
		assertEquals(0, entries(tab).size());
	}

	@Test
	public void csvImportReportsTheDuplicateAndTheEntriesAreSearchedByPageWithTheDirectoryRules() {
		Long tab = newTab("Imported");
		// The third row repeats the first. The import reports only row 3, so rows are counted from
		// 1, and keeps the other three entries.
		JSONArray errors = (JSONArray) operator.call(200, "POST", "/speeddial/csvimport/" + tab, "[" + entry("Anna Berg", "1001") + ","
				+ entry("Ben Cole", "1002") + "," + entry("Anna Berg", "1001") + "," + entry("Carla Diaz", "1003") + "]");
		assertEquals(1, errors.size());
		assertEquals(3L, ((JSONObject) errors.get(0)).get("row"));
		assertEquals(3, serverEntries(tab).size());

		RuleDao ruleDao = context.getBean(RuleDao.class);
		// A directory rule for grp-frontdesk: four-digit numbers beginning with 10 get the prefix
		// 9 with no digits removed, so 1002 is shown as 91002.
		Rule rule = new Rule();
		rule.setName("Internal with 9");
		rule.setBeginsWithOrPattern("10");
		rule.setNumberOfDigits("4");
		rule.setNumbersInFrontToRemove(0);
		rule.setAppliedPrefix("9");
		rule.setRemoveNonDigits(false);
		rule.setApplyAfterNonDigits(false);
		rule.setRuleType(RuleType.DIRECTORY);
		rule.setGroupId("grp-frontdesk");
		// Deleted again in finally, so the rule cannot change number_view in later tests.
		inTransaction(() -> {
			ruleDao.create(rule);
			return rule;
		});
		try {
			// The sort parameter is URL-encoded JSON that sorts by number ascending. The query
			// matches all three entries, start=1 skips 1001, and limit=2 returns 1002 and 1003.
			JSONObject page = (JSONObject) operator.call(200, "GET", "/speeddial/entry/list/" + tab
					+ "?query=example.org&start=1&limit=2&sort=%5B%7B%22property%22%3A%22number%22%2C%22direction%22%3A%22ASC%22%7D%5D", null);
			// The total counts all matches, not just the page.
			assertEquals(3L, page.get("total"));
			assertEquals("91002 91003", ((JSONArray) page.get("speedDialEntry")).stream().map(e -> (String) ((JSONObject) e).get("number_view")).collect(Collectors.joining(" ")));
		} finally {
			inTransaction(() -> {
				ruleDao.delete(ruleDao.findOne(rule.getId()));
				return null;
			});
		}
	}

	@Test
	public void templateStartsWithItsHeaderRow() {
		// This form of call returns the raw response body. Lines end in CRLF, and only the header
		// row is checked.
		String template = operator.call("GET", "/speeddial/template", null).body;
		assertEquals("DISPLAY NAME,NAME,NUMBER,PARTITION,DEPARTMENT,EMAIL", template.split("\r\n")[0]);
	}

	@Test
	public void syncReloadsATabFromTheManagementServer() throws Exception {
		// A tab of the operator's own. The tabId("Own") call after the sync asserts that exactly
		// one such tab remains.
		newTab("Own");
		// as after the login: every tab of the operator's group
		((Runnable) context.getBean("acoSpeedDialEntriesLoader", inTransaction(() -> context.getBean(UserDao.class).findOneByEmail("speeddials@example.org")))).run();
		Long seed = tabId("Front desk team");
		assertEquals(2, entries(seed).size());

		// a server that refuses the call leaves the stored tabs as they are, after a login and at the operator's sync
		User refused = inTransaction(() -> context.getBean(UserDao.class).findOneByEmail("speeddials@example.org"));
		// The loader runs as this user with the token changed. Both loader forms below must leave
		// the tab's id and its two entries as they were.
		refused.setExternalToken("tok-refused");
		((Runnable) context.getBean("acoSpeedDialEntriesLoader", refused)).run();
		((Runnable) context.getBean("acoSpeedDialEntriesLoader", refused, true, 0L)).run();
		// The same id means the tab was not created again.
		assertEquals(seed, tabId("Front desk team"));
		assertEquals(2, entries(seed).size());

		// another operator of the group holds his own copy of the shared tab
		User ben = new User();
		ben.setExternalId("op-ben");
		ben.setExternalToken("tok-ben-3f9a");
		// A second operator of grp-frontdesk, set in memory with only an external id, a token and
		// the group.
		ben.setGroupId("grp-frontdesk");
		((Runnable) context.getBean("acoSpeedDialEntriesLoader", ben)).run();

		// another console adds an entry on the management server
		SpeedDialEntry added = new SpeedDialEntry();
		added.setName("Lobby");
		added.setNumber("1003");
		SpeedDialProxy proxy = context.getBean(SpeedDialProxy.class);
		// Adds entry Lobby/1003 to the seeded tab sd-seed-1 through the proxy, not through the
		// /speeddial resources.
		proxy.addEntryIntoSpeedDial("sd-seed-1", added, TOKEN);
		try {
			// The sync answers true, and the third entry is then awaited rather than checked at
			// once.
			assertEquals(Boolean.TRUE, operator.call(200, "GET", "/speeddial/entry/sync/" + seed, null));
			await("entry synced", () -> entries(seed).size() == 3);
			assertEquals(seed, tabId("Front desk team"));
			tabId("Own");
			// The second operator's copy of sd-seed-1 still exists with its two entries, so
			// syncing this operator's tab left it alone.
			assertEquals(Arrays.asList(true, 2), inTransaction(() -> Arrays.asList(
					context.getBean(SpeedDialDao.class).findOneByExternalIdAndOwnerId("sd-seed-1", "op-ben") != null,
					context.getBean(SpeedDialEntryDao.class).countSpeedDialEntries("sd-seed-1", "op-ben"))));
		} finally {
			proxy.removeEntryIntoSpeedDial("sd-seed-1", "1003", "Lobby", TOKEN);
			inTransaction(() -> {
				context.getBean(SpeedDialEntryDao.class).deleteAllByUserId("op-ben");
				context.getBean(SpeedDialDao.class).deleteAllByUserId("op-ben");
				return null;
			});
		}
	}

	@Test
	public void entryOnAMonitoredLineGetsItsPresenceStatus() throws Exception {
		Long tab = newTab("Presence");
		operator.call(200, "POST", "/speeddial/entry/" + tab, entry("Ben Cole", "1002"));
		Long entry = (Long) ((JSONObject) entries(tab).get(0)).get("id");

		// Asks for the statuses of the listed entry ids. The answer arrives on the bus as a
		// SpeedDialEntryStatusChangedEvent, AVAILABLE at first.
		operator.call(200, "POST", "/speeddial/status/" + tab, "{\"speedDialEntriesIds\":[" + entry + "]}");
		await("status answered", () -> statusPosted(entry, Status.AVAILABLE));

		CiscoProvider provider = Telephony.providerRegistry().get(providerId);
		CallControlCall call = (CallControlCall) provider.createCall();
		call.connect(provider.getTerminal("SEP001122334402"), provider.getAddress("1002"), "1003");
		try {
			await("busy posted", () -> statusPosted(entry, Status.BUSY));
		} finally {
			call.drop();
		}
	}

	/**
	 * Locks posted while streaming, as iterating a synchronized list requires, and matches both
	 * the entry id and the status.
	 */
	private boolean statusPosted(Long entry, Status status) {
		synchronized (posted) {
			return posted.stream().anyMatch(e -> e instanceof SpeedDialEntryStatusChangedEvent
					&& entry.equals(((SpeedDialEntryStatusChangedEvent) e).getSpeedDialEntryId())
					&& ((SpeedDialEntryStatusChangedEvent) e).getStatus() == status);
		}
	}

	/**
	 * Reads only the first ten entries of the tab.
	 */
	private JSONArray entries(Long tab) {
		return (JSONArray) ((JSONObject) operator.call(200, "GET", "/speeddial/entry/" + tab + "?start=0&limit=10", null)).get("speedDialEntry");
	}

	/**
	 * Every tab made here has Test as its second path segment.
	 */
	private Long newTab(String name) {
		return (Long) ((JSONObject) operator.call(200, "POST", "/speeddial/" + name + "/Test", null)).get("id");
	}

	/**
	 * Fails, with the name as the message, unless exactly one tab has that name.
	 */
	private Long tabId(String name) {
		List<JSONObject> named = tabs().stream().filter(s -> name.equals(s.get("name"))).collect(Collectors.toList());
		assertEquals(name, 1, named.size());
		return (Long) named.get(0).get("id");
	}

	@SuppressWarnings("unchecked")
	private List<JSONObject> tabs() {
		return list(operator.call(200, "GET", "/speeddial/user", null));
	}

	private static String entry(String name, String number) {
		// The email is the name in lower case with spaces turned into dots, and number and
		// number_view start out equal.
		String email = name.toLowerCase().replace(' ', '.') + "@example.org";
		return "{\"name\":\"" + name + "\",\"number\":\"" + number + "\",\"number_view\":\"" + number + "\",\"partition\":\"Internal\","
				+ "\"department\":\"Front Desk\",\"email\":\"" + email + "\"}";
	}

	private static JSONObject onServer(String externalId) {
		return WebApp.acoServer().getSpeedDials().stream().filter(s -> externalId.equals(s.get("Id"))).findFirst().orElse(null);
	}

	@SuppressWarnings("unchecked")
	private List<JSONObject> serverEntries(Long tab) {
		String externalId = (String) tabs().stream().filter(s -> tab.equals(s.get("id"))).findFirst().get().get("externalId");
		return (List<JSONObject>) onServer(externalId).get("SpeedDialDirectoryUsers");
	}
}
