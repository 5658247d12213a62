package com.midator.platform.acoserver.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.midator.platform.Telephony;
import com.midator.platform.WebApp;
import com.midator.platform.acoserver.proxy.Auth.AuthenticationProxy;
import com.midator.platform.acoserver.proxy.callHistory.CallHistoryProxy;
import com.midator.platform.acoserver.proxy.config.ConfigsProxy;
import com.midator.platform.acoserver.proxy.providers.ProvidersProxy;
import com.midator.platform.acoserver.proxy.user.UserProxy;
import com.midator.platform.services.common.util.AcoToken;
import com.midator.platform.services.telephony.model.CallHistoryEntry;
import com.midator.platform.services.telephony.model.GroupConfig;
import com.midator.platform.services.telephony.model.ProviderConfig;
import com.midator.platform.services.telephony.model.RuleType;
import com.midator.platform.services.security.model.User;

import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.springframework.web.context.WebApplicationContext;

public class ManagementServerProxiesTest {

	@Test
	public void platformTokenRequestGetsTheLicenceRefusal() throws Exception {
		AcoToken acoToken = WebApp.context().getBean(AcoToken.class);
		// The start's token request runs on its own, so the test waits until its refusal is stored
		// as the server token before asking the proxy again.
		Telephony.await("the start's token request refused", () -> "licenseIssues".equals(acoToken.getAcoServerToken()));

		// Asked again, the proxy maps the refusal to the external id licenseIssues and leaves the
		// external token null.
		User platform = WebApp.context().getBean(AuthenticationProxy.class).populateUserWebToken();
		assertEquals("licenseIssues", platform.getExternalId());
		assertNull(platform.getExternalToken());
	}

	@Test
	public void operatorLoginIsRefusedAndLogoutReachesTheServer() throws Exception {
		UserProxy userProxy = WebApp.context().getBean(UserProxy.class);
		String email = "ben.cole@example.org";

		// Passwords go to getUser Base64-encoded; a wrong password gets unauthorized, while
		// another password gets licenseIssues, and an unknown address gets noExist from
		// validateUser.
		assertEquals("unauthorized", userProxy.getUser(email, base64("wrong"), false).getExternalId());
		assertEquals("licenseIssues", userProxy.getUser(email, base64("ben-pass-2"), false).getExternalId());
		assertEquals("noExist", userProxy.validateUser("nobody@example.org").getExternalId());

		userProxy.logoutUser(email, "tok-ben-3f9a");
		assertTrue(WebApp.acoServer().getLogouts().toString().contains(email));
	}

	@Test
	public void providersForSyncCarryTheirGroupsAndRules() throws Exception {
		List<ProviderConfig> providers = WebApp.context().getBean(ProvidersProxy.class).getProviders(null);

		assertEquals(1, providers.size());
		ProviderConfig provider = providers.get(0);
		assertEquals("https://127.0.0.1:8443/axl/", provider.getAxlUrl());
		GroupConfig frontDesk = provider.getGroups().get(0);
		assertEquals("grp-frontdesk", frontDesk.getExternalGroupId());
		assertEquals(RuleType.DIAL, frontDesk.getRules().get(0).getRuleType());
	}

	@Test
	public void callHistoriesAndGroupConfigurationsComeFromTheServer() throws Exception {
		WebApplicationContext context = WebApp.context();
		CallHistoryProxy callHistoryProxy = context.getBean(CallHistoryProxy.class);

		assertEquals(2, callHistoryProxy.getCallHistory("op-anna", "tok-anna-7c1e").getCallHistory().size());
		CallHistoryEntry emergency = callHistoryProxy.getEmergencyCallHistory("grp-frontdesk", "tok-anna-7c1e")
				.getCallHistory().iterator().next();
		assertEquals("911", emergency.getCalledAddress());

		ConfigsProxy configsProxy = context.getBean(ConfigsProxy.class);
		// The configuration fetched with the operator's token must equal the one looked up by the
		// group id, and an unknown group gives an empty, non-null map.
		assertEquals(configsProxy.getConfigsByGroupProvider("grp-frontdesk", null),
				configsProxy.getConfigs("tok-anna-7c1e").getConfig());
		assertTrue(configsProxy.getConfigs("tok-anna-7c1e").getConfig().containsKey("VoicemailTransferPrefix"));
		assertTrue(configsProxy.getConfigsByGroupProvider("no-such-group", null).isEmpty());
	}

	/**
	 * getBytes uses the platform's default charset, which matters only for non-ASCII passwords.
	 */
	private static String base64(String password) {
		return Base64.getEncoder().encodeToString(password.getBytes());
	}
}
