package com.midator.platform.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.slf4j.LoggerFactory;

import com.midator.platform.Telephony;
import com.midator.platform.WebApp;
import com.midator.platform.acoserver.base.HttpClientConnector;
import com.midator.platform.services.telephony.CallServiceImpl;
import com.midator.stubs.acoserver.AcoServerStandIn;

/**
 * The HTTP log appender as logback.xml joins it: marked lines reach the management server with
 * the system health data after them; lines of excluded loggers and unmarked lines do not.
 */
public class HttpAppenderTest {

	@Test
	public void criticalLineOfTheProgramReachesTheManagementServer() throws Exception {
		AcoServerStandIn acoServer = WebApp.acoServer();
		// The count before the call lets the last step see a system post that this line caused.
		int systemPosts = acoServer.getSystemPosts().size();
		int closedPort;
		// Binding port 0 and closing the socket leaves a port nothing listens on, so the GET fails
		// with IOException.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// The random path keeps the URL unique, so only this call's logged failure can match it.
		String url = "http://127.0.0.1:" + closedPort + "/api/" + UUID.randomUUID();
		try {
			WebApp.context().getBean(HttpClientConnector.class).get(url, null);
			fail("the server is not there");
		} catch (IOException expected) {
		}

		JSONObject post = awaitLogPost(url);
		assertEquals("CRITICAL", post.get("Severity"));
		assertEquals("ACS", post.get("ProducName"));
		assertEquals("000", post.get("ErrorCode"));
		assertTrue(post.keySet().containsAll(Arrays.asList("Hwd", "Version", "LicenseType", "StackTrace",
				"ModuleName", "CustomData")));
		Telephony.await("the system data after the line", () -> acoServer.getSystemPosts().size() > systemPosts);
	}

	@Test
	public void linesOfExcludedLoggersAndUnmarkedLinesAreNotSent() throws Exception {
		AcoServerStandIn acoServer = WebApp.acoServer();
		String id = UUID.randomUUID().toString();
		// The ChangeLogLevel logger is excluded even with the critical marker; the unmarked
		// CallServiceImpl line has no marker.
		LoggerFactory.getLogger(ChangeLogLevel.class).error(HttpAppender.HTTP_CRITICAL, "excluded " + id);
		LoggerFactory.getLogger(CallServiceImpl.class).error("unmarked " + id);
		LoggerFactory.getLogger(CallServiceImpl.class).error(HttpAppender.HTTP_SEVERE, "marked " + id);

		// The absence checks run only after the marked line, logged last, has arrived.
		assertEquals("SEVERE", awaitLogPost("marked " + id).get("Severity"));
		List<JSONObject> posts = acoServer.getLogPosts();
		assertFalse(posts.stream().anyMatch(p -> ((String) p.get("ErrorMessage")).contains("excluded " + id)));
		assertFalse(posts.stream().anyMatch(p -> ((String) p.get("ErrorMessage")).contains("unmarked " + id)));
	}

	private static JSONObject awaitLogPost(String text) throws InterruptedException {
		// The poll stops at the first match, and the second lookup returns that same post.
		Telephony.await("a log post with " + text, () -> logPost(text) != null);
		return logPost(text);
	}

	/**
	 * String.valueOf turns a post without ErrorMessage into "null" instead of throwing.
	 */
	private static JSONObject logPost(String text) {
		return WebApp.acoServer().getLogPosts().stream()
				.filter(p -> String.valueOf(p.get("ErrorMessage")).contains(text)).findFirst().orElse(null);
	}
}
