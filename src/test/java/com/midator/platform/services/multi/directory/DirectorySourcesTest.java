/*
 * loadTheSources builds the whole fixture once: five DirectorySource documents, an HL7 facility
 * and patient in Mongo, a staff table in its own database, and the shared group pointed at all of
 * them, then runs the multi-directory loader task synchronously. The tests afterwards only read
 * that state: the stored DirectoryEntry rows per source, direct reads through
 * DirectoryEntriesProxy, the /directorysource resources through a logged-in operator, and events
 * collected by a subscriber on the EventBus. Static fields carry the context, the group as it was
 * and its numeric id from setup to unloadTheSources. unloadTheSources writes the group back and
 * deletes the entries, room rows and database that setup and the load created.
 */
package com.midator.platform.services.multi.directory;

import static com.midator.platform.Telephony.await;
import static com.midator.platform.Telephony.inTransaction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.midator.platform.Telephony;
import com.midator.platform.WebApp;
import com.midator.platform.acoserver.proxy.directoryEntry.DirectoryEntriesProxy;
import com.midator.platform.mongo.model.DirectorySource;
import com.midator.platform.mongo.model.Group;
import com.midator.platform.mongo.repository.DirectorySourceRepository;
import com.midator.platform.mongo.repository.GroupRepository;
import com.midator.platform.services.axl_query.model.DirectoryEntry;
import com.midator.platform.services.axl_query.persistence.DirectoryEntryDao;
import com.midator.platform.services.common.util.EncryptUtil;
import com.midator.platform.services.multi.directory.model.events.DirectoryEntryDataChangedEvent;
import com.midator.platform.services.multi.directory.model.events.DirectoryEntryStatusChangedEvent;
import com.midator.platform.services.security.model.Role;
import com.midator.platform.services.telephony.Operator;
import com.midator.platform.services.telephony.model.GroupConfig;
import com.midator.platform.services.telephony.model.ProviderConfig;
import com.midator.platform.services.telephony.persistence.GroupConfigDao;
import com.midator.platform.services.telephony.persistence.ProviderConfigDao;
import com.midator.platform.socket.AcoSocketServerTest;
import com.midator.stubs.ldap.LdapStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.bson.Document;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.web.context.WebApplicationContext;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

/**
 * A group's secondary directory sources (the management server's CSV, the LDAP directory, a MySQL
 * table, the call manager's user list and an HL7 facility) loaded as the provider's start loads
 * them, then read through /directorysource behind the licence gate, and the HL7 feed.
 */
public class DirectorySourcesTest {

	/**
	 * External id of the group the sources are attached to; it is also resolved to a GroupConfig
	 * to get the numeric id.
	 */
	private static final String GROUP = "grp-frontdesk";

	private static WebApplicationContext context;

	/**
	 * Token from WebApp.openTheGate, handed back to closeTheGate in unloadTheSources.
	 */
	private static String refusedToken;

	/**
	 * The group as read before setup changed its sources, written back in unloadTheSources.
	 */
	private static Group before;

	/**
	 * Numeric id of the group's GroupConfig; stored directory entries and room entries are
	 * filtered and deleted by it.
	 */
	private static Long groupId;

	/**
	 * Operator logged in after the load, through which the tests call the /directorysource
	 * resources.
	 */
	private static Operator operator;

	/**
	 * Events seen on the EventBus after setup; a synchronized list so the subscriber's adds and
	 * the tests' reads do not race.
	 */
	private static final List<Object> posted = Collections.synchronizedList(new ArrayList<Object>());

	@BeforeClass
	public static void loadTheSources() throws Exception {
		context = WebApp.context();
		refusedToken = WebApp.openTheGate();
		// Number 1001 with its device goes into the provider's directory before the load;
		// eachSourceOfTheGroupLoadsItsEntries later expects the CSV entry with that number to
		// carry an end user's pkid.
		Long providerId = Telephony.providerId();
		Telephony.directoryLoaded("1001", "SEP001122334401", providerId);

		// Source passwords are stored encrypted with the application's encryption.key, the key
		// EncryptionProxy decrypts with.
		String key = context.getEnvironment().getProperty("encryption.key");
		DirectorySourceRepository sources = context.getBean(DirectorySourceRepository.class);
		// source() sets id, name and type; each lambda adds only the settings of its own type.
		sources.save(source("ds-csv", "CSV", s -> s.setRemoteCSVPath("frontdesk-directory.csv")));
		sources.save(source("ds-ldap", "LDAP", s -> {
			// Host and port come from the ldap.url property, so the source points at the LDAP
			// server the test context is configured with.
			URI ldap = URI.create(context.getEnvironment().getProperty("ldap.url"));
			s.setLdapserver(ldap.getHost());
			s.setLdapport(Integer.toString(ldap.getPort()));
			s.setLdapbasedn(LdapStandIn.BASE_DN);
			s.setUsername("uid=lena.ortiz,ou=people," + LdapStandIn.BASE_DN);
			s.setPassword(EncryptUtil.Encrypt("lena-ldap-1", key));
			s.setSearchFilter("(&(objectClass=inetOrgPerson))");
			// Each pair maps an entry field on the left to an LDAP attribute on the right.
			s.setFieldMapping("firstname=givenName,lastname=sn,telephonenumber=telephoneNumber,mailid=mail,"
					+ "department=departmentNumber,title=title,mobile=mobile,homephone=homePhone");
		}));
		sources.save(source("ds-mysql", "MYSQL", s -> {
			// Server, port and database as key=value pairs; the database is the one staffTable
			// creates.
			s.setConnectionString("server=127.0.0.1;port=3306;database=fp_directory_source");
			s.setUsername("root");
			s.setPassword(EncryptUtil.Encrypt("", key));
			// For a SQL source the search filter holds the query itself, and the mapping names the
			// staff table's columns.
			s.setSearchFilter("SELECT * FROM staff");
			s.setFieldMapping("firstname=first,lastname=last,telephonenumber=phone,mailid=mail,"
					+ "department=dept,title=title,mobile=mobile,homephone=home");
		}));
		// This source reads the call manager's web server, whose certificate trustTheCallManager
		// makes trusted just before the load.
		sources.save(source("ds-uds", "UDS", s -> s.setuDSUrl(WebApp.callManagerWeb().getUrl() + "/cucm-uds/users?last=")));
		// The HL7 source needs no settings of its own; the group lists its facilities instead.
		sources.save(source("ds-hl7", "HL7", s -> { }));
		MongoTemplate mongo = context.getBean(MongoTemplate.class);
		// One facility with two beds in room 101; their phone numbers 3101 and 3102 become the HL7
		// entries, and its code NORTH is what the patient and the feed line refer to.
		mongo.save(Document.parse("{_id: 'fac-north', name: 'NORTH', hospital: 'North Hospital', rooms: ["
				+ "{roomNumber: '101', bed: 'A', phoneNumber: '3101', hospital: 'North Hospital'},"
				+ "{roomNumber: '101', bed: 'B', phoneNumber: '3102', hospital: 'North Hospital'}]}"), "HL7Facility");
		// The patient lies in room 101 bed A, so the feed test expects the names on the entry for
		// 3101.
		mongo.save(Document.parse("{_id: 'pat-1', facilityCode: 'NORTH', externalId: 'MRN-77', roomNumber: '101', bed: 'A',"
				+ " firstName: 'Rosa', middleName: 'J', lastName: 'Stone'}"), "HL7Patient");
		staffTable();

		GroupRepository groups = context.getBean(GroupRepository.class);
		// Read twice so that the copy kept for restoring is not the object changed below.
		before = groups.findOne(GROUP);
		Group group = groups.findOne(GROUP);
		// The four listed sources load under their own ids; the HL7 source loads once per
		// facility, under the id ds-hl7_fac-north as the assertions show.
		group.setListDirectorySourceId(Arrays.asList("ds-csv", "ds-ldap", "ds-mysql", "ds-uds"));
		group.sethL7DirectorySourceId("ds-hl7");
		group.sethL7Facilities(Arrays.asList("fac-north"));
		groups.update(group);

		// inTransaction runs each DAO read inside a transaction and returns its result to the
		// outer variable.
		ProviderConfig provider = inTransaction(() -> context.getBean(ProviderConfigDao.class).findOne(providerId));
		GroupConfig groupConfig = inTransaction(() -> context.getBean(GroupConfigDao.class).getByExternalGroupId(GROUP));
		groupId = groupConfig.getId();
		// the call manager's certificate is trusted for its user list, as a deployment does
		trustTheCallManager();
		// The trust store properties are cleared even when the load throws, so later code in the
		// same JVM does not keep this store.
		try {
			// as DirectoryEntriesFetchTask does for each group once the call manager's directory is in
			((Runnable) context.getBean("multiDirectoryEntriesLoaderTask", provider, groupConfig, true, true)).run();
		} finally {
			System.clearProperty("javax.net.ssl.trustStore");
			System.clearProperty("javax.net.ssl.trustStorePassword");
			System.clearProperty("javax.net.ssl.trustStoreType");
		}
		// Logs in a ROLE_USER operator on the device registered with number 1001 above.
		operator = Operator.login("ida.reyes@example.org", "op-ida", "tok-ida", "SEP001122334401", Role.ROLE_USER);
		// Registered only after the load, so events posted while loading are not in the list.
		context.getBean(EventBus.class).register(new Object() {
			@Subscribe
			public void posted(Object event) {
				posted.add(event);
			}
		});
	}

	@AfterClass
	public static void unloadTheSources() throws Exception {
		context.getBean(GroupRepository.class).update(before);
		// inTransaction expects a result, so the delete returns null.
		inTransaction(() -> {
			context.getBean(DirectoryEntryDao.class).deleteAllByGroupId(groupId);
			return null;
		});
		// RoomEntry rows of the group are deleted by plain SQL on the application's DataSource, in
		// the same connection that drops the staff database.
		try (Connection connection = context.getBean(DataSource.class).getConnection();
				PreparedStatement rooms = connection.prepareStatement("DELETE FROM RoomEntry WHERE groupId = ?")) {
			rooms.setLong(1, groupId);
			rooms.executeUpdate();
			connection.createStatement().execute("DROP DATABASE IF EXISTS fp_directory_source");
		}
		WebApp.closeTheGate(refusedToken);
	}

	@Test
	public void eachSourceOfTheGroupLoadsItsEntries() {
		// Reads every stored entry, keeps this group's and groups them by source id.
		List<DirectoryEntry> entries = inTransaction(() -> new ArrayList<>(context.getBean(DirectoryEntryDao.class).findAll()));
		Map<String, List<DirectoryEntry>> bySource = entries.stream().filter(e -> groupId.equals(e.getGroupId()))
				.collect(Collectors.groupingBy(DirectoryEntry::getExternalDirectorySourceId));
		// CSV and UDS are checked by count, the others by their sorted numbers from numbers().
		assertEquals(5, bySource.get("ds-csv").size());
		assertEquals(Arrays.asList("2001", "2002"), numbers(bySource.get("ds-ldap")));
		assertEquals(Arrays.asList("2101", "2102"), numbers(bySource.get("ds-mysql")));
		assertEquals(6, bySource.get("ds-uds").size());
		// HL7 entries are stored under the source id and facility id joined by an underscore, one
		// per bed.
		assertEquals(Arrays.asList("3101", "3102"), numbers(bySource.get("ds-hl7_fac-north")));
		assertTrue(bySource.get("ds-uds").stream().allMatch(e -> "UDS".equals(e.getType())));
		// a number of the call manager's directory gets its end user
		assertEquals("33333333-0000-0000-0000-000000000001", bySource.get("ds-csv").stream()
				.filter(e -> "1001".equals(e.getTelephoneNumber())).findFirst().get().getePkid());
		// The loader task leaves COMPLETED as the group's sync status.
		assertEquals("COMPLETED", context.getBean(GroupRepository.class).findOne(GROUP).getSyncStatus());
	}

	@Test
	public void aPlainLdapFilterAndAPartialFieldMappingStillReadTheirSources() throws Exception {
		DirectoryEntriesProxy proxy = context.getBean(DirectoryEntriesProxy.class);
		DirectorySourceRepository sources = context.getBean(DirectorySourceRepository.class);
		// The changed sources are handed to the proxy directly and never saved, so the stored
		// sources stay as setup made them.
		DirectorySource ldap = sources.findOne("ds-ldap");
		// A filter without the & wrapper and a mapping of only three fields must still give the
		// same two numbers.
		ldap.setSearchFilter("(objectClass=inetOrgPerson)");
		ldap.setFieldMapping("firstname=givenName,lastname=sn,telephonenumber=telephoneNumber");
		assertEquals(Arrays.asList("2001", "2002"), numbers(new ArrayList<>(proxy.getDirectoryEntriesFromLdap(ldap, Telephony.providerId()))));
		DirectorySource mysql = sources.findOne("ds-mysql");
		mysql.setFieldMapping("firstname=first,lastname=last,telephonenumber=phone");
		assertEquals(Arrays.asList("2101", "2102"), numbers(new ArrayList<>(proxy.getDirectoryEntriesFromSql(mysql, Telephony.providerId(), "MYSQL"))));
	}

	@Test
	public void theResourceListsSearchesAndCountsTheSources() {
		// Directory settings are switched on only around the types and departments calls and
		// switched off in finally, so the searches below run with them off.
		WebApp.acoServer().setDirectorySettings(true, true);
		try {
			JSONArray types = Operator.list(operator.call(200, "GET", "/directorysource/types", null));
			// Types lists each source of the group, with the HL7 source split per facility;
			// sorting makes the answer's order irrelevant.
			assertEquals(Arrays.asList("ds-csv", "ds-hl7_fac-north", "ds-ldap", "ds-mysql", "ds-uds"),
					types.stream().map(t -> (String) ((JSONObject) t).get("id")).sorted().collect(Collectors.toList()));
			// Departments of the MYSQL source come from the staff table's dept column.
			Object departments = operator.call(200, "GET", "/directorysource/departments/MYSQL/ds-mysql", null);
			assertTrue(departments.toString(), departments.toString().contains("Radiology"));
			// AXL with source id null asks for the call manager's own rows.
			Object axlDepartments = operator.call(200, "GET", "/directorysource/departments/AXL/null", null);
			assertTrue(axlDepartments.toString(), axlDepartments.toString().contains("Front Desk"));
		} finally {
			WebApp.acoServer().setDirectorySettings(false, false);
		}

		JSONObject found = (JSONObject) operator.call(200, "GET", "/directorysource/search/CSV/ds-csv?query=Berg&start=0&limit=10", null);
		// total is compared with a Long because json-simple parses JSON integers as Long.
		assertEquals(1L, found.get("total"));
		assertEquals("Anna", ((JSONObject) Operator.list(found).get(0)).get("firstName"));
		// the call manager's own rows: group 0 of the provider, no source id (stored as "null")
		JSONObject axl = (JSONObject) operator.call(200, "GET", "/directorysource/search/AXL/null?query=Berg&start=0&limit=10", null);
		assertEquals(1L, axl.get("total"));

		// entry pages the stored entries of one source; total counts all of them, here two within
		// a limit of 10.
		JSONObject ldap = (JSONObject) operator.call(200, "GET", "/directorysource/entry/LDAP/ds-ldap?start=0&limit=10", null);
		assertEquals(2L, ldap.get("total"));

		// For HL7 the source id is the source_facility id, and each room entry carries its bed and
		// the patient lying in it.
		JSONObject rooms = (JSONObject) operator.call(200, "GET", "/directorysource/entry/HL7/ds-hl7_fac-north?start=0&limit=10", null);
		assertEquals(2L, rooms.get("total"));
		JSONObject bedA = (JSONObject) Operator.list(rooms).stream().filter(r -> "A".equals(((JSONObject) r).get("bed"))).findFirst().get();
		assertEquals("Stone", bedA.get("lastName"));
	}

	@Test
	public void theStatusOfAnEntryIsPostedForItsLine() throws Exception {
		// Id of the CSV entry for number 1001, found among all stored entries.
		Long entry = inTransaction(() -> context.getBean(DirectoryEntryDao.class).findAll()).stream()
				.filter(e -> "ds-csv".equals(e.getExternalDirectorySourceId()) && "1001".equals(e.getTelephoneNumber()))
				.findFirst().get().getId();
		// The body lists entry ids; the DirectoryEntryStatusChangedEvent is posted separately, so
		// await waits until posted holds one for this entry.
		operator.call(200, "POST", "/directorysource/status/ds-csv", "{\"directoryEntriesIds\": [" + entry + "]}");
		await("status posted", () -> posted.stream().anyMatch(e -> e instanceof DirectoryEntryStatusChangedEvent
				&& entry.equals(((DirectoryEntryStatusChangedEvent) e).getEntryId())));
	}

	@Test
	public void aFeedLinePostsThePatientsNamesForTheRoom() throws Exception {
		// Bed A's phone is 3101 in the facility fixture.
		Long bedA = inTransaction(() -> context.getBean(DirectoryEntryDao.class).findAll()).stream()
				.filter(e -> "3101".equals(e.getTelephoneNumber())).findFirst().get().getId();
		// The feed line names the facility code and the patient's external id, which the fixtures
		// link to room 101 bed A.
		AcoSocketServerTest.send("feedReceived:NORTH:MRN-77");
		await("names posted", () -> posted.stream().anyMatch(e -> e instanceof DirectoryEntryDataChangedEvent
				&& bedA.equals(((DirectoryEntryDataChangedEvent) e).getEntryId())));
		DirectoryEntryDataChangedEvent event = (DirectoryEntryDataChangedEvent) posted.stream().filter(e -> e instanceof DirectoryEntryDataChangedEvent
				&& bedA.equals(((DirectoryEntryDataChangedEvent) e).getEntryId())).findFirst().get();
		// The event is checked in the JSON form Jackson gives it, including the source_facility id
		// as its container.
		String json = new ObjectMapper().writeValueAsString(event);
		assertTrue(json, json.contains("\"firstName\":\"Rosa\"") && json.contains("\"lastName\":\"Stone\"")
				&& json.contains("\"containerEntryId\":\"ds-hl7_fac-north\""));
	}

	private static DirectorySource source(String id, String type, java.util.function.Consumer<DirectorySource> settings) {
		// Builds an unsaved DirectorySource whose name equals its id; settings fills the type's
		// own fields before it is returned for saving.
		DirectorySource source = new DirectorySource();
		source.setId(id);
		source.setName(id);
		source.setDirectorySourceType(type);
		settings.accept(source);
		return source;
	}

	/** The MYSQL source's table, in a database of its own on this machine's MariaDB. */
	private static void staffTable() throws Exception {
		// The database is created if needed and the table recreated, so every run starts from the
		// same two rows.
		try (Connection connection = context.getBean(DataSource.class).getConnection(); Statement statement = connection.createStatement()) {
			statement.execute("CREATE DATABASE IF NOT EXISTS fp_directory_source");
			statement.execute("DROP TABLE IF EXISTS fp_directory_source.staff");
			statement.execute("CREATE TABLE fp_directory_source.staff (first VARCHAR(40), last VARCHAR(40), phone VARCHAR(20),"
					+ " mail VARCHAR(60), dept VARCHAR(40), title VARCHAR(40), mobile VARCHAR(20), home VARCHAR(20))");
			try (PreparedStatement insert = connection.prepareStatement("INSERT INTO fp_directory_source.staff VALUES (?, ?, ?, ?, ?, ?, ?, ?)")) {
				// Two staff rows with numbers 2101 and 2102, in Radiology and Pharmacy.
				for (String[] row : new String[][] {{"Omar", "Haddad", "2101", "omar.haddad@example.org", "Radiology", "Radiologist", "", ""},
						{"Pia", "Sand", "2102", "pia.sand@example.org", "Pharmacy", "Pharmacist", "", ""}}) {
					// Parameters are set by position, 1-based as JDBC requires, in the table's
					// column order.
					for (int i = 0; i < row.length; i++) {
						insert.setString(i + 1, row[i]);
					}
					insert.executeUpdate();
				}
			}
		}
	}

	/** Makes the call manager stand-in's certificate the JVM's trust store. */
	private static void trustTheCallManager() throws Exception {
		// load(null, null) initialises an empty PKCS12 store in memory, with no file behind it.
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		store.setCertificateEntry("callmanager", WebApp.callManagerWeb().getCertificate());
		// Written to a temporary file because the javax.net.ssl properties take a path; the file
		// is deleted when the JVM exits.
		File file = File.createTempFile("callmanager", ".p12");
		file.deleteOnExit();
		try (OutputStream out = new FileOutputStream(file)) {
			store.store(out, "trust-it".toCharArray());
		}
		// These properties replace the JVM's default trust store until loadTheSources clears them
		// after the load.
		System.setProperty("javax.net.ssl.trustStore", file.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "trust-it");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
	}

	private static List<String> numbers(List<DirectoryEntry> entries) {
		// Sorted telephone numbers, so the assertions do not depend on the order the entries were
		// loaded in.
		return entries.stream().map(DirectoryEntry::getTelephoneNumber).sorted().collect(Collectors.toList());
	}
}
