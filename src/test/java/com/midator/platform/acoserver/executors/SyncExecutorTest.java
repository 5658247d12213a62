package com.midator.platform.acoserver.executors;

import static com.midator.platform.Telephony.await;
import static com.midator.platform.Telephony.inTransaction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.midator.platform.Telephony;
import com.midator.platform.WebApp;
import com.midator.platform.services.axl_query.model.Device;
import com.midator.platform.services.axl_query.model.DirectoryEntry;
import com.midator.platform.services.axl_query.persistence.DeviceDao;
import com.midator.platform.services.axl_query.persistence.DirectoryEntryDao;
import com.midator.platform.services.telephony.persistence.ProviderConfigDao;
import com.midator.stubs.axl.CallManagerWebStandIn;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.telephony.Provider;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.web.context.WebApplicationContext;

import com.cisco.jtapi.extensions.CiscoProvider;

/**
 * The syncs the management server asks for: the call manager's changes since the last sync
 * (listChange), a group's provider built again from its configuration, and the sync status.
 */
public class SyncExecutorTest {

	/**
	 * PORTER_PHONE and SHARED_PHONE are device pkids looked up by device() and sharedDevice(). GIL
	 * and EVA are end-user pkids that the change bodies and lookups use.
	 */
	private static final String GIL = "33333333-0000-0000-0000-000000000007", PORTER_PHONE = "11111111-0000-0000-0000-000000000407",
			SHARED_PHONE = "11111111-0000-0000-0000-000000000405", EVA = "33333333-0000-0000-0000-000000000005";

	private WebApplicationContext context;

	private SyncExecutor syncExecutor;

	/**
	 * Token returned by WebApp.openTheGate and given back to closeTheGate in teardown.
	 */
	private String refusedToken;

	/** The provider a sync by configuration started, shut down after the test. */
	private Long synced;

	@Before
	public void providerInService() throws Exception {
		context = WebApp.context();
		refusedToken = WebApp.openTheGate();
		// the provider's AXL client answers one call at a time: the start's loading ends first
		Telephony.directoryLoaded("1005", "SEP001122334404", Telephony.providerId());
		// The bean is fetched only after the directory step above has completed for the provider
		// started with the application.
		syncExecutor = context.getBean(SyncExecutor.class);
	}

	/**
	 * Only the group sync test sets synced, so for the other tests teardown just closes the gate.
	 */
	@After
	public void initialProviderAgain() throws Exception {
		WebApp.closeTheGate(refusedToken);
		// synced is non-null only when the provider from setup was replaced by a rebuilt one,
		// which then has to be left.
		if (synced != null) {
			Telephony.leave(synced);
			Telephony.providerId();
		}
	}

	/**
	 * Four rounds on the same phone and end user: add, update, CTI control withdrawn, remove. Each
	 * round must end COMPLETED.
	 */
	@Test
	public void listChangeRoundsAddChangeAndRemoveAPhoneAndItsUser() throws Exception {
		CallManagerWebStandIn callManager = WebApp.callManagerWeb();
		// The second argument is the change action: 'a' adds, 'u' below updates and 'r' removes,
		// as the assertions after each round show.
		callManager.change("User", "a", endUser("Park"));
		callManager.change("Phone", "a", phone("1007"));
		assertEquals("COMPLETED", syncRound());
		// The stored line is the dn given to phone(), so phone("1007") yields 1007.
		assertEquals("1007", device().getLine());
		assertEquals("Park", user().getLastName());

		// Changing the title along with the last name checks that a second column of the entry is
		// updated too.
		callManager.change("User", "u", endUser("Parker").replace("Porter", "Head porter"));
		callManager.change("Phone", "u", phone("1008"));
		assertEquals("COMPLETED", syncRound());
		assertEquals("1008", device().getLine());
		assertEquals(Arrays.asList("Parker", "Head porter"), Arrays.asList(user().getLastName(), user().getTitle()));

		// a phone that no longer allows CTI control has no lines to monitor
		callManager.change("Phone", "u", phone("1008").replace("{\"name\"", "{\"allowCtiControl\":false,\"name\""));
		assertEquals("COMPLETED", syncRound());
		// The device row is gone even though the phone still exists on the call manager side.
		assertNull(device());

		// Removal bodies carry only the pkid of the row to drop.
		callManager.change("Phone", "r", "{\"pkid\":\"" + PORTER_PHONE + "\"}");
		callManager.change("User", "r", "{\"pkid\":\"" + GIL + "\"}");
		assertEquals("COMPLETED", syncRound());
		assertNull(device());
		assertNull(user());
	}

	/**
	 * A phone with an extension-mobility login is stored with the login's line and the pkid of the
	 * login's user.
	 */
	@Test
	public void listChangeOfAPhoneWithAnExtensionMobilityLoginTakesTheProfilesLine() throws Exception {
		CallManagerWebStandIn callManager = WebApp.callManagerWeb();
		callManager.change("Phone", "u", sharedPhone("1009"));
		try {
			assertEquals("COMPLETED", syncRound());
			assertEquals(Arrays.asList("1009", EVA), Arrays.asList(sharedDevice().getLine(), sharedDevice().getePkid()));
		} finally {
			callManager.change("Phone", "u", sharedPhone("1006"));
			syncRound();
		}
		assertEquals("1006", sharedDevice().getLine());
	}

	@Test
	public void syncByGroupBuildsItsConfigurationsProviderAgain() throws Exception {
		// The id of the provider running before the sync. Any other id in the registry marks the
		// rebuilt one.
		Long old = Telephony.providerId();
		ProviderConfigDao providerConfigDao = context.getBean(ProviderConfigDao.class);
		syncExecutor.syncByGroupId("grp-frontdesk");
		Hashtable<Long, CiscoProvider> providers = Telephony.providerRegistry();
		// The await blocks until the registry holds an id different from old.
		await("provider built again", () -> providers.keySet().stream().anyMatch(id -> !id.equals(old)));
		// The configuration with external provider id cfg-1 now carries the new provider's id. It
		// is stored in the field before the assertions, so teardown leaves that provider even if
		// one of them fails.
		synced = inTransaction(() -> providerConfigDao.findByExternalProviderId("cfg-1")).get(0).getId();

		assertNotEquals(old, synced);
		// The old configuration row is deleted and its provider is removed from the registry.
		assertNull(inTransaction(() -> providerConfigDao.findOne(old)));
		assertFalse(Telephony.providerRegistry().containsKey(old));
		assertEquals(Provider.IN_SERVICE, Telephony.providerRegistry().get(synced).getState());
		// Same step as in setup, now for the rebuilt provider, before the group's sync status is
		// polled.
		Telephony.directoryLoaded("1005", "SEP001122334404", synced);
		await("sync status", () -> "COMPLETED".equals(syncExecutor.getStatus("grp-frontdesk")));
	}

	/** Asks for the call manager's changes and waits for the status the management server gets. */
	private String syncRound() throws InterruptedException {
		// Statuses recorded so far. Only those appended after this index belong to this round.
		int before = WebApp.acoServer().getSyncStatuses().size();
		syncExecutor.syncByCucmForGroupId("grp-frontdesk");
		// The round is over once any new status differs from PROCESSING_CUCM_DATA_MODIFIED. With
		// PROCESSING_CUCM_DATA_MODIFIED followed by COMPLETED, the last one, COMPLETED, is
		// returned.
		await("sync status", () -> statusesSince(before).stream().anyMatch(s -> !"PROCESSING_CUCM_DATA_MODIFIED".equals(s.get("status"))));
		List<JSONObject> statuses = statusesSince(before);
		// The first new status must carry the group id and the platform's token as its
		// authorization.
		assertEquals(Arrays.asList("grp-frontdesk", "platform-token-of-the-test"), Arrays.asList(statuses.get(0).get("groupId"), statuses.get(0).get("authorization")));
		return (String) statuses.get(statuses.size() - 1).get("status");
	}

	private static List<JSONObject> statusesSince(int before) {
		List<JSONObject> statuses = WebApp.acoServer().getSyncStatuses();
		return statuses.subList(before, statuses.size());
	}

	/**
	 * The telephone number stays 1007 whatever line phone() is given.
	 */
	private static String endUser(String lastName) {
		return "{\"pkid\":\"" + GIL + "\",\"userid\":\"gil.park\",\"firstname\":\"Gil\",\"lastname\":\"" + lastName + "\","
				+ "\"telephonenumber\":\"1007\",\"department\":\"Front Desk\",\"title\":\"Porter\",\"mailid\":\"gil.park@example.org\"}";
	}

	/**
	 * The owner field ties the phone to the end user of endUser through its userid.
	 */
	private static String phone(String line) {
		return "{\"name\":\"SEP001122334407\",\"pkid\":\"" + PORTER_PHONE + "\",\"description\":\"Porter phone\",\"model\":36216,\"product\":36216,"
				+ "\"protocol\":11,\"devicePool\":\"DP-FrontDesk\",\"owner\":\"gil.park\",\"lines\":[{\"dn\":\"" + line + "\",\"partition\":\"Internal\"}]}";
	}

	/**
	 * The login object makes the phone an extension-mobility login, and its single line carries a
	 * pkid of its own.
	 */
	private static String sharedPhone(String line) {
		return "{\"name\":\"SEP001122334405\",\"pkid\":\"" + SHARED_PHONE + "\",\"description\":\"Shared desk phone\",\"model\":36216,\"product\":36216,"
				+ "\"protocol\":11,\"devicePool\":\"DP-Lobby\",\"login\":{\"profile\":\"UDP-eva.lund\",\"profilePkid\":\"55555555-0000-0000-0000-000000000001\",\"user\":\"eva.lund\"},"
				+ "\"lines\":[{\"dn\":\"" + line + "\",\"partition\":\"Internal\",\"pkid\":\"22222222-0000-0000-0000-000000001006\"}]}";
	}

	private Device sharedDevice() {
		return inTransaction(() -> context.getBean(DeviceDao.class).findOneByDevicePkid(SHARED_PHONE));
	}

	/**
	 * Returns null once the row is gone, which the assertNull checks rely on.
	 */
	private Device device() {
		return inTransaction(() -> context.getBean(DeviceDao.class).findOneByDevicePkid(PORTER_PHONE));
	}

	private DirectoryEntry user() {
		return inTransaction(() -> context.getBean(DirectoryEntryDao.class).findOneByEpkid(GIL));
	}
}
