/*
 * Undoes CiscoAddressInitializeTask for one Address. It reads the CiscoAddress registered under
 * the address id and finds the AddressJtapiEventDispatcher carrying that id. That dispatcher is
 * removed as both address observer and call observer, and the registry entry is dropped. If no
 * matching dispatcher is found, the entry stays and nothing is removed. Exceptions are logged, not
 * rethrown.
 */
package com.midator.platform.services.telephony.jtapi.tasks;

import com.midator.platform.services.telephony.jtapi.AddressJtapiEventDispatcher;
import com.midator.platform.services.telephony.model.Address;
import com.cisco.jtapi.extensions.CiscoAddress;

import java.util.Hashtable;

import javax.telephony.AddressObserver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("ciscoAddressShutdownTask")
@Scope(value = "prototype")
public class CiscoAddressShutdownTask implements Runnable {
    /* Logging and Tracing */
    private final Logger logger = LoggerFactory.getLogger(CiscoAddressShutdownTask.class);

    /* Target of task */
    private final Address address;

    @Autowired
    private Hashtable<Long, CiscoAddress> addressRegistry;


    /* Explicit constructor required with final members */
    public CiscoAddressShutdownTask(Address address) {
        this.address = address;
    }

    /**
     * Lets the registry be supplied directly instead of being autowired.
     */
    public void setAddressRegistry(Hashtable<Long, CiscoAddress> addressRegistry) {
        this.addressRegistry = addressRegistry;
    }

    @Override
    public void run() {
        try {
            logger.info("Shutting down address. address = {}", address);

            // An id that was never registered, or was already shut down, gives the warning branch.
            CiscoAddress ciscoAddress = addressRegistry.get(address.getId());

            if (ciscoAddress != null) {
                /* Remove the first JtapiEventDispatch observer that belongs to this address. */
                for (AddressObserver addressObserver : ciscoAddress.getObservers()) {
                    if (addressObserver instanceof AddressJtapiEventDispatcher) {
                        // Address records that resolve to the same provider, name and partition
                        // share one cached CiscoAddress. Matching on id removes only this
                        // address's dispatcher and leaves the others in place.
                        if (((AddressJtapiEventDispatcher) addressObserver).getAddressId().equals(address.getId())) {
                            ciscoAddress.removeObserver((AddressJtapiEventDispatcher) addressObserver);
                            ciscoAddress.removeCallObserver((AddressJtapiEventDispatcher) addressObserver);
                            // The entry is removed only after a matching dispatcher is detached.
                            // Otherwise the id stays registered, and a later initialize task will
                            // report it as already registered.
                            addressRegistry.remove(address.getId());
                            logger.debug("Successfully shut down address. address = {}, ciscoAddress = {}", address, ciscoAddress);
                            // The initialize task refuses a second registration per id, so at most
                            // one dispatcher should match.
                            break;
                        }
                    }
                }
            } else {
                logger.warn("Shutdown requested on uninitialized address. address = {}", address);
            }
        } catch (Exception e) {
            // Only Exception is caught here, so Errors still propagate out of run.
            logger.error(" Exception caught shutting down address. address = {}, error = {}, cause = {}",
                    address, e.getMessage(), e.getCause());
        }
    }

}
