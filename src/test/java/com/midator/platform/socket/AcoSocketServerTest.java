package com.midator.platform.socket;

import static com.midator.platform.Telephony.await;
import static com.midator.platform.Telephony.inTransaction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.midator.platform.Telephony;
import com.midator.platform.WebApp;
import com.midator.platform.services.security.AcoAfterLoginProcessing;
import com.midator.platform.services.telephony.model.ProviderConfig;
import com.midator.platform.services.telephony.persistence.ProviderConfigDao;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.telephony.Provider;

import org.junit.Before;
import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * The lines the management server sends to the platform's socket (acoServerSocket): log levels,
 * malformed lines, and the scheduled sync of a group's configuration.
 */
public class AcoSocketServerTest {

	@Before
	public void serverListening() throws Exception {
		// the socket server starts with the system's initialization
		Telephony.providerId();
	}

	/** Sends one line to the platform's socket; the line it answers before closing, or null. */
	public static String send(String line) throws Exception {
		// The bound socket's port, whichever port it was given.
		int port = WebApp.context().getBean("acoServerSocket", ServerSocket.class).getLocalPort();
		try (Socket socket = new Socket("127.0.0.1", port)) {
			// A server that never closes the connection fails the test after three minutes instead
			// of hanging it.
			socket.setSoTimeout(180000);
			OutputStream out = socket.getOutputStream();
			// The server reads one newline-terminated line per connection.
			out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			// Null when the server closes without answering, as it does for changeLogLevel.
			String answer = in.readLine();
			// the server closes the connection once it has handled the line
			while (in.readLine() != null) {
				// nothing more is sent
			}
			return answer;
		}
	}

	@Test
	public void logLevelsAreReadAndChangedOverTheSocket() throws Exception {
		Logger logger = (Logger) LoggerFactory.getLogger("com.midator.platform.socket.probe");
		try {
			// no level of its own: the level it inherits
			assertEquals("INFO", send("getLogLevel|com.midator.platform.socket.probe"));
			// changeLogLevel answers nothing.
			assertNull(send("changeLogLevel|DEBUG|com.midator.platform.socket.probe"));
			assertEquals(Level.DEBUG, logger.getLevel());
			assertEquals("DEBUG", send("getLogLevel|com.midator.platform.socket.probe"));
		} finally {
			// A null level makes the logger inherit again, so later tests see INFO.
			logger.setLevel(null);
		}
	}

	@Test
	public void malformedLinesTakeTheErrorPathAndTheServerGoesOn() throws Exception {
		// the socket server logs as AcoAfterLoginProcessing
		Logger logger = (Logger) LoggerFactory.getLogger(AcoAfterLoginProcessing.class);
		ListAppender<ILoggingEvent> log = new ListAppender<>();
		log.start();
		logger.addAppender(log);
		try {
			// Missing the "|" separator.
			send("feedReceived:NORTH");
			// configs is a string here, where the sync takes an array.
			send("{\"Name\":\"SyncGroupInfoEvent\",\"configs\":\"cfg-1\"}");
			// changeLogLevel without a logger name.
			send("changeLogLevel|DEBUG");
			// Read without waiting: each send returns only once the server has closed the
			// connection.
			List<ILoggingEvent> errors = log.list;
			assertTrue(errors.toString(), errors.stream().anyMatch(e -> e.getFormattedMessage().endsWith("feedReceived:NORTH")));
			assertTrue(errors.toString(), errors.stream().anyMatch(e -> e.getFormattedMessage().endsWith("\"configs\":\"cfg-1\"}")));
			assertTrue(errors.toString(), errors.stream().anyMatch(e -> e.getFormattedMessage().endsWith("changeLogLevel|DEBUG")));
			// After the errors the server still answers.
			assertEquals("INFO", send("getLogLevel|com.midator.platform"));
		} finally {
			logger.detachAppender(log);
		}
	}

	@Test
	public void aScheduledSyncGroupLineReinitializesItsProvider() throws Exception {
		Long before = Telephony.providerId();
		// The sync runs 100 ms later, so the result is awaited.
		send("scheduleSync|delay=100|{\"Name\":\"SyncGroupInfoEvent\",\"configs\":[\"cfg-1\"]}");

		ProviderConfigDao providerConfigDao = WebApp.context().getBean(ProviderConfigDao.class);
		// the new provider is stored before the old one goes
		await("the sync after its delay", () -> {
			List<ProviderConfig> providers = inTransaction(() -> providerConfigDao.findByExternalProviderId("cfg-1"));
			// Exactly one "cfg-1" configuration, with a new id: the old row has gone.
			return providers.size() == 1 && !providers.get(0).getId().equals(before);
		});
		Long after = inTransaction(() -> providerConfigDao.findByExternalProviderId("cfg-1")).get(0).getId();
		await("the new provider in service", () -> {
			try {
				return Telephony.providerRegistry().get(after) != null
						&& Telephony.providerRegistry().get(after).getState() == Provider.IN_SERVICE;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// the synced provider leaves (its groups have no dial rules in the management server's
		// documents); the next Telephony.providerId() initializes the system again for the other tests
		Telephony.leave(after);
	}
}
