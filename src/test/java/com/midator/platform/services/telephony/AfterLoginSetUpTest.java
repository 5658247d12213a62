/*
 * Each test opens the gate in openTheGate and closes it with the returned token in closeTheGate,
 * logs an operator in, and then checks the web answers against rows read through DAOs in
 * transactions and against the terminal and address registries kept as Spring beans. Registry
 * entries come and go asynchronously, so those checks poll with await instead of asserting at
 * once. monitoredLine both checks the stored line and waits for its registry entry.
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
import com.midator.platform.services.security.model.Role;
import com.midator.platform.services.security.model.User;
import com.midator.platform.services.security.persistence.UserDao;
import com.midator.platform.services.telephony.model.Address;
import com.midator.platform.services.telephony.persistence.AddressDao;
import com.midator.platform.services.telephony.persistence.TerminalDao;

import java.util.Collection;
import java.util.Hashtable;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoTerminal;

/**
 * The set-up after login through /configuration: the operator's terminal and lines from their
 * device over AXL, monitored; a move to another device; logout lets them go.
 */
public class AfterLoginSetUpTest {

	/**
	 * The value openTheGate returns; closeTheGate takes it back after each test.
	 */
	private String refusedToken;

	@Before
	public void openTheGate() throws Exception {
		refusedToken = WebApp.openTheGate();
		// The provider id is not kept here; the call runs before any operator logs in.
		Telephony.providerId();
	}

	@After
	public void closeTheGate() {
		WebApp.closeTheGate(refusedToken);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void operatorGetsTheDevicesTerminalAndLinesMonitoredMovesAndLogsOut() throws Exception {
		// The registries are beans keyed by Long id; the casts are unchecked, hence the suppressed
		// warning.
		Hashtable<Long, CiscoTerminal> terminalRegistry = (Hashtable<Long, CiscoTerminal>) WebApp.context().getBean("terminalRegistry");
		Hashtable<Long, CiscoAddress> addressRegistry = (Hashtable<Long, CiscoAddress>) WebApp.context().getBean("addressRegistry");
		Operator ben = Operator.login("ben.setup@example.org", "op-ben", "tok-ben-3f9a", "SEP001122334402", Role.ROLE_USER);

		assertEquals("Call configuration success", ben.call("GET", "/configuration/", null).body);
		Long line = monitoredLine(ben, "1002", addressRegistry);
		// Takes the first terminal listed for ben; the registry must map its id to the device
		// given at login.
		Long terminal = ((Number) ((JSONObject) list(ben.call(200, "GET", "/terminal", null)).get(0)).get("id")).longValue();
		assertEquals("SEP001122334402", terminalRegistry.get(terminal).getName());

		assertEquals("Device Selected to monitor success", ben.call("POST", "/configuration/device/SEP001122334401", null).body);
		Long moved = monitoredLine(ben, "1001", addressRegistry);
		// The old line and terminal leave the registries asynchronously, so this polls until both
		// are gone.
		await("old line released", () -> !addressRegistry.containsKey(line) && !terminalRegistry.containsKey(terminal));
		// The new device is also stored on the user row.
		assertEquals("SEP001122334401", inTransaction(() -> WebApp.context().getBean(UserDao.class).findOne(ben.id).getDevice()));

		// Logout answers 204 and the moved line must then leave the address registry.
		assertEquals(204, ben.logout().status);
		await("lines released at logout", () -> !addressRegistry.containsKey(moved));
		assertTrue(inTransaction(() -> WebApp.context().getBean(TerminalDao.class).findByUserId(ben.id)).isEmpty());
	}

	@Test
	public void operatorWithoutCreditIsRefused() {
		Operator carla = Operator.login("carla.setup@example.org", "op-carla", "tok-carla-5d2b", "SEP001122334403", Role.ROLE_USER);
		inTransaction(() -> {
			UserDao userDao = WebApp.context().getBean(UserDao.class);
			User user = userDao.findOne(carla.id);
			// The external id is changed before the configuration call; the test expects that call
			// to be refused with 500 and no terminal to be stored for the user.
			user.setExternalId("noCreditUser");
			userDao.update(user);
			return user;
		});
		Answer refused = carla.call("GET", "/configuration/", null);
		assertEquals(500, refused.status);
		assertEquals("No Concurrent Licences available", refused.body);
		assertTrue(inTransaction(() -> WebApp.context().getBean(TerminalDao.class).findByUserId(carla.id)).isEmpty());
	}

	/** The operator's one line, by its number, once the program monitors it. */
	private static Long monitoredLine(Operator operator, String number, Hashtable<Long, CiscoAddress> addressRegistry) throws Exception {
		// Asserts the operator has exactly one stored line with the given number, then waits for
		// its id in the registry and returns it so the caller can later wait for its removal.
		Collection<Address> lines = inTransaction(() -> WebApp.context().getBean(AddressDao.class).findByUserId(operator.id));
		assertEquals(1, lines.size());
		Address line = lines.iterator().next();
		assertEquals(number, line.getName());
		await("line " + number + " monitored", () -> addressRegistry.containsKey(line.getId()));
		return line.getId();
	}
}
