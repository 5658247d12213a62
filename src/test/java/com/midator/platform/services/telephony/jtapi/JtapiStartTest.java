/*
 * Checks what system start stored for the configured provider: its config, two group configs and
 * four rules. It also checks that the JTAPI provider taken from Telephony.providerRegistry() is in
 * service. It then runs the provider's shutdown task and expects the provider to be shut down.
 */
package com.midator.platform.services.telephony.jtapi;

import static com.midator.platform.Telephony.inTransaction;
import static org.junit.Assert.assertEquals;

import com.midator.platform.Telephony;
import com.midator.platform.WebApp;
import com.midator.platform.services.telephony.jtapi.tasks.CiscoProviderShutdownTask;
import com.midator.platform.services.telephony.model.ProviderConfig;
import com.midator.platform.services.telephony.persistence.GroupConfigDao;
import com.midator.platform.services.telephony.persistence.ProviderConfigDao;
import com.midator.platform.services.telephony.persistence.RuleDao;

import javax.telephony.Provider;

import org.junit.Test;
import org.springframework.web.context.WebApplicationContext;

import com.cisco.jtapi.extensions.CiscoProvider;

public class JtapiStartTest {

	@Test
	public void initializeSystemStoresTheServersProviderAndPutsItInServiceUntilShutdown() throws Exception {
		WebApplicationContext context = WebApp.context();
		Long providerId = Telephony.providerId();

		ProviderConfig provider = inTransaction(() -> context.getBean(ProviderConfigDao.class).findOne(providerId));
		assertEquals("cfg-1", provider.getExternalProviderId());
		assertEquals(2, (int) inTransaction(() -> context.getBean(GroupConfigDao.class).getByProviderId(providerId).size()));
		// Counts every stored rule, so any rule another test adds must already be deleted.
		assertEquals(4, (int) inTransaction(() -> context.getBean(RuleDao.class).findAll().size()));
		CiscoProvider ciscoProvider = Telephony.providerRegistry().get(providerId);
		assertEquals(Provider.IN_SERVICE, ciscoProvider.getState());

		((CiscoProviderShutdownTask) context.getBean("ciscoProviderShutdownTask", providerId)).run();
		// Checked right after run returns, so the shutdown has taken effect by the time run
		// finishes.
		assertEquals(Provider.SHUTDOWN, ciscoProvider.getState());
		// as a re-sync does with a provider it replaces (JtapiInitializerPerUrl)
		Telephony.providerRegistry().remove(providerId);
	}
}
