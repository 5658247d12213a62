/*
 * For one provider id, registers emergency 911 devices as telephony terminals and addresses, then
 * starts Cisco initialization for them. Inside one read-write transaction it reads the provider's
 * group configs and, for each group, fetches the emergency devices from the device repository. It
 * persists a Terminal per device unless an equal one was already added in this run, and an
 * emergency Address per device, collecting both in a TerminalAndAddressesAddedEvent. Once execute
 * returns, it submits a CiscoTerminalInitializeTask for each new terminal, then a
 * CiscoAddressInitializeTask for each new address, waiting on each one in turn.
 */
package com.midator.platform.services.telephony.jtapi.tasks;

import com.midator.platform.mongo.model.Device;
import com.midator.platform.mongo.repository.DeviceRepository;
import com.midator.platform.services.telephony.model.Address;
import com.midator.platform.services.telephony.model.GroupConfig;
import com.midator.platform.services.telephony.model.Terminal;
import com.midator.platform.services.telephony.model.events.AddressAddedEvent;
import com.midator.platform.services.telephony.model.events.TerminalAddedEvent;
import com.midator.platform.services.telephony.persistence.AddressDao;
import com.midator.platform.services.telephony.persistence.GroupConfigDao;
import com.midator.platform.services.telephony.persistence.ProviderDao;
import com.midator.platform.services.telephony.persistence.TerminalDao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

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
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

@Component("emergency911RegistrationTask")
@Scope("prototype")
public class Emergency911RegistrationTask implements Runnable {

    private final Logger logger = LoggerFactory.getLogger(CiscoAddressInitializeTask.class);
    /**
     * Used both to select group configs and as the provider id stored on every created terminal.
     */
    private final Long realProviderId;
    @Autowired
    private DeviceRepository deviceRepository;
    @Autowired
    private GroupConfigDao groupConfigDao;
    @Autowired
    private ProviderDao providerDao;
    @Autowired
    private TerminalDao terminalDao;
    @Autowired
    private AddressDao addressDao;
    @Autowired
    private ExecutorService monitoredLineExecutorService;
    @Autowired
    private BeanFactory beanFactory;
    @Autowired
    private PlatformTransactionManager platformTransactionManager;
    /**
     * Built in afterPropertiesSet, so run only works on an instance that Spring has finished
     * initializing.
     */
    private TransactionTemplate transactionTemplate;

    public Emergency911RegistrationTask(Long realProviderId) {
        this.realProviderId = realProviderId;
    }

    /**
     * PROPAGATION_REQUIRED joins a surrounding transaction if one exists and starts one otherwise.
     * It is not read-only because the callback inserts rows.
     */
    @PostConstruct
    public void afterPropertiesSet() {
        DefaultTransactionDefinition transactionDefinition = new DefaultTransactionDefinition();
        transactionDefinition.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        transactionDefinition.setReadOnly(false);
        transactionTemplate = new TransactionTemplate(platformTransactionManager, transactionDefinition);
    }

    @Override
    public void run() {

        // If the callback throws, every insert made in it is rolled back and the exception leaves
        // run, so no initialization task is submitted.
        TerminalAndAddressesAddedEvent terminalAndAddressesAddedEvent = transactionTemplate.execute(new TransactionCallback<TerminalAndAddressesAddedEvent>() {
            @Override
            public TerminalAndAddressesAddedEvent doInTransaction(TransactionStatus status) {

                List<GroupConfig> groupConfigList = groupConfigDao.getByProviderId(realProviderId);

                TerminalAndAddressesAddedEvent terminalAndAddressesAddedEvent = new TerminalAndAddressesAddedEvent();

                List<Terminal> tmpAddedTerminals = new ArrayList<Terminal>();
                List<TerminalAddedEvent> terminalAddedEvents = new ArrayList<TerminalAddedEvent>();
                List<AddressAddedEvent> addressAddedEvents = new ArrayList<AddressAddedEvent>();
                List<Address> addresses = new ArrayList<Address>();
                List<Terminal> terminals = new ArrayList<Terminal>();

                for (GroupConfig group : groupConfigList) {
                    List<Device> deviceList = deviceRepository.findEmergency911DeviceByGroupId(group.getExternalGroupId());
                    for (Device device : deviceList) {
                        // A fresh Terminal is built for every device, and providerDao.findOne is
                        // called once per device.
                        Terminal t = new Terminal();
                        Address a = new Address();
                        t.setName(device.getName());
                        t.setProvider(providerDao.findOne(realProviderId));
                        t.setRealProviderId(realProviderId);
                        t.setLabel(device.getName());
                        // Deduplication relies on Terminal.equals against the terminals added
                        // earlier in this run. For example, two devices with the same name in
                        // different groups yield one persisted terminal but two addresses.
                        if (!tmpAddedTerminals.contains(t)) {
                            tmpAddedTerminals.add(t);
                            terminalDao.create(t);
                            TerminalAddedEvent terminalAddedEvent = new TerminalAddedEvent(t);
                            // Both event kinds take their user id from the terminal.
                            terminalAddedEvent.setUserId(t.getUserId());
                            terminalAddedEvents.add(terminalAddedEvent);
                            terminals.add(t);
                        }
                        // The address carries the device number as name and label, the group's
                        // external id, the partition, and is flagged as an emergency address.
                        a.setName(device.getNumber());
                        a.setLabel(device.getNumber());
                        a.setGroupId(group.getExternalGroupId());
                        a.setEmergency(true);
                        a.setPartition(device.getPartition());
                        a.setTerminal(t);
                        addressDao.create(a);
                        AddressAddedEvent addressAddedEvent = new AddressAddedEvent(a);
                        addressAddedEvent.setUserId(t.getUserId());
                        addressAddedEvents.add(addressAddedEvent);
                        addresses.add(a);
                    }
                }
                terminalAndAddressesAddedEvent.addressesAddedEvent = addressAddedEvents;
                terminalAndAddressesAddedEvent.terminalsAddedEvent = terminalAddedEvents;
                terminalAndAddressesAddedEvent.addressAdded = addresses;
                terminalAndAddressesAddedEvent.terminalAdded = terminals;

                logger.debug("Emergency Terminals and Addresses added correctly");
                return terminalAndAddressesAddedEvent;
            }
        });

        // futureTask.get blocks until each task ends, so tasks run one at a time, and every
        // terminal is initialized before any address.
        for (Terminal t : terminalAndAddressesAddedEvent.terminalAdded) {
            logger.debug("Terminal needs to be added to cisco, then run thread");
            try {
                CiscoTerminalInitializeTask ciscoTerminalInitializeTask = (CiscoTerminalInitializeTask)
                        beanFactory.getBean("ciscoTerminalInitializeTask", t);
                Future<?> futureTask = monitoredLineExecutorService.submit(ciscoTerminalInitializeTask);
                futureTask.get();
            } catch (Throwable e) {
                logger.error(" monitoredLineExecutorService sumbit execution of ciscoTerminalInitializeTask. Terminal = {} , error = {}, cause = {}",
                        t.getName(), e.getMessage(), e.getCause());
            }
        }
        for (Address a : terminalAndAddressesAddedEvent.addressAdded) {
            logger.debug("Address needs to be added to cisco, then run thread");
            try {
                CiscoAddressInitializeTask ciscoAddressInitializeTask = (CiscoAddressInitializeTask)
                        beanFactory.getBean("ciscoAddressInitializeTask", a);
                Future<?> futureTask = monitoredLineExecutorService.submit(ciscoAddressInitializeTask);
                futureTask.get();
            } catch (Throwable e) {
                logger.error(" monitoredLineExecutorService sumbit execution of ciscoAddressInitializeTask. Address = {} , error = {}, cause = {} ",
                        a.getName(), e.getMessage(), e.getCause());
            }
        }
    }

    /**
     * Carries the results of the transaction out to run. Of its lists, run reads only
     * terminalAdded and addressAdded.
     */
    public class TerminalAndAddressesAddedEvent {
        public List<AddressAddedEvent> addressesAddedEvent = new ArrayList<AddressAddedEvent>();
        public List<TerminalAddedEvent> terminalsAddedEvent = new ArrayList<TerminalAddedEvent>();
        public List<Address> addressAdded = new ArrayList<Address>();
        public List<Terminal> terminalAdded = new ArrayList<Terminal>();
    }


}
