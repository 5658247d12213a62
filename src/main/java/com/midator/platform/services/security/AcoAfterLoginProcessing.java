/*
 * Prepares a logged-in user's telephony state: it looks up the user's group configuration and asks
 * the AXL query service for the devices and lines of a named device. It then deletes the terminals
 * and addresses the user already has, stores fresh Terminal and Address rows, and starts Cisco
 * initialize tasks for them. Database work runs through one TransactionTemplate built at startup,
 * while Cisco initialize and shutdown tasks run on monitoredLineExecutorService and are awaited
 * one at a time. It also registers users and posts UserAddedEvent, resolves a user's
 * ProviderConfig, hands speed-dial loading to a separate executor, and schedules a repeating hunt
 * task per group when the group's hunt pilots are not all present in the shared huntRegistry.
 */
package com.midator.platform.services.security;

import com.midator.platform.exceptions.ExceptionDeviceNotFound;
import com.midator.platform.mongo.model.Group;
import com.midator.platform.mongo.repository.GroupRepository;
import com.midator.platform.services.axl_query.AxlQueryService;
import com.midator.platform.services.axl_query.model.DeviceAndLine;
import com.midator.platform.services.axl_query.model.DeviceAndLines;
import com.midator.platform.services.security.model.User;
import com.midator.platform.services.security.model.events.UserAddedEvent;
import com.midator.platform.services.security.persistence.UserDao;
import com.midator.platform.services.telephony.jtapi.tasks.CiscoAddressInitializeTask;
import com.midator.platform.services.telephony.jtapi.tasks.CiscoAddressShutdownTask;
import com.midator.platform.services.telephony.jtapi.tasks.CiscoTerminalInitializeTask;
import com.midator.platform.services.telephony.jtapi.tasks.CiscoTerminalShutdownTask;
import com.midator.platform.services.telephony.model.Address;
import com.midator.platform.services.telephony.model.GroupConfig;
import com.midator.platform.services.telephony.model.HuntsPilot;
import com.midator.platform.services.telephony.model.Provider;
import com.midator.platform.services.telephony.model.ProviderConfig;
import com.midator.platform.services.telephony.model.RuleProcessor;
import com.midator.platform.services.telephony.model.RuleType;
import com.midator.platform.services.telephony.model.Terminal;
import com.midator.platform.services.telephony.model.events.AddressAddedEvent;
import com.midator.platform.services.telephony.model.events.AddressRemovedEvent;
import com.midator.platform.services.telephony.model.events.TerminalAddedEvent;
import com.midator.platform.services.telephony.model.events.TerminalRemovedEvent;
import com.midator.platform.services.telephony.persistence.AddressDao;
import com.midator.platform.services.telephony.persistence.GroupConfigDao;
import com.midator.platform.services.telephony.persistence.ProviderConfigDao;
import com.midator.platform.services.telephony.persistence.ProviderDao;
import com.midator.platform.services.telephony.persistence.RuleDao;
import com.midator.platform.services.telephony.persistence.TerminalDao;
import com.google.common.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

@Service("acoAfterLoginProcessingService")
public class AcoAfterLoginProcessing {

    private final Logger logger = LoggerFactory.getLogger(AcoAfterLoginProcessing.class);

    @Autowired
    private AxlQueryService axlQueryService;

    @Autowired
    private AddressDao addressDao;

    @Autowired
    private TerminalDao terminalDao;

    @Autowired
    private UserDao userDao;

    @Autowired
    private ProviderConfigDao providerConfigDao;

    @Autowired
    private ProviderDao providerDao;

    /**
     * Runs acoSpeedDialEntriesLoader beans; submissions to it are not awaited.
     */
    @Autowired
    private ExecutorService speedDialExecutorService;

    /**
     * Runs the Cisco initialize and shutdown tasks; every caller in this class blocks on the
     * returned Future, so the tasks for one call run one after another.
     */
    @Autowired
    private ExecutorService monitoredLineExecutorService;

    @Autowired
    private ScheduledExecutorService scheduledExecutorService;

    @Autowired
    private EventBus eventBus;

    @Autowired
    private BeanFactory beanFactory;

    @Autowired
    private RuleProcessor ruleProcessor;

    @Autowired
    private RuleDao ruleDao;

    @Autowired
    private PlatformTransactionManager platformTransactionManager;

    /**
     * Built in afterPropertiesSet; every database step in this class goes through it, so none of
     * these methods can run before the post-construct call.
     */
    private TransactionTemplate transactionTemplate;
    
    /**
     * Shared registry keyed by queue server URL, a colon and a hunt pilot number; setHuntPilot
     * only reads its keys to decide whether a hunt task is needed.
     */
    @Autowired
    private Hashtable<String, ArrayList<HuntsPilot>> huntRegistry;

    @Autowired
    private GroupRepository groupRepository;
    
    @Autowired
    private GroupConfigDao groupConfigDao;

    /**
     * One scheduled hunt task per external group id, guarded by synchronizing on the map itself
     * because HashMap has no locking of its own.
     */
    private final Map<String, ScheduledFuture<?>> huntTasks = new HashMap<>();


    /**
     * PROPAGATION_REQUIRED makes each execute call join a transaction already active on the
     * calling thread, or otherwise start a new read-write one.
     */
    @PostConstruct
    public void afterPropertiesSet() {
        DefaultTransactionDefinition transactionDefinition = new DefaultTransactionDefinition();
        transactionDefinition.setPropagationBehavior(TransactionTemplate.PROPAGATION_REQUIRED);
        transactionDefinition.setReadOnly(false);
        transactionTemplate = new TransactionTemplate(platformTransactionManager, transactionDefinition);
    }
    /**
     * Rebuilds the user's terminals and addresses from the device named deviceName. Order matters:
     * the device is queried before anything is removed, so an unknown device throws
     * ExceptionDeviceNotFound and leaves the user's existing rows in place; only then are the old
     * rows for the user's email removed and new ones created.
     */
    public void setTerminalsAndAddressesForUser(final User user,final String deviceName) throws ExceptionDeviceNotFound{


        logger.debug("[setTerminalsAndAddressesForUser] Setting terminals, for grooup id {}",user.getGroupId());
        // Group config is read in its own short transaction; if no config exists for the group id,
        // gr is null and the next use of it throws NullPointerException.
        GroupConfig gr =  transactionTemplate.execute(new TransactionCallback<GroupConfig>() {
            @Override
            public GroupConfig doInTransaction(TransactionStatus status) {
                GroupConfig gr =groupConfigDao.getByExternalGroupId(user.getGroupId());
                return gr;
            }
        });
            Long providerId = gr.getProviderId();
            logger.debug("[setTerminalsAndAddressesForUser] providerId selected: {} ",providerId);
            DeviceAndLines deviceAndLines = axlQueryService.queryDevicesAndLines(providerId,deviceName);
            if (deviceAndLines == null) {
                logger.debug("No Device or Line Found check axl query package:" + deviceName);
                throw new ExceptionDeviceNotFound("Device not found:" + deviceName);
            }
            removeUserAndTerminalsAndAddresses(user.getEmail());
            setUserTerminalsAndAddresses(user,providerId,deviceAndLines,user.getGroupId());
    }

    /**
     * Creates one Terminal per distinct device and one Address per DeviceAndLine entry inside a
     * single transaction callback. After execute returns, it initializes each new terminal and
     * then each new address at CUCM, outside the callback.
     */
    private void setUserTerminalsAndAddresses(final User user, final Long providerId,final DeviceAndLines deviceAndLines,final String groupId) {
        TerminalAndAddressesAddedEvent terminalAndAddressesAddedEvent =  transactionTemplate.execute(new TransactionCallback<TerminalAndAddressesAddedEvent>() {
            @Override
            public TerminalAndAddressesAddedEvent doInTransaction(TransactionStatus status) {
                TerminalAndAddressesAddedEvent terminalAndAddressesAddedEvent = new TerminalAndAddressesAddedEvent();
                List<Terminal> tmpAddedTerminals = new ArrayList<Terminal>();
                List<TerminalAddedEvent> terminalAddedEvents = new ArrayList<>();
                List<AddressAddedEvent> addressAddedEvents = new ArrayList<>();
                List<Address> addresses = new ArrayList<>();
                List<Terminal> terminals = new ArrayList<>();
                GroupConfig gr = groupConfigDao.getByExternalGroupId(groupId);
                // The provider row comes from providerConfigDao and its id is stored as
                // realProviderId on each terminal; a missing row leaves realProviderId null
                // instead of failing.
                Provider realProvider = (Provider) providerConfigDao.findOne(gr.getProviderId());
                Long realProviderId = realProvider!=null?realProvider.getId():null;
                try{
                    ruleDao.findAllByTypeAndGroupId(RuleType.DIRECTORY, user.getGroupId());
                    Collection<DeviceAndLine> devicesAndLines = deviceAndLines.getDeviceAndLines();
                    // Each entry pairs one device with one line, so a device with two lines
                    // appears twice: entries (SEP1, 100) and (SEP1, 200) give one Terminal SEP1
                    // and two Addresses, 100 and 200.
                    for (DeviceAndLine deviceAndLine : devicesAndLines) {
                        Terminal t = new Terminal();
                        Address a = new Address();
                        t.setName(deviceAndLine.getdName());
                        t.setProvider(providerDao.findOne(providerId));
                        t.setRealProviderId(realProviderId);
                        t.setUserId(user.getId());
                        t.setLabel(deviceAndLine.getdName());
                        // Duplicate detection relies on Terminal's equals over the fields set
                        // above; only the first occurrence of a device is created and announced.
                        if (!tmpAddedTerminals.contains(t)) {
                            tmpAddedTerminals.add(t);
                            terminalDao.create(t);
                            TerminalAddedEvent terminalAddedEvent = new TerminalAddedEvent(t);
                            terminalAddedEvent.setUserId(t.getUserId());
                            terminalAddedEvents.add(terminalAddedEvent);
                            terminals.add(t);
                        }
                        // The address is tied to the terminal read back by device name, user id
                        // and provider id, which also finds a terminal created on an earlier pass
                        // for the same device; if none is found, tiedTerminal is null and
                        // getUserId below throws, rolling everything back.
                        Terminal tiedTerminal = terminalDao.findOneByDeviceNameAndUserIdAndProviderId(deviceAndLine.getdName(), user.getId(), providerId);
                        String number = deviceAndLine.getnDnorpattern();
                        a.setName(number);
                        a.setLabel(number);
                        a.setTerminal(tiedTerminal);
                        a.setPartition(deviceAndLine.getRpName());
                        addressDao.create(a);
                        AddressAddedEvent addressAddedEvent = new AddressAddedEvent(a);
                        addressAddedEvent.setUserId(tiedTerminal.getUserId());
                        addressAddedEvents.add(addressAddedEvent);
                        addresses.add(a);
                    }
                }catch(Exception e){
                    logger.error(" Error adding terminals or addresses to the DB, group = {}, provider = {}, error = {}, cause = {}", new Object[]{groupId,realProviderId, e.getMessage(), e.getCause()});
                    // Rethrowing as RuntimeException makes TransactionTemplate roll back every
                    // terminal and address created in this call, and the caller sees the failure.
                    throw new RuntimeException(e);

                }

                terminalAndAddressesAddedEvent.addressesAddedEvent = addressAddedEvents;
                terminalAndAddressesAddedEvent.terminalsAddedEvent = terminalAddedEvents;
                terminalAndAddressesAddedEvent.addressAdded = addresses;
                // Only terminals newly created in this call are returned, alongside every address;
                // these two lists drive the initialize loops below.
                terminalAndAddressesAddedEvent.terminalAdded = terminals;
                logger.debug("Terminals and Addresses added correctly");
                return terminalAndAddressesAddedEvent;
            }
        });

        //initialize terminals at CUCM
        for(Terminal t : terminalAndAddressesAddedEvent.terminalAdded){
            logger.debug("Terminal needs to be added to cisco, then run thread");
            try{
                CiscoTerminalInitializeTask ciscoTerminalInitializeTask = (CiscoTerminalInitializeTask) beanFactory
                        .getBean("ciscoTerminalInitializeTask", new Object[]{t});
                Future<?> futureTask = monitoredLineExecutorService.submit(ciscoTerminalInitializeTask);
                // get() blocks until the task finishes, so terminals initialize strictly one at a
                // time and all before any address; a failing task is logged and the loop moves on
                // to the next terminal.
                futureTask.get();
            }catch(Throwable e){
                logger.error(" monitoredLineExecutorService sumbit execution of ciscoTerminalInitializeTask. Terminal = {} , error = {}, cause = {}", new Object[]{t.getName(), e.getMessage(), e.getCause()});
            }
        }
        //initialize lines at CUCM
        for(Address a: terminalAndAddressesAddedEvent.addressAdded){
            logger.debug("Address needs to be added to cisco, then run thread");
            try{
                CiscoAddressInitializeTask ciscoAddressInitializeTask = (CiscoAddressInitializeTask) beanFactory
                        .getBean("ciscoAddressInitializeTask", new Object[]{a});
                Future<?> futureTask = monitoredLineExecutorService.submit(ciscoAddressInitializeTask);
                // Each address task is awaited in turn; a failure is logged and does not stop
                // later addresses.
                futureTask.get();
            }catch(Throwable e){
                logger.error(" monitoredLineExecutorService sumbit execution of ciscoAddressInitializeTask. Address = {} , error = {}, cause = {} ", new Object[]{a.getName(), e.getMessage(), e.getCause()});
            }
        }

    }

    /**
     * Persists the user in a transaction and posts UserAddedEvent only after execute returns, so
     * the event is not posted when create fails; that failure is rethrown as RuntimeException,
     * rolling back and reaching the caller.
     */
    public void addUser(final User user) {
        transactionTemplate.execute(new TransactionCallbackWithoutResult() {
            @Override
            protected void doInTransactionWithoutResult(TransactionStatus status) {
                try{
                    userDao.create(user);
                }catch(Exception e){
                    logger.error(" Error adding user to the DB, user = {}, error = {}, cause = {}", new Object[]{user,e.getMessage(),e.getCause()});
                    throw new RuntimeException(e);
                }
            }
        });

        logger.debug("Adding UserAddedEvent to eventBus");
        eventBus.post(new UserAddedEvent(user));
    }

    /**
     * Finds the stored user with this email and deletes every terminal under both its current id
     * and its old id, removing each terminal's addresses first. Each address and terminal is shut
     * down at Cisco and awaited before its row is deleted; a shutdown error is logged and the row
     * is still deleted. A null email or unknown user does nothing, and errors inside the callback
     * are logged, not rethrown.
     */
    public void removeUserAndTerminalsAndAddresses(final String email) {
        transactionTemplate.execute(new TransactionCallbackWithoutResult() {
            @Override
            protected void doInTransactionWithoutResult(TransactionStatus status) {
                try {
                    if (email != null) {
                        User userInDb = userDao.findOneByEmail(email);

                        if (userInDb != null) {
                            Long idToRemove = userInDb.getId();
                            Long idOldToRemove = userInDb.getOldId();
                            Collection<Terminal> terminals = terminalDao.findByUserId(idToRemove);
                            // Terminals under the old id are appended to the same collection, so
                            // both sets go through the same shutdown and delete steps.
                            terminals.addAll(terminalDao.findByUserId(idOldToRemove));
                            for (Terminal t : terminals) {
                                Collection<Address> addressesAndTerminals = addressDao.findByTerminalId(t.getId());
                                for (Address addressTerminal : addressesAndTerminals) {
                                    logger.debug("Deleting address: " + addressTerminal
                                        .getName());
                                    try {
                                        CiscoAddressShutdownTask ciscoAddressShutdownTask = (CiscoAddressShutdownTask) beanFactory
                                            .getBean("ciscoAddressShutdownTask", new Object[] {addressTerminal});
                                        logger.debug("Shutdown address: " + addressTerminal
                                            .getName());
                                        Future<?> futureTask = monitoredLineExecutorService.submit(ciscoAddressShutdownTask);
                                        futureTask.get();
                                    } catch (Throwable e) {
                                        logger.error(" Shutting down Address error: " + e);
                                    }
                                    // Addresses are deleted before their terminal, which each of
                                    // them references through setTerminal.
                                    addressDao.delete(addressTerminal);
                                }
                                logger.debug("Deleting terminal: " + t.getName());
                                try {
                                    CiscoTerminalShutdownTask ciscoTerminalShutdownTask = (CiscoTerminalShutdownTask) beanFactory
                                        .getBean("ciscoTerminalShutdownTask", new Object[] {t});
                                    logger.debug("Shutdown terminal: " + t);
                                    Future<?> futureTask = monitoredLineExecutorService.submit(ciscoTerminalShutdownTask);
                                    futureTask.get();
                                } catch (Throwable e) {
                                    logger.error(" Shutting down Address error: " + e);
                                }
                                terminalDao.delete(t);
                            }
                        }
                    }

                } catch (Exception e) {
                    logger.error(" Error removing terminals, addresses or user to the DB, email = {}, error = {}, cause = {}", new Object[]{email, e.getMessage(), e.getCause()});
                }
            }
        });
    }
    /**
     * Turns any failure while queuing the speed-dial load into BadCredentialsException, so a
     * Spring Security caller treats it as a failed login.
     */
    public void setSpeedDial(User user) throws BadCredentialsException {
        try{
            setSpeedDialEntries(user);
        }catch (Exception e) {
            logger.error(" Error setting SpeedDials user = {}, error = {}, cause = {}", new Object[]{user, e.getMessage(), e.getCause()});
            throw new BadCredentialsException("Cannot set speed dial for the current user");
        }
    }

    /**
     * Resolves the user's group to its ProviderConfig; any error, including a missing group
     * config, becomes BadCredentialsException, while a null result from providerConfigDao is
     * returned as null.
     */
    public ProviderConfig getProvideConfig(User user) throws BadCredentialsException {
        ProviderConfig providerConfig = null;
        try{
            providerConfig = getProviderConfig(user.getGroupId());
        }catch (Exception e) {
            logger.error(" Error setting Provider user = {}, error = {}, cause = {}", new Object[]{user, e.getMessage(), e.getCause()});
            throw new BadCredentialsException("Cannot Establish The correct Provider for this user, please verify configurations");
        }
        return providerConfig;
    }

    /**
     * Uses two separate transactions: the first maps the external group id to a provider id, and
     * the second loads that ProviderConfig.
     */
    private ProviderConfig getProviderConfig(String groupId){
        GroupConfig gr =  transactionTemplate.execute(new TransactionCallback<GroupConfig>() {
            @Override
            public GroupConfig doInTransaction(TransactionStatus status) {
                GroupConfig gr = groupConfigDao.getByExternalGroupId(groupId);
                return gr;
            }
        });
        final Long providerId = gr.getProviderId();
        ProviderConfig existingProvider = transactionTemplate.execute(new TransactionCallback<ProviderConfig>() {
            @Override
            public ProviderConfig doInTransaction(TransactionStatus status) {
                return providerConfigDao.findOne(providerId);
            }
        });
        return existingProvider;
    }

    /**
     * Queues an acoSpeedDialEntriesLoader bean built for this user and returns without waiting;
     * bean creation or submission errors are only logged.
     */
    public void setSpeedDialEntries(User user) {
        try{
            Runnable acoSpeedDialEntriesLoader = (Runnable) beanFactory
                    .getBean("acoSpeedDialEntriesLoader", new Object[]{user});
            speedDialExecutorService.submit(acoSpeedDialEntriesLoader);
        }catch(Exception e){
            logger.error(" Error speedDialExecutorService submit for acoSpeedDialEntriesLoader user = {}, error = {}, cause = {}", new Object[]{user, e.getMessage(), e.getCause()});
        }
    }

    /**
     * Schedules the group's hunt task when at least one of its queue hunt pilots has no key in
     * huntRegistry. For example, numbers "100,200" with server URL u give keys u:100 and u:200; if
     * only u:100 is registered, isAllHuntPilotOfGroupRunning becomes false and a task is
     * scheduled. With no group or no numbers, isCheck stays false and nothing is scheduled.
     */
    public void setHuntPilot(User user) {
    	boolean isAllHuntPilotOfGroupRunning = true;
    	boolean isCheck = false;
    	Group grp = null;
    	try
    	{
    	 // A lookup failure is logged and leaves grp null, which skips scheduling instead of
    	 // failing the login.
    	 grp = groupRepository.findOne(user.getGroupId());
    	}
    	catch (Exception e)
    	{
        logger.error(" There was an error getting hunt pilot config from db user = {}, error = {}, cause = {}", new Object[]{user, e.getMessage(), e.getCause()}); 	
    	}
    	if (grp != null && grp.getQueueHuntPilotNumbers() != null)
    	{
	       // Numbers are split on commas with no trimming, so a space after a comma becomes part
	       // of the key.
	       String[] ArrayHPN = grp.getQueueHuntPilotNumbers().split(",");
	       for (String hpn : ArrayHPN)
	       {
	       String key = grp.getQueueServerURL()+":"+hpn;
	       if (!huntRegistry.containsKey(key))
	    	   isAllHuntPilotOfGroupRunning = false;
	       isCheck = true;
	       }
    	}

        if ( isCheck && !isAllHuntPilotOfGroupRunning ) {

            logger.debug("\n--------------------Hunt Pilot Create:" + user.getGroupId());
            // The check and the put happen under one lock, so two concurrent calls for the same
            // group cannot both schedule a task.
            synchronized (huntTasks) {
                ScheduledFuture<?> existing = huntTasks.get(user.getGroupId());
                // A finished or cancelled task is replaced, while a still-scheduled one is kept,
                // so each group has at most one live task in this map.
                if (existing == null || existing.isDone()) {
                    Runnable runnable = (Runnable) beanFactory.getBean( "ciscoHuntTask", new Object[]{user.getGroupId()} );
                    // Runs immediately and then every 20 seconds until cancelled or until a run
                    // throws; either case makes isDone true and lets a later call reschedule.
                    huntTasks.put(user.getGroupId(), scheduledExecutorService.scheduleAtFixedRate( runnable, 0, 20, TimeUnit.SECONDS ));
                }
            }
        } else {
            logger.debug("\n--------------------Hunt Pilot Exist:" + user.getGroupId());
        }
    }

    /**
     * Carries results out of the transaction callback in setUserTerminalsAndAddresses; as a
     * non-static inner class, each instance holds a reference to the enclosing service.
     */
    public class TerminalAndAddressesAddedEvent{
        public List<AddressAddedEvent> addressesAddedEvent = new ArrayList<>();
        public List<TerminalAddedEvent> terminalsAddedEvent = new ArrayList<>();
        public List<Address> addressAdded = new ArrayList<>();
         public List<Terminal> terminalAdded = new ArrayList<>();
    }
    /**
     * Holds removed-address and removed-terminal event lists, both starting empty.
     */
    public class TerminalAndAddressesRemovedEvent{
        public List<AddressRemovedEvent> addressesRemovedEvent = new ArrayList<>();
        public List<TerminalRemovedEvent> terminalsRemovedEvent = new ArrayList<>();
    }
}
