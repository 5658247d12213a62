/*
 * Brings the telephony side up from the server's configuration. run asks for a server token until
 * one arrives or ten attempts fail, stores it in the shared acoServerToken, and then calls
 * InitializeSystem, which reads that token, so this order is required. InitializeSystem starts the
 * socket server, polls the server for provider configurations, and wipes the local tables. It then
 * rebuilds providers, groups and rules in one transaction. In a second transaction it marks each
 * group's sync as in progress and runs an initialization task for every stored provider that also
 * came from the server. InitializeProvider reruns per-URL setup for one group's configuration.
 */
package com.midator.platform.services.telephony.jtapi;

import com.midator.platform.acoserver.proxy.Auth.AuthenticationProxy;
import com.midator.platform.acoserver.proxy.directoryEntry.DirectoryEntriesProxy;
import com.midator.platform.acoserver.proxy.providers.ProvidersProxy;
import com.midator.platform.acoserver.proxy.sync.SyncProxy;
import com.midator.platform.log.HttpAppender;
import com.midator.platform.mongo.model.Group;
import com.midator.platform.mongo.repository.GroupRepository;
import com.midator.platform.presence.service.status.persistence.StatusDao;
import com.midator.platform.services.axl_query.persistence.DeviceDao;
import com.midator.platform.services.axl_query.persistence.DirectoryEntryDao;
import com.midator.platform.services.axl_query.persistence.TrackCUCMDataChangeDao;
import com.midator.platform.services.common.model.Entry;
import com.midator.platform.services.common.util.AcoToken;
import com.midator.platform.services.multi.directory.persistence.MultiDirectoryEntryDao;
import com.midator.platform.services.security.model.User;
import com.midator.platform.services.speeddial.persistence.SpeedDialDao;
import com.midator.platform.services.speeddial.persistence.SpeedDialEntryDao;
import com.midator.platform.services.telephony.jtapi.tasks.CiscoProviderInitializeTask;
import com.midator.platform.services.telephony.jtapi.tasks.JtapiInitializerPerUrl;
import com.midator.platform.services.telephony.model.GroupConfig;
import com.midator.platform.services.telephony.model.ProviderConfig;
import com.midator.platform.services.telephony.model.Rule;
import com.midator.platform.services.telephony.persistence.AddressDao;
import com.midator.platform.services.telephony.persistence.AddressNoteDao;
import com.midator.platform.services.telephony.persistence.CallNoteDao;
import com.midator.platform.services.telephony.persistence.GroupConfigDao;
import com.midator.platform.services.telephony.persistence.ProviderConfigDao;
import com.midator.platform.services.telephony.persistence.RuleDao;
import com.midator.platform.services.telephony.persistence.TerminalDao;
import com.cisco.jtapi.extensions.CiscoProvider;

import java.util.Calendar;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

@Component("jtapiInitializer")
public class JtapiInitializer implements Runnable {

    private final Logger logger = LoggerFactory.getLogger(JtapiInitializer.class);

    @Autowired
    private AutowireCapableBeanFactory autowireCapableBeanFactory;

    @Autowired
    private ProviderConfigDao providerConfigDao;

    @Autowired
    private SpeedDialEntryDao speedDialEntryDao;

    @Autowired
    private SpeedDialDao speedDialDao;

    @Autowired
    private DirectoryEntryDao directoryEntryDao;

    @Autowired
    private AddressNoteDao addressNoteDao;

    @Autowired
    private CallNoteDao callNoteDao;

    @Autowired
    private TerminalDao terminalDao;

    @Autowired
    private AddressDao addressDao;

    @Autowired
    private RuleDao ruleDao;

    @Autowired
    private DeviceDao deviceDao;

    @Autowired
    private StatusDao statusDao;

    @Autowired
    private GroupConfigDao groupConfigDao;

    @Autowired
    private TrackCUCMDataChangeDao trackCUCMDataChangeDao;

	@Autowired
	private ExecutorService executorService;

    /** Transaction manager used for the initialization transactions */
    @Autowired
    private PlatformTransactionManager transactionManager;

    @Autowired
    private ProvidersProxy providersProxy;

    @Autowired
    private AuthenticationProxy authenticationProxy;

    @Autowired
    private SyncProxy syncProxy;

    @Autowired
    private AcoToken acoServerToken;
    
    @Autowired
	private Hashtable<Long, CiscoProvider> providerRegistry;
    
    @Autowired
    private DirectoryEntriesProxy directoryEntriesProxy;
    
    @Autowired
    private ScheduledExecutorService scheduledExecutorService;

    @Value("${aco.cucm.pull.initialDelay}")
    private long INITIAL_DELAY;

    @Value("${aco.cucm.pull.period}")
    private long PERIOD;
    
    /**
     * Compared with Calendar.DAY_OF_WEEK, so it follows that numbering, where Sunday is 1 and
     * Saturday is 7.
     */
    @Value("${aco.fullsync.starting_day}")
    private long STARTING_DAY_FULL_SYNC;

    /**
     * Number of days between full sync runs, since the schedule uses TimeUnit.DAYS.
     */
    @Value("${aco.fullsync.period}")
    private long PERIOD_FULL_SYNC;

    @Autowired
	private GroupRepository groupRepository;
    
    /** The bean factory. */
    @Autowired
    private BeanFactory beanFactory;
    
    /** The multi directory entry dao. */
    private MultiDirectoryEntryDao<Entry> multiDirectoryEntryDao;


    @Override
    public void run() {
        logger.info("Initializing JTAPI components");


        //Transaction
        DefaultTransactionDefinition transactionDefinition = new DefaultTransactionDefinition();
        transactionDefinition.setPropagationBehavior(DefaultTransactionDefinition.PROPAGATION_REQUIRED);
        // Read-uncommitted isolation with REQUIRED propagation: each template call joins an
        // existing transaction or opens a new one.
        transactionDefinition.setIsolationLevel(DefaultTransactionDefinition.ISOLATION_READ_UNCOMMITTED);
        transactionDefinition.setReadOnly(false);


        User authTokenServerUser = null;
        // Counts only failed attempts; a successful call leaves it unchanged.
        int triesToGetToken = 0;

        do{
            //Keeps asking the server for a token until it gets one or runs out of tries.
            authTokenServerUser = this.authenticationProxy.populateUserWebToken();
            long millis = System.currentTimeMillis();

            try{
                // A missing user or a missing external token counts as one failed attempt and
                // waits before retrying.
                if(authTokenServerUser == null || authTokenServerUser.getExternalToken() == null ){
                    // A license problem is recorded in the shared token holder as the text
                    // licenseIssues, but the loop still keeps retrying.
                    if(authTokenServerUser != null && "licenseIssues".equals(authTokenServerUser.getExternalId())){
                        acoServerToken.setAcoServerToken("licenseIssues");
                    }
                    triesToGetToken++;
                    // Sleeps until the next ten-second boundary of the wall clock rather than for
                    // a fixed ten seconds; e.g. at a time whose millis end in 3250 it sleeps 6750
                    // ms.
                    Thread.sleep(10000-(millis % 10000));
                }
            }catch (InterruptedException e) {
                Object[] paramArray = { e.getMessage(), e.getCause() };
                logger.error(HttpAppender.HTTP_SEVERE, "Kestrel Down: Cannot continue the flow: authToken is NULL error:{}, cause:{}", paramArray);
            }catch (Exception e){
                //For any other exception keep trying.
                logger.error("Error receiving token from server, repeating the action: "+e);
            }
        }while((authTokenServerUser ==null || authTokenServerUser.getExternalToken() == null) && triesToGetToken < 10);
        

        // The counter reaches 10 only after ten failures, because a success does not increment it;
        // e.g. a token on the third call leaves it at 2 and setup continues, while ten failures
        // skip all initialization.
        if(triesToGetToken != 10){
        	
	        // The token must be stored before InitializeSystem runs, because that method passes it
	        // to the provider request.
	        acoServerToken.setAcoServerToken(authTokenServerUser.getExternalToken());
	        TransactionTemplate transactionTemplate = new TransactionTemplate(transactionManager, transactionDefinition);
	        // false skips the wait for already stored providers to finish initializing.
	        InitializeSystem(transactionTemplate, false);
	
	        logger.info("Done initializing JTAPI components");
        
        }
    }

    /**
     * Runs the whole rebuild on the calling thread: the polling loops block it, and an interrupt
     * during a wait ends the method early with the interrupt flag restored. With manualTriggered
     * true it first waits until no stored provider reports isInitialized equal to 0.
     */
    public void InitializeSystem(TransactionTemplate transactionTemplate, boolean manualTriggered) {

    	//Start Request Handler
		Runnable acoSocketServer = (Runnable)beanFactory.getBean("acoSocketServer");
		// The socket server is submitted to the executor before any provider is fetched, and each
		// call to this method submits it again.
		executorService.execute(acoSocketServer);

        List<ProviderConfig> providersInAcoServer = null;
        //Requests providers from server until it gets a list
        do{
            // Retries until the proxy returns a non-null list, and an empty list also ends the
            // loop. The sleep below runs after every attempt, including a successful one, so at
            // least one wait to a ten-second boundary always happens.
            providersInAcoServer = providersProxy.getProviders(acoServerToken.getAcoServerToken());
            long millis = System.currentTimeMillis();
            try {
                Thread.sleep(10000-(millis % 10000));
            } catch (InterruptedException e) {
                logger.error(" Cannot continue the flow: There are no providers coming from aCO Server \nmsg:{} \n:cause:{}",e.getMessage(), e.getCause());
                // Restores the interrupt flag and returns before any table is touched.
                Thread.currentThread().interrupt();
                return;
            }
        }while(providersInAcoServer ==null);

        //When triggered manually, waits while stored providers exist and any of them is still uninitialized
        if(manualTriggered){
            Collection<ProviderConfig> initializedProviders = null;
            do{
                // Each poll reads the stored providers in its own template call.
                initializedProviders = transactionTemplate.execute(new TransactionCallback<Collection<ProviderConfig>>() {
                    @Override
                    public Collection<ProviderConfig> doInTransaction(TransactionStatus status) {
                        Collection<ProviderConfig> providers = providerConfigDao.findAll();
                        return providers;
                    }
                });
                long millis = System.currentTimeMillis();
                try {
                    Thread.sleep(10000-(millis % 10000));
                } catch (InterruptedException e) {
                    logger.error(" Cannot continue the flow: There are no providers coming from aCO Server \nmsg:{} \n:cause:{}",e.getMessage(), e.getCause());
                    Thread.currentThread().interrupt();
                    return;
                }
            }while(initializedProviders!=null && initializedProviders.size()>0 && initializedProviders.stream().anyMatch(e -> e.isInitialized()==0));
        }

        // providersInAcoServer is reassigned in the loop, so this copy is what the anonymous
        // callback below is able to capture.
        List<ProviderConfig> providersInServer = providersInAcoServer;
        
		// Fetched by bean name and cast without a type argument so that it fits the Entry-typed
		// field.
		multiDirectoryEntryDao = (MultiDirectoryEntryDao) beanFactory.getBean("RoomEntryDao");

        // All deletes and inserts run in one template call, so they share a single transaction.
        List<ProviderConfig> list = transactionTemplate.execute(new TransactionCallback<List<ProviderConfig>>() {
            @Override
            public List<ProviderConfig> doInTransaction(TransactionStatus transactionStatus) {

            	multiDirectoryEntryDao.deleteAll();
                statusDao.deleteAll();
                addressNoteDao.deleteAll();
                callNoteDao.deleteAll();
                deviceDao.deleteAll();
                directoryEntryDao.deleteAll();
                trackCUCMDataChangeDao.deleteAll();
                addressDao.deleteAll();
                terminalDao.deleteAll();
                speedDialEntryDao.deleteAll();
                speedDialDao.deleteAll();
                ruleDao.deleteAll();
                providerConfigDao.deleteAll();
                groupConfigDao.deleteAll();

                // Null entries from the server are skipped.
                for(ProviderConfig pc: providersInServer){
                            if(pc != null) {
                                providerConfigDao.create(pc);
                                // The id read after create links the groups to this provider and
                                // is also what the second transaction matches on.
                                Long providerId = pc.getId();

                                Collection<GroupConfig> groups = pc.getGroups();
                                for(GroupConfig g: groups){
                                    // A failure in one group or its rules is logged, and the next
                                    // group is still processed.
                                    try {

                                        g.setProviderId(providerId);
                                        groupConfigDao.create(g);
                                        String groupId = g.getExternalGroupId();

                                        Collection<Rule> rules = g.getRules();
                                        for(Rule r: rules){
                                            // Rules reference their group by its external group
                                            // id, not by the group record.
                                            r.setGroupId(groupId);
                                            r.setProvider(pc);
                                            ruleDao.create(r);
                                        }

                                    } catch (Exception e){
                                        logger.error("JtapiInitializer> Couldn't create group" + e.getMessage() + g.getName());
                                    }
                                }
                            }
                        }


                // Returns the server list itself, which the next step uses as the reference set.
                return providersInServer;
            }
        });

        for(ProviderConfig pc : list) {
        	logger.debug("Provider in server: " + pc.getAxlUrl());
        }
        
        // A second transaction reads back the stored providers, so only providers stored by the
        // first step that are still in the server list get initialized.
        transactionTemplate.execute(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction(TransactionStatus transactionStatus) {
                Collection<ProviderConfig> providerConfigs = providerConfigDao.findAll();
                CiscoProviderInitializeTask ciscoProviderInitializeTask = null;

                for (ProviderConfig providerConfigDB :  providerConfigs) {
                    //Process the provider as long as its in both places
                    for (ProviderConfig providerConfigFromAcoServer : list) {
                        // Providers match by id alone, and the inner loop breaks after the first
                        // match, so each stored provider is initialized at most once.
                        if (providerConfigFromAcoServer.getId().equals(providerConfigDB.getId())) {
                            logger.debug("Submitting initializing task for provider configuration. providerConfig = {}", providerConfigDB);
                            List<GroupConfig> lGroup = groupConfigDao.getByProviderId(providerConfigDB.getId());
                            for(GroupConfig gr : lGroup){
                            	Group groupInMongo = groupRepository.findOne(gr.getExternalGroupId());
                            	// Every group of the matched provider is marked IN_PROGRESS with
                            	// the current time before the task runs.
                            	groupInMongo.setSyncStatus("IN_PROGRESS");
                            	groupInMongo.setLastSync(new DateTime());
                            	groupRepository.update(groupInMongo);
                            }
                            // The task bean is created with the stored config as its argument and
                            // run directly on this thread inside the open transaction, so
                            // providers are initialized one after another.
                            ciscoProviderInitializeTask = (CiscoProviderInitializeTask)autowireCapableBeanFactory.getBean("ciscoProviderInitializeTask", providerConfigDB);
                            ciscoProviderInitializeTask.run();
                            break;
                        }
                    }
                }


                return null;
            }
        });
    }
    
    /**
     * Builds the providers of the group's configuration again from the server, one after another.
     */
    public void InitializeProvider(TransactionTemplate transactionTemplate, String groupId) {
        // Resolves the group's configuration id and uses it as the external provider id to select
        // providers; the select runs in a template transaction, while each per-URL initializer
        // executes outside it.
        String configId = groupRepository.findOne(groupId).getConfigurationId();
        List<ProviderConfig> providers = transactionTemplate.execute(status -> providerConfigDao.findByExternalProviderId(configId));
        for (ProviderConfig providerConfig : providers) {
            ((JtapiInitializerPerUrl) beanFactory.getBean("jtapiInitializerPerUrl", providerConfig, configId)).execute();
        }
    }


    /**
     * Schedules the full sync processor to start on the configured day of the week
     */
    private void scheduleFullSync(){

        logger.debug("Starting Full Sync Up between Server and Web");
    	Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DAY_OF_WEEK);
        // Days until the configured weekday; e.g. a starting day of 5 on a day of 2 gives a delay
        // of 3.
        long delayToExecuteInDays = STARTING_DAY_FULL_SYNC - today;

        if(delayToExecuteInDays == 0){
            // The same weekday gives 0, which becomes 7, so the first run is a week away instead
            // of immediate.
            delayToExecuteInDays = 7;
        }

        Runnable pollAcoCallable = (Runnable) autowireCapableBeanFactory.getBean("fullSyncProcessor");
        // Runs fullSyncProcessor after that delay and then every PERIOD_FULL_SYNC days.
        scheduledExecutorService.scheduleAtFixedRate(pollAcoCallable, delayToExecuteInDays, PERIOD_FULL_SYNC, TimeUnit.DAYS);

        logger.info("Done calling the thread");
    }
}
