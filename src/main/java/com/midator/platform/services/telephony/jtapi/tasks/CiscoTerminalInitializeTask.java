/*
 * Registers one terminal with the provider that owns it, then starts initialization of each of its
 * addresses in the background. run finds the provider by the terminal's provider id, has the setup
 * helper produce a CiscoTerminal by name and, while holding the terminal registry's lock, attaches
 * an event dispatcher, registers the terminal and submits one address task per address. A missing
 * provider, a failed setup or an id that is already registered only logs a warning. Any Throwable
 * is caught and logged, so the task does not throw to its executor.
 */
package com.midator.platform.services.telephony.jtapi.tasks;

import com.midator.platform.services.telephony.jtapi.TerminalJtapiEventDispatcher;
import com.midator.platform.services.telephony.model.Address;
import com.midator.platform.services.telephony.model.Terminal;
import com.cisco.jtapi.extensions.CiscoProvider;
import com.cisco.jtapi.extensions.CiscoTerminal;

import java.util.Collection;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Initialize a terminal.
 */
@Component("ciscoTerminalInitializeTask")
@Scope(value = "prototype")
public class CiscoTerminalInitializeTask implements Runnable {

	private final Logger logger = LoggerFactory.getLogger(CiscoTerminalInitializeTask.class);
	private final Terminal terminal;
	/**
	 * Helper object for setting up CiscoTerminals
	 */
	@Autowired
	private CiscoTerminalSetupHelper ciscoTerminalSetupHelper;
	@Autowired
	private BeanFactory beanFactory;
	/**
	 * Registry of CiscoTerminals indexed by terminalId
	 */
	@Autowired
	private Hashtable<Long, CiscoTerminal> terminalRegistry;
	/**
	 * Registry of CiscoProviders indexed by providerId
	 */
	@Autowired
	private Hashtable<Long, CiscoProvider> providerRegistry;

	/**
	 * Thread pool
	 */
	@Autowired
	private ExecutorService executorService;

	
	public CiscoTerminalInitializeTask(Terminal terminal) {
		this.terminal = terminal;
	}

	@Override
	public void run() {
		try {
			logger.info("Initializing terminal. terminal = {}", terminal);
			// The provider must already be registered by provider initialization; otherwise this
			// is null and the request only logs a warning.
			CiscoProvider ciscoProvider = providerRegistry.get(terminal.getProviderId());
			CiscoTerminal ciscoTerminal = null;
			/*
			 * The terminalRegistry is shared between threads, so the check and the
			 * registration happen while holding its lock.
			 */
			synchronized(terminalRegistry){
				if (ciscoProvider != null) {
					// The helper runs before the duplicate check, so it is also called for a
					// terminal id that is already registered.
					ciscoTerminal = ciscoTerminalSetupHelper.setUpCiscoTerminal(ciscoProvider, terminal.getName());
					if (ciscoTerminal != null) {
						if(!terminalRegistry.containsKey(terminal.getId())){
						logger.info("Registering terminal. terminal = {}, ciscoTerminal = {}", terminal, ciscoTerminal);

						// The dispatcher is a prototype bean built for this terminal id and user
						// id, and it is added as an observer before the terminal becomes visible
						// in the registry.
						TerminalJtapiEventDispatcher terminalJtapiEventDispatcher = (TerminalJtapiEventDispatcher) beanFactory.getBean("terminalJtapiEventDispatcher", 
								terminal.getId(), terminal.getUserId());
						ciscoTerminal.addObserver(terminalJtapiEventDispatcher);
						terminalRegistry.put(terminal.getId(), ciscoTerminal); 
						// Async Initialize addresses for terminal
						logger.info("Initializing addresses for terminal");
						Collection<Address> addresses = terminal.getAddresses();
						if ((addresses != null) && !addresses.isEmpty()) {
							CiscoAddressInitializeTask ciscoAddressInitializeTask = null;
							for (Address address : addresses) {
								logger.info("Submitting address initialize task. address = {}", address);
								ciscoAddressInitializeTask = (CiscoAddressInitializeTask) beanFactory.getBean("ciscoAddressInitializeTask", address);								
								// Each address task runs asynchronously on the shared pool, so the
								// completion message below is logged after submission, not after
								// the addresses finish.
								executorService.submit(ciscoAddressInitializeTask);
							}
							logger.info("Done initializing terminal. terminal = {}", terminal);
						}else{
							// A terminal without addresses stays registered with its observer
							// attached.
							logger.warn("Terminal has no addresses. terminal = {}", terminal);
						}
						}else{
							logger.warn("The terminal was already on the registry. terminal = {}", terminal);
						}
					} else {
						logger.warn("Unable to initialize CiscoTerminal. ciscoProvider = {}, terminal = {}", ciscoProvider, terminal);
					}
				} else {
					logger.warn("Unknown or uninitialized provider in terminal initialization request. terminal = {}", terminal);
				}
			}
		} catch (Throwable e) {
			logger.error(" Exception caught initializing terminal. terminal = {} , error = {}, cause = {}", new Object[]{terminal, e.getMessage(), e.getCause()});
		}
	}
}
