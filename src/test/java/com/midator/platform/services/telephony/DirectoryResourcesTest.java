/*
 * Before each test the gate is opened, the directory for the provider is loaded, an administrator
 * holding ROLE_ADMIN and ROLE_USER logs in, and the test registers itself on the application
 * EventBus to collect every posted event; afterwards it unregisters and closes the gate. Tests
 * call /axl_query over HTTP and compare one field of each returned JSON row, picked by values,
 * with what the call manager and local directory hold. Tests that change shared data (the group's
 * device pool filter, a rule, a directory entry) undo it in finally blocks so later tests start
 * from the same state.
 */
package com.midator.platform.services.telephony;

import static com.midator.platform.Telephony.await;
import static com.midator.platform.Telephony.inTransaction;
import static com.midator.platform.services.telephony.Operator.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.midator.platform.Telephony;
import com.midator.platform.WebApp;
import com.midator.platform.mongo.model.Group;
import com.midator.platform.mongo.repository.GroupRepository;
import com.midator.platform.presence.service.status.Status;
import com.midator.platform.services.axl_query.model.DirectoryEntry;
import com.midator.platform.services.axl_query.model.events.AxlDirectoryEntryStatusChangedEvent;
import com.midator.platform.services.axl_query.persistence.DirectoryEntryDao;
import com.midator.platform.services.security.model.Role;
import com.midator.platform.services.telephony.model.Rule;
import com.midator.platform.services.telephony.model.RuleType;
import com.midator.platform.services.telephony.persistence.GroupConfigDao;
import com.midator.platform.services.telephony.persistence.ProviderDescriptorDao;
import com.midator.platform.services.telephony.persistence.RuleDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.web.context.WebApplicationContext;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

/**
 * The directory resource (/axl_query) through HTTP behind the licence gate, by an administrator of
 * the front desk: devices and lines the call manager answers over AXL, and the local directory
 * the program loaded from it.
 */
public class DirectoryResourcesTest {

	private WebApplicationContext context;

	private String refusedToken;

	private Long providerId;

	private Operator admin;

	/**
	 * Events are added from the bus; the list is synchronized for those adds.
	 */
	private final List<Object> posted = Collections.synchronizedList(new ArrayList<Object>());

	/**
	 * The Object parameter makes Guava deliver every event posted on the bus here.
	 */
	@Subscribe
	public void posted(Object event) {
		posted.add(event);
	}

	@Before
	public void administratorLoggedIn() throws Exception {
		context = WebApp.context();
		refusedToken = WebApp.openTheGate();
		providerId = Telephony.providerId();
		// Loads the local directory before any search; 1005 and SEP001122334404 are the number and
		// device queried in devicesAndLinesComeFromTheCallManager.
		Telephony.directoryLoaded("1005", "SEP001122334404", providerId);
		admin = Operator.login("admin@directory.example.org", "op-anna", "tok-anna-7c1e", "SEP001122334401", Role.ROLE_ADMIN, Role.ROLE_USER);
		context.getBean(EventBus.class).register(this);
	}

	@After
	public void closeTheGate() {
		context.getBean(EventBus.class).unregister(this);
		WebApp.closeTheGate(refusedToken);
	}

	@Test
	public void devicesAndLinesComeFromTheCallManager() {
		// Device SEP001122334403 has two lines, 1003 and 1004, in that order.
		JSONArray lobby = list(admin.call(200, "GET", "/axl_query/" + providerId + "/query/device_line?deviceName=SEP001122334403", null));
		assertEquals(Arrays.asList("1003", "1004"), values(lobby, "nDnorpattern"));
		JSONObject login = (JSONObject) list(admin.call(200, "GET", "/axl_query/" + providerId + "/query/device_line?deviceName=SEP001122334405", null)).get(0);
		assertEquals(Arrays.asList(true, "1006"), Arrays.asList(login.get("extensionMobility"), login.get("nDnorpattern")));
		assertEquals(Arrays.asList("SEP001122334404"), values(list(admin.call(200, "GET", "/axl_query/query/device?telephoneNumber=1005", null)), "dName"));
		assertEquals(Arrays.asList("911"), values(list(admin.call(200, "GET", "/axl_query/query/emergency", null)), "nDnorpattern"));
		// A device name containing a quote is answered 400.
		assertEquals(400, admin.call("GET", "/axl_query/" + providerId + "/query/device_line?deviceName=SEP'1", null).status);
	}

	@Test
	public void departmentsOrDevicePoolsOfTheOperatorsGroup() {
		String departments = "/axl_query/" + providerId + "/local/departments";
		// With the group's device pool filter off, departments are listed by name.
		assertEquals(Arrays.asList("Facilities", "Front Desk", "Lobby", "Security"), values(list(admin.call(200, "GET", departments, null)), "name"));
		JSONObject group = (JSONObject) admin.call(200, "GET", "/axl_query/local/devicepool", null);
		assertEquals(Arrays.asList("grp-frontdesk", false), Arrays.asList(group.get("id"), group.get("devicepoolfilter")));

		GroupRepository groups = context.getBean(GroupRepository.class);
		Group frontDesk = groups.findOne("grp-frontdesk");
		// With the filter on, the same request lists device pools instead; finally turns it back
		// off, the state checked above.
		frontDesk.setDevicepoolfilter(true);
		groups.update(frontDesk);
		try {
			assertEquals(Arrays.asList("DP-Default", "DP-FrontDesk", "DP-Lobby"), values(list(admin.call(200, "GET", departments, null)), "name"));
		} finally {
			frontDesk.setDevicepoolfilter(false);
			groups.update(frontDesk);
		}
	}

	@Test
	public void directorySearchPagesAndAppliesTheDirectoryRules() {
		Rule rule = inTransaction(() -> {
			Rule r = new Rule();
			r.setName("Directory numbers from outside");
			r.setRuleType(RuleType.DIRECTORY);
			r.setGroupId("grp-frontdesk");
			// The rule matches numbers beginning with 100 and four digits long, removes no digits
			// and prefixes 8, so 1001 is shown as 81001, as checked below.
			r.setBeginsWithOrPattern("100");
			r.setNumberOfDigits("4");
			r.setNumbersInFrontToRemove(0);
			r.setAppliedPrefix("8");
			r.setIgnoredCharacters("");
			r.setRemoveNonDigits(false);
			r.setApplyAfterNonDigits(false);
			r.setProvider(context.getBean(ProviderDescriptorDao.class).findOne(providerId));
			context.getBean(RuleDao.class).create(r);
			return r;
		});
		try {
			// The sort parameter is URL-encoded JSON ordering by telephoneNumber ascending;
			// limit=2 makes pages of two rows.
			String search = "/axl_query/" + providerId + "/local/directory?queryNumber=100&limit=2&sort=%5B%7B%22property%22%3A%22telephoneNumber%22%2C%22direction%22%3A%22ASC%22%7D%5D";
			JSONObject first = (JSONObject) admin.call(200, "GET", search + "&start=0", null);
			assertEquals(Arrays.asList("1001", "1002"), values(list(first), "telephoneNumber"));
			assertEquals(Arrays.asList("81001", "81002"), values(list(first), "telephoneNumber_view"));
			// From offset 4 only 1006 is returned, the last match in number order.
			assertEquals(Arrays.asList("1006"), values(list(admin.call(200, "GET", search + "&start=4", null)), "telephoneNumber"));
			String freeBusyFirst = "%5B%7B%22property%22%3A%22freebusystatus%22%2C%22direction%22%3A%22ASC%22%7D%2C%7B%22property%22%3A%22telephoneNumber%22%2C%22direction%22%3A%22ASC%22%7D%5D";
			// Sorting by freebusystatus first and then number still puts 1001 and 1002 first.
			assertEquals(Arrays.asList("1001", "1002"), values(list(admin.call(200, "GET", "/axl_query/" + providerId + "/local/directory?queryNumber=100&limit=2&start=0&sort=" + freeBusyFirst, null)), "telephoneNumber"));
			assertEquals(Arrays.asList("Anna"), values(list(admin.call(200, "GET", "/axl_query/" + providerId + "/local/directory?query=Berg&limit=10", null)), "firstName"));
		} finally {
			inTransaction(() -> {
				// The rule is read again by id in a new transaction before it is deleted.
				context.getBean(RuleDao.class).delete(context.getBean(RuleDao.class).findOne(rule.getId()));
				return null;
			});
		}
	}

	@Test
	public void statusRequestRepostsTheStatusOfTheEntries() throws Exception {
		DirectoryEntry anna = entry("Anna");
		admin.call(200, "POST", "/axl_query/status", "{\"directoryEntriesIds\":[" + anna.getId() + "]}");
		// Polls until a status event for anna's entry with AVAILABLE has been collected.
		await("status posted again", () -> posted.stream().anyMatch(e -> e instanceof AxlDirectoryEntryStatusChangedEvent
				&& anna.getId().equals(((AxlDirectoryEntryStatusChangedEvent) e).getDirectoryEntryId())
				&& ((AxlDirectoryEntryStatusChangedEvent) e).getStatus() == Status.AVAILABLE));
	}

	@Test
	public void numberByNameIsSearchedInTheOperatorsGroup() {
		// The entry gets the id of grp-frontdesk's group config, so a search within the operator's
		// group can find it.
		Long group = inTransaction(() -> context.getBean(GroupConfigDao.class).getByExternalGroupId("grp-frontdesk").getId());
		DirectoryEntry gil = inTransaction(() -> {
			DirectoryEntry e = new DirectoryEntry();
			e.setFirstName("Gil");
			e.setLastName("Park");
			e.setTelephoneNumber("1777");
			e.setTelephoneNumber_view("1777");
			e.setType("CSV");
			e.setStatus(Status.UNAVAILABLE);
			e.setProviderId(providerId);
			e.setGroupId(group);
			context.getBean(DirectoryEntryDao.class).create(e);
			return e;
		});
		try {
			// The answer body is the plain number of the entry named Gil Park.
			assertEquals("1777", admin.call("GET", "/axl_query/number/" + providerId + "/Gil/Park", null).body);
		} finally {
			inTransaction(() -> {
				context.getBean(DirectoryEntryDao.class).delete(context.getBean(DirectoryEntryDao.class).findOne(gil.getId()));
				return null;
			});
		}
	}

	@Test
	public void deletingTheLocalDirectoryEmptiesItUntilItIsLoadedAgain() throws Exception {
		// An unknown provider id is answered 404.
		assertEquals(404, admin.call("DELETE", "/axl_query/999999/local", null).status);
		admin.call(204, "DELETE", "/axl_query/" + providerId + "/local", null);
		// After the delete no entry of this provider is left.
		assertEquals(0L, (long) inTransaction(() -> context.getBean(DirectoryEntryDao.class).findAll().stream()
				.filter(e -> providerId.equals(e.getProviderId())).count()));
		((Runnable) context.getBean("directoryEntriesFetchTask", providerId, null, null)).run();
		assertNotNull(entry("Anna"));
	}

	@SuppressWarnings("unchecked")
	private static List<Object> values(JSONArray rows, String field) {
		// Picks one field from each row; a row without it gives null.
		return (List<Object>) rows.stream().map(row -> ((JSONObject) row).get(field)).collect(Collectors.toList());
	}

	private DirectoryEntry entry(String firstName) {
		// The first AXL entry of this provider with that first name, or null.
		return inTransaction(() -> context.getBean(DirectoryEntryDao.class).findAll().stream()
				.filter(e -> firstName.equals(e.getFirstName()) && providerId.equals(e.getProviderId()) && "AXL".equals(e.getType()))
				.findFirst().orElse(null));
	}
}
