/*
 * Exercises JTAPI monitoring below the REST layer. It monitors terminals and lines for fixed user
 * ids through Telephony.monitor and drives calls with the provider's JTAPI API. It then awaits the
 * effects in the application's registries, in the ConnectionDao and StatusDao tables and in events
 * on the Guava EventBus. For each test this instance subscribes to every object posted on the bus,
 * and postedAny searches that list. Monitoring is shut down through the shutdown-task beans, each
 * built with the terminal or address it releases.
 */
package com.midator.platform.services.telephony.jtapi;

import static com.midator.platform.Telephony.await;
import static com.midator.platform.Telephony.inTransaction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.midator.platform.Telephony;
import com.midator.platform.WebApp;
import com.midator.platform.presence.service.status.Status;
import com.midator.platform.presence.service.status.persistence.StatusDao;
import com.midator.platform.services.telephony.jtapi.tasks.CiscoAddressShutdownTask;
import com.midator.platform.services.telephony.jtapi.tasks.CiscoTerminalShutdownTask;
import com.midator.platform.services.telephony.model.Address;
import com.midator.platform.services.telephony.model.ConnectionInfo;
import com.midator.platform.services.telephony.model.ParkedCall;
import com.midator.platform.services.telephony.model.Terminal;
import com.midator.platform.services.telephony.model.events.TerminalDndStatusChanged;
import com.midator.platform.services.telephony.model.events.transient_monitor.TransientConnectionAlertingEvent;
import com.midator.platform.services.telephony.persistence.ConnectionDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.telephony.callcontrol.CallControlCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.web.context.WebApplicationContext;

import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoConnection;
import com.cisco.jtapi.extensions.CiscoProvider;
import com.cisco.jtapi.extensions.CiscoTerminal;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

public class JtapiMonitoringTest {

	private WebApplicationContext context;

	private CiscoProvider provider;

	/**
	 * Receives every bus event, as the subscriber takes Object.
	 */
	private final List<Object> posted = Collections.synchronizedList(new ArrayList<Object>());

	@Subscribe
	public void posted(Object event) {
		posted.add(event);
	}

	private boolean postedAny(java.util.function.Predicate<Object> event) {
		// A synchronized list must be locked by hand while it is streamed over.
		synchronized (posted) {
			return posted.stream().anyMatch(event);
		}
	}

	@Before
	public void startTelephony() throws Exception {
		context = WebApp.context();
		// The JTAPI provider for the configured id, used to create calls and to look up phones and
		// lines by name.
		provider = Telephony.providerRegistry().get(Telephony.providerId());
		context.getBean(EventBus.class).register(this);
	}

	@After
	public void stopListening() {
		context.getBean(EventBus.class).unregister(this);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void monitoredTerminalAndLinesAreRegisteredWithTheirStatusAndReleasedOnShutdown() throws Exception {
		Terminal terminal = Telephony.monitor(501L, "SEP001122334404", "1005");
		Address line = terminal.getAddresses().iterator().next();

		// The registries map stored ids to the monitored JTAPI objects, so these look-ups prove
		// that monitoring registered both.
		CiscoTerminal ciscoTerminal = ((Hashtable<Long, CiscoTerminal>) context.getBean("terminalRegistry")).get(terminal.getId());
		CiscoAddress ciscoAddress = ((Hashtable<Long, CiscoAddress>) context.getBean("addressRegistry")).get(line.getId());
		assertEquals("SEP001122334404", ciscoTerminal.getName());
		assertEquals("1005", ciscoAddress.getName());
		// The line's status row is keyed by number, device, provider id and the type Address.
		assertEquals(Status.AVAILABLE, context.getBean(StatusDao.class).findByNumberAndDeviceNameAndProviderIdAndType("1005",
				"SEP001122334404", Telephony.providerId(), "Address").getStatus());
		assertTrue(Arrays.stream(ciscoAddress.getObservers()).anyMatch(o -> o instanceof AddressJtapiEventDispatcher));

		((CiscoTerminalShutdownTask) context.getBean("ciscoTerminalShutdownTask", terminal)).run();
		((CiscoAddressShutdownTask) context.getBean("ciscoAddressShutdownTask", line)).run();
		// Polled rather than asserted once, until neither dispatcher is left among the observers.
		await("observers removed", () -> !Arrays.stream(ciscoTerminal.getObservers()).anyMatch(o -> o instanceof TerminalJtapiEventDispatcher)
				&& !Arrays.stream(ciscoAddress.getObservers()).anyMatch(o -> o instanceof AddressJtapiEventDispatcher));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void callBetweenMonitoredLinesKeepsItsConnectionsUntilItEnds() throws Exception {
		Terminal caller = Telephony.monitor(502L, "SEP001122334401", "1001");
		// The called side is monitored too, so both ends of the call are tracked.
		Telephony.monitor(503L, "SEP001122334402", "1002");
		Hashtable<String, ConnectionInfo> connectionRegistry = (Hashtable<String, ConnectionInfo>) context.getBean("connectionRegistry");
		ConnectionDao connectionDao = context.getBean(ConnectionDao.class);

		CallControlCall call = (CallControlCall) provider.createCall();
		call.connect(provider.getTerminal("SEP001122334401"), provider.getAddress("1001"), "1002");
		// Both connections are registered before the call is answered, while the called phone is
		// still ringing.
		await("both connections stored", () -> connectionRegistry.size() == 2);
		// Answering on the called phone's first terminal connection connects the call.
		provider.getTerminal("SEP001122334402").getTerminalConnections()[0].answer();

		// Stored rows are awaited after the answer, and the caller's row must carry the caller's
		// line id.
		await("both rows stored", () -> rows(connectionDao) == 2);
		assertEquals(caller.getAddresses().iterator().next().getId(),
				inTransaction(() -> connectionDao.findByUserId(502L).iterator().next().getAddressId()));

		call.drop();
		// Ending the call must empty both the registry and the table.
		await("connections gone", () -> connectionRegistry.isEmpty() && rows(connectionDao) == 0);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void parkedCallIsKeptUntilItIsPickedUp() throws Exception {
		// One phone carries both 1003 and 1004, so the call, the park and the pick-up all happen
		// on one device.
		Telephony.monitor(504L, "SEP001122334403", "1003", "1004");
		Hashtable<String, ParkedCall> parkedCallRegistry = (Hashtable<String, ParkedCall>) context.getBean("parkedCallRegistry");

		CallControlCall call = (CallControlCall) provider.createCall();
		call.connect(provider.getTerminal("SEP001122334403"), provider.getAddress("1003"), "1004");
		provider.getTerminal("SEP001122334403").getTerminalConnections()[1].answer();
		// park returns the number the call is parked on, which is needed to pick it up again.
		String parkDn = ((CiscoConnection) provider.getAddress("1003").getConnections()[0]).park();

		// One registry entry while the call is parked, none once it has been picked up.
		await("call parked", () -> parkedCallRegistry.size() == 1);
		((CiscoTerminal) provider.getTerminal("SEP001122334403")).unPark(provider.getAddress("1003"), parkDn);
		await("parked call picked up", () -> parkedCallRegistry.isEmpty());
		// Dropped so that no call is left for the next test.
		call.drop();
	}

	@Test
	public void doNotDisturbIsPostedAndShownOnTheLines() throws Exception {
		Terminal terminal = Telephony.monitor(505L, "SEP001122334401", "1001");
		CiscoTerminal ciscoTerminal = (CiscoTerminal) provider.getTerminal("SEP001122334401");
		StatusDao statusDao = context.getBean(StatusDao.class);

		// DND is switched on at the phone itself; the awaits check that the program both posts the
		// change and marks the line's status.
		ciscoTerminal.setDNDStatus(true);
		try {
			await("DND posted", () -> postedAny(e -> e instanceof TerminalDndStatusChanged));
			await("line shows DND", () -> statusDao.findByNumberAndDeviceNameAndProviderIdAndType("1001", terminal.getName(),
					terminal.getRealProviderId(), "Address").getStatus() == Status.DO_NOT_DISTURB);
		} finally {
			// Switched off again first, then monitoring is shut down.
			ciscoTerminal.setDNDStatus(false);
			// released, so that line 1001 is monitored once when the next test calls it
			((CiscoTerminalShutdownTask) context.getBean("ciscoTerminalShutdownTask", terminal)).run();
			((CiscoAddressShutdownTask) context.getBean("ciscoAddressShutdownTask", terminal.getAddresses().iterator().next())).run();
		}
	}

	@Test
	public void transientMonitorPostsTheCallsOfTheAddressToItsUser() throws Exception {
		CiscoAddress ciscoAddress = (CiscoAddress) provider.getAddress("1005");
		TransientAddressJtapiEventDispatcher dispatcher = (TransientAddressJtapiEventDispatcher) context.getBean(
				"transientAddressJtapiEventDispatcher", Telephony.providerId(), 506L);
		ciscoAddress.addCallObserver(dispatcher);
		ciscoAddress.addObserver(dispatcher);
		try {
			CallControlCall call = (CallControlCall) provider.createCall();
			call.connect(provider.getTerminal("SEP001122334402"), provider.getAddress("1002"), "1005");
			// Only an alerting event addressed to user 506 counts, which shows the dispatcher
			// posts for its own user.
			await("alerting posted", () -> postedAny(e -> e instanceof TransientConnectionAlertingEvent
					&& ((TransientConnectionAlertingEvent) e).getUserId().equals(506L)));
			call.drop();
		} finally {
			ciscoAddress.removeCallObserver(dispatcher);
			ciscoAddress.removeObserver(dispatcher);
		}
	}

	private static int rows(ConnectionDao connectionDao) {
		return inTransaction(() -> connectionDao.findAll().size());
	}
}
