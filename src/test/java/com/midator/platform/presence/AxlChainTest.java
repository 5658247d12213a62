package com.midator.platform.presence;

import static com.midator.platform.Telephony.await;
import static com.midator.platform.Telephony.inTransaction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.midator.platform.Telephony;
import com.midator.platform.WebApp;
import com.midator.platform.clients.axl.AxlClient;
import com.midator.platform.mongo.model.Group;
import com.midator.platform.mongo.repository.GroupRepository;
import com.midator.platform.presence.service.DirectoryEntryChangePresenceEventHandler;
import com.midator.platform.presence.service.status.Status;
import com.midator.platform.presence.service.status.model.StatusEntry;
import com.midator.platform.presence.service.status.persistence.StatusDao;
import com.midator.platform.services.axl_query.AxlQueryService;
import com.midator.platform.services.axl_query.model.events.AxlDirectoryEntryStatusChangedEvent;
import com.midator.platform.services.axl_query.persistence.DeviceDao;
import com.midator.platform.services.axl_query.persistence.DirectoryEntryDao;
import com.midator.platform.services.telephony.model.Address;
import com.midator.platform.services.telephony.model.HuntsPilot;
import com.midator.platform.services.telephony.persistence.AddressDao;
import com.midator.stubs.callmanager.CallManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.telephony.callcontrol.CallControlCall;
import javax.ws.rs.WebApplicationException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.web.context.WebApplicationContext;

import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoProvider;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

/**
 * What follows a provider going in service: the call manager's devices and end users over AXL, the
 * presence of their lines, the 911 lines and the hunt pilot counters.
 */
public class AxlChainTest {

	private WebApplicationContext context;

	/**
	 * Id of the provider in service, fetched in setup and used to scope the DAO lookups and task
	 * beans.
	 */
	private Long providerId;

	private CiscoProvider provider;

	/**
	 * A synchronized list, because events are added from the application's threads while await
	 * reads the list on the test thread.
	 */
	private final List<Object> posted = Collections.synchronizedList(new ArrayList<Object>());

	/**
	 * Subscribes to Object, so every event the bus posts while this test is registered is
	 * gathered.
	 */
	@Subscribe
	public void posted(Object event) {
		posted.add(event);
	}

	@Before
	public void providerInService() throws Exception {
		context = WebApp.context();
		WebApp.callManagerWeb();
		providerId = Telephony.providerId();
		provider = Telephony.providerRegistry().get(providerId);
		// Status rows for 1001, 1002 and 1005 show that presence loading has reached those lines.
		// Until then status() returns null.
		await("directory and presence loaded", () -> status("1001", "SEP001122334401") != null && status("1002", "SEP001122334402") != null
				&& status("1005", "SEP001122334404") != null);
		// Events posted before this line, including those of the initial loading, are not
		// gathered.
		context.getBean(EventBus.class).register(this);
	}

	@After
	public void stopListening() {
		context.getBean(EventBus.class).unregister(this);
	}

	@Test
	public void devicesEndUsersAndLineStatusesComeFromTheCallManager() {
		// Counts fixed by the call manager data: seven devices for this provider and six directory
		// entries overall.
		assertEquals(7, (int) inTransaction(() -> context.getBean(DeviceDao.class).findAllByProvider(providerId).size()));
		assertEquals(6, (int) inTransaction(() -> context.getBean(DirectoryEntryDao.class).findAll().size()));
		assertEquals(Status.AVAILABLE, status("1001", "SEP001122334401").getStatus());
		assertEquals(Status.AVAILABLE, status("1003", "SEP001122334403").getStatus());
	}

	@Test
	public void aCallMakesItsLinesBusyUntilItEnds() throws Exception {
		CallControlCall call = (CallControlCall) provider.createCall();
		call.connect(provider.getTerminal("SEP001122334402"), provider.getAddress("1002"), "1003");
		try {
			await("caller busy", () -> status("1002", "SEP001122334402").getStatus() == Status.BUSY);
			// The event is matched by type and BUSY status only, not by line.
			await("status posted", () -> posted.stream().anyMatch(e -> e instanceof AxlDirectoryEntryStatusChangedEvent
					&& ((AxlDirectoryEntryStatusChangedEvent) e).getStatus() == Status.BUSY));
		} finally {
			call.drop();
		}
		// After the drop the caller only has to leave BUSY, not return to a particular status.
		await("caller idle again", () -> status("1002", "SEP001122334402").getStatus() != Status.BUSY);
	}

	@Test
	public void aLineOutOfServiceIsUnavailable() throws Exception {
		// Put back in service in finally, so later tests find the terminal in service.
		CallManager.peer().setInService("SEP001122334404", false);
		try {
			await("line unavailable", () -> status("1005", "SEP001122334404").getStatus() == Status.UNAVAILABLE);
		} finally {
			CallManager.peer().setInService("SEP001122334404", true);
		}
		await("line back", () -> status("1005", "SEP001122334404").getStatus() != Status.UNAVAILABLE);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void shutdownRemovesTheDirectoryObserversOfEveryLine() throws Exception {
		// Registry of presence handlers by key. Exactly two of them watch terminal
		// SEP001122334403, and both start as observers of their address.
		Hashtable<String, DirectoryEntryChangePresenceEventHandler> handlers =
				(Hashtable<String, DirectoryEntryChangePresenceEventHandler>) context.getBean("directoryEntryEventHandlerRegistry");
		List<DirectoryEntryChangePresenceEventHandler> sharedDevice = new ArrayList<>();
		handlers.forEach((key, handler) -> {
			if (handler.getCiscoTerminal().getName().equals("SEP001122334403")) {
				sharedDevice.add(handler);
			}
		});
		assertEquals(2, sharedDevice.size());
		assertTrue(sharedDevice.stream().allMatch(AxlChainTest::watching));

		((Runnable) context.getBean("axlDirectoryEntriesMonitorShutdownTask", providerId)).run();
		// After the shutdown task, neither handler observes its address or its terminal.
		assertFalse(sharedDevice.stream().anyMatch(AxlChainTest::watching));
		assertFalse(sharedDevice.stream().anyMatch(h -> Arrays.asList(h.getCiscoTerminal().getObservers()).contains(h)));

		// as a directory reload does
		((Runnable) context.getBean("presenceFetchTask", providerId)).run();
		// Only this provider's handlers are checked, and the await allows the fetch task to
		// re-register them over time.
		await("every line watched again", () -> handlers.values().stream().filter(h -> providerId.equals(h.getProviderId()))
				.allMatch(AxlChainTest::watching));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void emergencyLinesAreMonitored() throws Exception {
		// Addresses under monitoring, keyed by the address row's id.
		Hashtable<Long, CiscoAddress> addressRegistry = (Hashtable<Long, CiscoAddress>) context.getBean("addressRegistry");
		// Passes once a 911 row flagged as emergency has its id in the registry.
		await("911 monitored", () -> inTransaction(() -> context.getBean(AddressDao.class).findByName("911")).stream()
				.anyMatch(a -> a.isEmergency() && addressRegistry.containsKey(a.getId())));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void huntPilotCountersComeFromPerformanceMonitoring() throws Exception {
		// The group's queue server URL plus ":1100" is the key under which the hunt task stores
		// its counters.
		Group frontDesk = context.getBean(GroupRepository.class).findOne("grp-frontdesk");
		((Runnable) context.getBean("ciscoHuntTask", "grp-frontdesk")).run();

		List<HuntsPilot> counters = ((Hashtable<String, ArrayList<HuntsPilot>>) context.getBean("huntRegistry"))
				.get(frontDesk.getQueueServerURL() + ":1100");
		assertTrue(counters.stream().anyMatch(c -> "LineGroupMembersAvailable".equals(c.getCounterName()) && c.getValue() == 2L));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void anAxlRefusalTakesTheErrorPath() throws Exception {
		// One AXL client per provider id. This provider's client is swapped for one with a wrong
		// password and put back in finally, so later tests use the working client.
		Hashtable<Long, AxlClient> axlClientRegistry = (Hashtable<Long, AxlClient>) context.getBean("axlClientRegistry");
		AxlClient client = axlClientRegistry.get(providerId);
		axlClientRegistry.put(providerId, (AxlClient) context.getBean("axlClient",
				URI.create("https://127.0.0.1:8443/axl/"), "axladmin", "wrong", null));
		try {
			// A refusal must surface as a WebApplicationException with status 500. If the call
			// returns normally, the AssertionError fails the test.
			context.getBean(AxlQueryService.class).getVoiceMailNumbers(providerId);
			throw new AssertionError("a refused AXL request must fail");
		} catch (WebApplicationException e) {
			assertEquals(500, e.getResponse().getStatus());
		} finally {
			axlClientRegistry.put(providerId, client);
		}
	}

	/**
	 * Status row of type DirectoryEntry for a line on a device of this provider, or null when none
	 * has been written yet.
	 */
	private StatusEntry status(String line, String device) {
		return context.getBean(StatusDao.class).findByNumberAndDeviceNameAndProviderIdAndType(line, device, providerId, "DirectoryEntry");
	}

	/**
	 * True when the handler is among its address's observers.
	 */
	private static boolean watching(DirectoryEntryChangePresenceEventHandler handler) {
		return Arrays.asList(handler.getCiscoAddress().getObservers()).contains(handler);
	}
}
