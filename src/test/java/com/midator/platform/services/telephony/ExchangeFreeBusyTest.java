/*
 * Before each test the gate is opened, the provider is set up, and the test waits until the
 * free/busy cache holds dana.ng's record, filled after the directory load; it then registers on
 * the EventBus for FreeBusyStatusChangedEvent. One test builds the Lobby group's Exchange account
 * by hand and runs the availability task and the WebSocket task on the test thread, checking the
 * events they post and the calendar events they cache. The others ask for statuses over HTTP and
 * check what is posted or read the cache directly.
 */
package com.midator.platform.services.telephony;

import static com.midator.platform.Telephony.await;
import static com.midator.platform.Telephony.inTransaction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.midator.platform.Telephony;
import com.midator.platform.WebApp;
import com.midator.platform.mongo.model.DirectorySource;
import com.midator.platform.mongo.model.Group;
import com.midator.platform.mongo.repository.GroupRepository;
import com.midator.platform.presence.service.status.FreeBusyStatus;
import com.midator.platform.presence.service.status.persistence.FreeBusyStatusDao;
import com.midator.platform.services.axl_query.model.DirectoryEntry;
import com.midator.platform.services.axl_query.model.events.FreeBusyStatusChangedEvent;
import com.midator.platform.services.axl_query.persistence.DirectoryEntryDao;
import com.midator.platform.services.common.security.EncryptionProxy;
import com.midator.platform.services.exchange.CalendarEventWrapper;
import com.midator.platform.services.exchange.FreeBusyResponseWrapper;
import com.midator.platform.services.exchange.entities.ExchangeGroups;
import com.midator.platform.services.security.model.Role;
import com.midator.stubs.exchange.ExchangeStandIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.web.context.WebApplicationContext;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

/**
 * Exchange free/busy of the directory: the Lobby group's Exchange account (the stand-in's
 * autodiscover URL in the management server's data) is asked for the directory's mailboxes after
 * the directory loads (the cache is filled before each test); the stand-in knows anna.berg (busy
 * now), ben.cole (busy later), carla.diaz (out of office), eva.lund (busy in ten minutes) and not
 * dana.ng.
 */
public class ExchangeFreeBusyTest {

	private WebApplicationContext context;

	private FreeBusyStatusDao freeBusyStatusDao;

	private String refusedToken;

	/**
	 * Guava delivers here only events whose type matches the posted method's parameter.
	 */
	private final List<FreeBusyStatusChangedEvent> posted = Collections.synchronizedList(new ArrayList<FreeBusyStatusChangedEvent>());

	@Subscribe
	public void posted(FreeBusyStatusChangedEvent event) {
		posted.add(event);
	}

	@Before
	public void directoryLoaded() throws Exception {
		context = WebApp.context();
		refusedToken = WebApp.openTheGate();
		freeBusyStatusDao = context.getBean(FreeBusyStatusDao.class);
		Telephony.providerId();
		// Dana is the one mailbox Exchange does not know, so the wait also shows such mailboxes
		// get a cached record.
		await("free/busy cached after the directory load", () -> freeBusyStatusDao.findByEmail("dana.ng@example.org") != null);
		context.getBean(EventBus.class).register(this);
	}

	@After
	public void stopListening() {
		context.getBean(EventBus.class).unregister(this);
		WebApp.closeTheGate(refusedToken);
	}

	@Test
	public void theAvailabilityTaskPostsEachEntrysStatusAndTheWebSocketTaskPostsItAgain() throws Exception {
		// the Lobby group's account as the directory load hands it over, with autodiscover's answer
		Group lobby = context.getBean(GroupRepository.class).findOne("grp-lobby");
		ExchangeGroups account = new ExchangeGroups(lobby);
		// The stored URL is the autodiscover one; swapping its path for the EWS path gives the
		// address the task calls.
		account.setExchangeURL(lobby.getExchangeURL().replace(ExchangeStandIn.AUTODISCOVER_PATH, ExchangeStandIn.EWS_PATH));
		// The stored password is encrypted; the account gets the decrypted value.
		account.setExchangePassword(context.getBean(EncryptionProxy.class).decrypt(lobby.getExchangePassword()));
		account.setProvideId(Telephony.providerId());
		account.setHashMultiDirectory(new HashMap<String, List<DirectorySource>>());
		List<ExchangeGroups> accounts = Collections.singletonList(account);

		((Runnable) context.getBean("ewsAvailabilityCacheTask", accounts)).run();
		// Guava's EventBus delivers on the posting thread, so the events are collected once run
		// returns, without await.
		assertTrue(posted(status("anna.berg@example.org", FreeBusyStatus.BUSY, "Team meeting")));
		// Ben is busy only later, so he is posted as AVAILABLE with an empty subject.
		assertTrue(posted(status("ben.cole@example.org", FreeBusyStatus.AVAILABLE, "")));
		assertTrue(posted(status("carla.diaz@example.org", FreeBusyStatus.UNAVAILABLE, "Vacation")));
		// A meeting in ten minutes gives GOINGTOBUSY with its subject.
		assertTrue(posted(status("eva.lund@example.org", FreeBusyStatus.GOINGTOBUSY, "Site walk")));
		Date now = new Date();
		assertTrue(events("anna.berg@example.org").stream().anyMatch(e -> e.getStartTime().before(now) && e.getEndTime().after(now)
				&& "Team meeting".equals(e.getSubject())));
		// Ben has exactly one cached event and it does not span the present moment.
		assertEquals(1, events("ben.cole@example.org").size());
		assertFalse(events("ben.cole@example.org").stream().anyMatch(e -> e.getStartTime().before(now) && e.getEndTime().after(now)));

		// Cleared so the checks below see only what the WebSocket task posts.
		posted.clear();
		((Runnable) context.getBean("ewsWebSocketTask", accounts)).run();
		assertTrue(posted(status("anna.berg@example.org", FreeBusyStatus.BUSY, "Team meeting")));
		assertTrue(posted(status("dana.ng@example.org", FreeBusyStatus.NONE, "")));
	}

	@Test
	public void freeBusyStatusPostsTheCachedStatusOfTheAskedEntries() throws Exception {
		Operator operator = Operator.login("fb@lobby.example.org", "op-ben", "tok-ben-3f9a", "SEP001122334404", Role.ROLE_USER);
		Long anna = entryId("anna.berg@example.org");
		Long eva = entryId("eva.lund@example.org");

		// The body lists entry ids; a status is posted for each from the cache.
		operator.call(200, "POST", "/axl_query/freebusystatus", "{\"directoryEntriesIds\":[" + anna + "," + eva + "]}");

		assertTrue(posted(e -> e.getDirectoryEntryId().equals(anna) && e.getFreebusystatus() == FreeBusyStatus.BUSY));
		assertTrue(posted(e -> e.getDirectoryEntryId().equals(eva) && e.getFreebusystatus() == FreeBusyStatus.GOINGTOBUSY));
	}

	@Test
	public void aMailboxUnknownToExchangeIsMarkedNotFoundAndHasNoStatus() throws Exception {
		FreeBusyResponseWrapper dana = freeBusyStatusDao.findByEmail("dana.ng@example.org");
		assertTrue(dana.isEmailNotFound());
		// The not-found lookup holds dana's address in single quotes.
		assertTrue(freeBusyStatusDao.findByMailRecipientNotFound().contains("'dana.ng@example.org'"));
		assertFalse(freeBusyStatusDao.findByEmail("anna.berg@example.org").isEmailNotFound());

		Operator operator = Operator.login("fb@lobby.example.org", "op-ben", "tok-ben-3f9a", "SEP001122334404", Role.ROLE_USER);
		operator.call(200, "POST", "/axl_query/freebusystatus", "{\"directoryEntriesIds\":[" + entryId("dana.ng@example.org") + "]}");
		assertTrue(posted(status("dana.ng@example.org", FreeBusyStatus.NONE, "")));
	}

	private static Predicate<FreeBusyStatusChangedEvent> status(String email, FreeBusyStatus status, String subject) {
		// Matches by getDeviceName, which carries the mailbox's email in these events.
		return e -> email.equals(e.getDeviceName()) && e.getFreebusystatus() == status && subject.equals(e.getFreebusysubject());
	}

	private boolean posted(Predicate<FreeBusyStatusChangedEvent> condition) {
		// Streaming a synchronized list is not itself synchronized, so the list is locked against
		// adds from the bus while it is read.
		synchronized (posted) {
			return posted.stream().anyMatch(condition);
		}
	}

	private List<CalendarEventWrapper> events(String email) {
		return freeBusyStatusDao.findByEmail(email).getFreeBusyView().getCalendarEvents();
	}

	private Long entryId(String email) {
		// The first directory entry with that email; get throws if there is none.
		return inTransaction(() -> context.getBean(DirectoryEntryDao.class).findAll().stream()
				.filter(e -> email.equals(e.getEmail())).map(DirectoryEntry::getId).findFirst().get());
	}
}
