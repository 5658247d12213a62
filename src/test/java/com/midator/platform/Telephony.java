package com.midator.platform;

import static org.junit.Assert.fail;

import com.midator.platform.presence.service.status.persistence.StatusDao;
import com.midator.platform.services.telephony.jtapi.JtapiInitializer;
import com.midator.platform.services.telephony.jtapi.tasks.CiscoTerminalInitializeTask;
import com.midator.platform.services.telephony.model.Address;
import com.midator.platform.services.telephony.model.Terminal;
import com.midator.platform.services.telephony.persistence.AddressDao;
import com.midator.platform.services.telephony.persistence.ProviderConfigDao;
import com.midator.platform.services.telephony.persistence.ProviderDao;
import com.midator.platform.services.telephony.persistence.TerminalDao;

import java.util.Hashtable;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import com.cisco.jtapi.extensions.CiscoProvider;

/**
 * The program's provider from the management server's stand-in, in service on the call manager's
 * stand-in, and lines monitored on it the way the program monitors an operator's lines.
 */
public final class Telephony {

	/**
	 * Cached for the whole run and only touched inside the synchronized providerId().
	 */
	private static Long providerId;

	private Telephony() {
	}

	public static <T> T inTransaction(Supplier<T> work) {
		// Each call commits in a transaction of its own.
		return new TransactionTemplate(WebApp.context().getBean(PlatformTransactionManager.class)).execute(status -> work.get());
	}

	@SuppressWarnings("unchecked")
	public static Hashtable<Long, CiscoProvider> providerRegistry() throws Exception {
		// This is the application's live registry, so entries the application adds or removes show
		// up here.
		return (Hashtable<Long, CiscoProvider>) WebApp.context().getBean("providerRegistry");
	}

	/** The id of the provider in service, started through JtapiInitializer when there is none. */
	public static synchronized Long providerId() throws Exception {
		CiscoProvider provider = providerId == null ? null : providerRegistry().get(providerId);
		// A new provider is started when none is cached, when the cached one has left the
		// registry, or when it is out of service.
		if (provider == null || provider.getState() != javax.telephony.Provider.IN_SERVICE) {
			WebApp.context().getBean(JtapiInitializer.class).InitializeSystem(
					new TransactionTemplate(WebApp.context().getBean(PlatformTransactionManager.class)), false);
			// Takes the first stored configuration; a sync by group replaces the configuration and
			// its id, which is why the id is read again here. With no configuration stored, next()
			// throws.
			providerId = inTransaction(() -> WebApp.context().getBean(ProviderConfigDao.class).findAll().iterator().next().getId());
		}
		return providerId;
	}

	/**
	 * Waits until the directory presence of the line on the device is stored, the end of a
	 * provider's directory load (its AXL client answers one call at a time).
	 */
	public static void directoryLoaded(String line, String device, Long provider) throws InterruptedException {
		StatusDao statusDao = WebApp.context().getBean(StatusDao.class);
		await("directory and presence loaded", () -> statusDao.findByNumberAndDeviceNameAndProviderIdAndType(line, device, provider, "DirectoryEntry") != null);
	}

	/** Lets a provider a sync built go, with its multi-provider entries. */
	@SuppressWarnings("unchecked")
	public static void leave(Long provider) throws Exception {
		Hashtable<String, CiscoProvider> multiProviders = (Hashtable<String, CiscoProvider>) WebApp.context().getBean("multiProviderRegistry");
		// The underscore keeps provider 1 from removing provider 12's entries: "12_x" does not
		// start with "1_".
		multiProviders.entrySet().removeIf(e -> e.getKey().startsWith(provider + "_"));
		// Once it is out of the registry, the next providerId() starts a provider again.
		providerRegistry().remove(provider).shutdown();
	}

	/** Stores a terminal of the user with these lines and runs its initialize task. */
	public static Terminal monitor(Long userId, String device, String... lines) throws Exception {
		Long provider = providerId();
		Terminal terminal = inTransaction(() -> {
			Terminal t = new Terminal();
			t.setName(device);
			t.setLabel(device);
			t.setUserId(userId);
			t.setProvider(WebApp.context().getBean(ProviderDao.class).findOne(provider));
			t.setRealProviderId(provider);
			WebApp.context().getBean(TerminalDao.class).create(t);
			for (String line : lines) {
				Address a = new Address();
				a.setName(line);
				a.setLabel(line);
				a.setPartition("Internal");
				a.setTerminal(t);
				WebApp.context().getBean(AddressDao.class).create(a);
			}
			return t;
		});
		// The addresses were linked only from their own side. The terminal read back in a second
		// transaction carries them, and both the task and the wait below need them.
		Terminal stored = inTransaction(() -> WebApp.context().getBean(TerminalDao.class).findOne(terminal.getId()));
		((CiscoTerminalInitializeTask) WebApp.context().getBean("ciscoTerminalInitializeTask", stored)).run();
		@SuppressWarnings("unchecked")
		Hashtable<Long, ?> addressRegistry = (Hashtable<Long, ?>) WebApp.context().getBean("addressRegistry");
		for (Address address : stored.getAddresses()) {
			// A line counts as monitored once its address id is in the application's address
			// registry.
			await("line " + address.getName() + " monitored", () -> addressRegistry.containsKey(address.getId()));
		}
		return stored;
	}

	/** Waits up to ten seconds for the condition. */
	public static void await(String what, BooleanSupplier condition) throws InterruptedException {
		// 100 tries 100 ms apart make ten seconds. The condition is checked before each sleep, so
		// one that already holds costs no wait.
		for (int i = 0; i < 100; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(100);
		}
		fail("timed out waiting for: " + what);
	}
}
