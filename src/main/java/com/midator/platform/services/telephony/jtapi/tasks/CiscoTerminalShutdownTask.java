/*
 * Detaches one model Terminal from its CiscoTerminal. It finds the CiscoTerminal in the shared
 * registry by the terminal's id, then searches that terminal's observers for a
 * TerminalJtapiEventDispatcher carrying the same terminal id. It removes that dispatcher both as
 * terminal observer and as call observer, and only then drops the registry entry. When no matching
 * dispatcher is found, the registry entry stays in place. Any exception is logged and kept from
 * leaving run.
 */
package com.midator.platform.services.telephony.jtapi.tasks;

import com.midator.platform.services.telephony.jtapi.TerminalJtapiEventDispatcher;
import com.midator.platform.services.telephony.model.Terminal;
import com.cisco.jtapi.extensions.CiscoTerminal;

import java.util.Hashtable;

import javax.telephony.TerminalObserver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("ciscoTerminalShutdownTask")
@Scope("prototype")
public class CiscoTerminalShutdownTask implements Runnable {
    private final Logger logger = LoggerFactory.getLogger(CiscoTerminalShutdownTask.class);

    /**
     * Its id is the key into terminalRegistry and is compared with each dispatcher's terminal id.
     */
    private final Terminal terminal;

    /**
     * Maps model terminal ids to the CiscoTerminal objects being monitored for them.
     */
    @Autowired
    private Hashtable<Long, CiscoTerminal> terminalRegistry;

    public CiscoTerminalShutdownTask(Terminal terminal) {
        this.terminal = terminal;
    }

    @Override
    public void run() {
        try {
            logger.info("Shutting down terminal. terminal = {}", terminal);

            CiscoTerminal ciscoTerminal = terminalRegistry.get(terminal.getId());

            if (ciscoTerminal != null) {

                TerminalObserver[] terminalObservers = ciscoTerminal.getObservers();

                for (TerminalObserver terminalObserver : terminalObservers) {

                    if (terminalObserver instanceof TerminalJtapiEventDispatcher) {

                        // Only a dispatcher registered for this exact terminal id is detached.
                        // Dispatchers of other model terminals sharing the same CiscoTerminal are
                        // kept.
                        if (((TerminalJtapiEventDispatcher) terminalObserver).getTerminalId().equals(terminal.getId())) {

                            ciscoTerminal.removeObserver((TerminalJtapiEventDispatcher) terminalObserver);
                            ciscoTerminal.removeCallObserver((TerminalJtapiEventDispatcher) terminalObserver);

                            // The entry is removed only after both observer removals succeed. If
                            // either throws, the catch below logs it and the entry stays.
                            terminalRegistry.remove(terminal.getId());

                            logger.debug("Successfully shut down terminal. terminal = {}, sciscoTerminal = {}",
                                    terminal, ciscoTerminal);
                            // Stops at the first matching dispatcher, so later observers are not
                            // examined.
                            return;
                        }
                    }
                }

            } else {
                // No registry entry exists for this terminal id, so there is nothing to detach.
                logger.warn("Shutdown requested on uninitialized terminal. terminal = {}", terminal);
            }
        } catch (Exception e) {
            logger.error(" Exception caught shutting down terminal. terminal = {} , error = {}, cause = {}",
                    terminal, e.getMessage(), e.getCause());
        }
    }

    public void setTerminalRegistry(Hashtable<Long, CiscoTerminal> terminalRegistry) {
        this.terminalRegistry = terminalRegistry;
    }
}
