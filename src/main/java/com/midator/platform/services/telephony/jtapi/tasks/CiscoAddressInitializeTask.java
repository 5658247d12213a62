/*
 * Runs one Address through JTAPI monitoring setup as a prototype Runnable. It resolves the
 * CiscoProvider from the terminal's provider id and gets a filtered CiscoAddress from
 * CiscoAddressSetupHelper. Then, holding the addressRegistry lock, it stores an initial status
 * row, attaches a new AddressJtapiEventDispatcher as address and call observer, and registers the
 * CiscoAddress under the address id. Injected fields are set only after construction, so
 * afterPropertiesSet must have built the transaction template before run is called. Any Throwable
 * is logged and not rethrown.
 */
package com.midator.platform.services.telephony.jtapi.tasks;

import com.midator.platform.presence.service.status.Status;
import com.midator.platform.presence.service.status.model.StatusEntry;
import com.midator.platform.presence.service.status.persistence.StatusDao;
import com.midator.platform.services.telephony.jtapi.AddressJtapiEventDispatcher;
import com.midator.platform.services.telephony.model.Address;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoProvider;

import java.util.Hashtable;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Prototype scope gives each bean request its own instance, so the final address field ties one
 * task to one Address.
 */
@Component("ciscoAddressInitializeTask")
@Scope(value = "prototype")
public class CiscoAddressInitializeTask implements Runnable {
    /* Logging and Tracing */
    private final Logger logger = LoggerFactory.getLogger(CiscoAddressInitializeTask.class);

    /* Target of task */
    private final Address address;

    @Autowired
    private CiscoAddressSetupHelper ciscoAddressSetupHelper;

    /**
     * Maps Address id to its monitored CiscoAddress, and also serves as the lock for the
     * check-then-register sequence in run. An id is put here only after its observers are
     * attached.
     */
    @Autowired
    private Hashtable<Long, CiscoAddress> addressRegistry;

    /**
     * Looked up by the terminal's provider id, not the real provider id used for the status row.
     */
    @Autowired
    private Hashtable<Long, CiscoProvider> providerRegistry;

    @Autowired
    private StatusDao statusDao;

    /* For manual construction of JtapiEventDispatchers */
    @Autowired
    private BeanFactory beanFactory;
    /* Status updates execute within a transaction
     * and participate in the current transaction, if any
     */
    @Autowired
    private PlatformTransactionManager platformTransactionManager;
    /**
     * Stays null until afterPropertiesSet runs, so a task built outside the container fails at
     * execute with an exception that the catch in run logs.
     */
    private TransactionTemplate transactionTemplate;

    /* Explicit constructor required with final members */
    public CiscoAddressInitializeTask(Address address) {
        this.address = address;
    }

    /**
     * This sets up the transaction management within each task.
     */
    @PostConstruct
    public void afterPropertiesSet() {
        // REQUIRED propagation joins a transaction already open on the calling thread or starts a
        // new one. It is read-write because the callback may save a new StatusEntry.
        DefaultTransactionDefinition transactionDefinition =
                new DefaultTransactionDefinition();
        transactionDefinition.setPropagationBehavior(
                TransactionDefinition.PROPAGATION_REQUIRED);
        transactionDefinition.setReadOnly(false);
        transactionTemplate =
                new TransactionTemplate(
                        platformTransactionManager,
                        transactionDefinition);
    }

    @Override
    public void run() {
        try {
            logger.info("Initializing address. address = {}", address);

            // An unknown provider id leads to the warning branch at the end. A null terminal
            // throws here and is handled by the catch-all.
            CiscoProvider ciscoProvider = providerRegistry.get(address.getTerminal().getProviderId());
            if (ciscoProvider != null) {

                // Returns null when the provider is out of service or no matching address is
                // found, which leads to the "Unable to set-up" warning.
                CiscoAddress ciscoAddress = ciscoAddressSetupHelper.setUpCiscoAddress(ciscoProvider, address.getName(), address.getPartition());

                // Hashtable's own methods lock on the table itself, so this block uses the same
                // monitor. It makes containsKey, the observer setup and put atomic, so two tasks
                // for the same id cannot both attach dispatchers.
                synchronized (addressRegistry) {
                    if (ciscoAddress != null) {
                        // A second initialization of a registered id only logs a warning. No extra
                        // dispatcher is added and the status row is not touched.
                        if (!addressRegistry.containsKey(address.getId())) {
                            logger.info("Registering address. address = {}, ciscoAddress = {}", address, ciscoAddress);

                            /* State 1 means the address is in service */
                            final Status addressStatus = ((ciscoAddress.getState() == 1)
                                    ? Status.AVAILABLE
                                    : Status.UNAVAILABLE);

                            // If the callback throws, the template rolls back any transaction it
                            // started, the exception reaches the catch-all, and the address is
                            // left unregistered.
                            transactionTemplate.execute(new TransactionCallbackWithoutResult() {
                                @Override
                                protected void doInTransactionWithoutResult(TransactionStatus status) {
                                    logger.info("Initializing address status. address = {}, addressStatus = {}", address, addressStatus);

                                    // Rows are keyed by number, terminal name, real provider id
                                    // and the type string "Address", which is the simple class
                                    // name.
                                    StatusEntry statusEntry = statusDao.findByNumberAndDeviceNameAndProviderIdAndType(address.getName(),
                                            address.getTerminal().getName(), address.getTerminal().getRealProviderId(),
                                            Address.class.getSimpleName());

                                    // An existing row is left as is, so its stored status is not
                                    // replaced by the state read just now.
                                    if (statusEntry == null) {
                                        logger.debug("It does not exist need to be added ", address.getTerminal().getRealProviderId(), address.getName());

                                        statusEntry = new StatusEntry();

                                        statusEntry.setNumber(address.getName());
                                        statusEntry.setProviderId(address.getTerminal().getRealProviderId());
                                        statusEntry.setStatus(addressStatus);
                                        statusEntry.setDeviceName(address.getTerminal().getName());
                                        statusEntry.setType(Address.class.getSimpleName());
                                        statusDao.save(statusEntry);
                                    }
                                }
                            });


                            /* Manually build each event dispatcher and observe. */
                            AddressJtapiEventDispatcher addressJtapiEventDispatcher = (AddressJtapiEventDispatcher) beanFactory.getBean("addressJtapiEventDispatcher",
                                    new Object[]{address.getId(), address.getTerminal().getUserId()});
                            // A single dispatcher receives both address and call events.
                            // CiscoAddressShutdownTask later finds it by address id to remove both
                            // registrations.
                            ciscoAddress.addObserver(addressJtapiEventDispatcher);
                            ciscoAddress.addCallObserver(addressJtapiEventDispatcher);
                            logger.debug("observers were added into address: " + address.getName());

                            // Registration comes last, so if observer setup throws, the id stays
                            // absent and a later task can try again.
                            addressRegistry.put(address.getId(), ciscoAddress);
                        } else {
                            logger.warn("The address was already on the registry. address = {}", address);
                        }
                    } else {
                        logger.warn("Unable to set-up CiscoAddress for address. address = {}", address);
                    }
                }
            } else {
                logger.warn("Requested address initialization on unknown provider. address = {}", address);
            }
        } catch (Throwable e) {
            // Catching Throwable keeps errors as well as exceptions from leaving run. Only the
            // message and cause are logged, not the stack trace.
            logger.error(" Exception caught initializing address. address = {},  error = {}, cause = {}",
                    address, e.getMessage(), e.getCause());
        }

    }

}
