/*
 * Rebuilds one telephony provider from a stored server configuration and replaces an earlier
 * provider when one is given. execute runs four separate transactions in a fixed order. The first
 * purges the old provider's dependent rows and creates the new provider, the second deletes the
 * old provider record and its group configurations, and the third stores group configurations and
 * rules built from the configuration's groups. The old provider's registry entries and Cisco
 * providers are then cleared, and the fourth transaction marks the groups as syncing and runs the
 * Cisco initialization task.
 */
package com.midator.platform.services.telephony.jtapi.tasks;

import com.midator.platform.acoserver.proxy.providers.ProvidersProxy;
import com.midator.platform.acoserver.proxy.sync.SyncProxy;
import com.midator.platform.mongo.model.Configuration;
import com.midator.platform.mongo.model.DialDirRule;
import com.midator.platform.mongo.model.Group;
import com.midator.platform.mongo.repository.ConfigurationRepository;
import com.midator.platform.mongo.repository.DirectorySourceRepository;
import com.midator.platform.mongo.repository.GroupRepository;
import com.midator.platform.presence.service.status.persistence.StatusDao;
import com.midator.platform.services.axl_query.model.Device;
import com.midator.platform.services.axl_query.persistence.DeviceDao;
import com.midator.platform.services.axl_query.persistence.DirectoryEntryDao;
import com.midator.platform.services.axl_query.persistence.TrackCUCMDataChangeDao;
import com.midator.platform.services.common.security.EncryptionProxy;
import com.midator.platform.services.common.util.AcoToken;
import com.midator.platform.services.speeddial.persistence.SpeedDialDao;
import com.midator.platform.services.speeddial.persistence.SpeedDialEntryDao;
import com.midator.platform.services.telephony.model.GroupConfig;
import com.midator.platform.services.telephony.model.ProviderConfig;
import com.midator.platform.services.telephony.model.Rule;
import com.midator.platform.services.telephony.model.Terminal;
import com.midator.platform.services.telephony.persistence.AddressDao;
import com.midator.platform.services.telephony.persistence.AddressNoteDao;
import com.midator.platform.services.telephony.persistence.CallNoteDao;
import com.midator.platform.services.telephony.persistence.GroupConfigDao;
import com.midator.platform.services.telephony.persistence.ProviderConfigDao;
import com.midator.platform.services.telephony.persistence.RuleDao;
import com.midator.platform.services.telephony.persistence.TerminalDao;
import com.cisco.jtapi.extensions.CiscoProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.annotation.PostConstruct;
import javax.telephony.Provider;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Replaces the data of an old provider (if any) with a new provider built from a stored configuration,
 * recreates its group configurations and rules, shuts down the old Cisco providers and
 * runs the Cisco provider initialization for the new provider.
 */
@Component("jtapiInitializerPerUrl")
@Scope("prototype")
public class JtapiInitializerPerUrl{

    private final Logger logger = LoggerFactory.getLogger(JtapiInitializerPerUrl.class);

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
    
    @Autowired
    private org.springframework.transaction.PlatformTransactionManager transactionManager;
    
    @Autowired
    private SyncProxy syncProxy;
    
    @Autowired
    private AcoToken acoServerToken;

    // Old provider to delete
    private ProviderConfig oldProvider;

    // ID of the configuration the new provider is built from
    private String configIdInServer;

    @Autowired
    private BeanFactory beanFactory;
    
    @Autowired
    private GroupRepository groupRepository;	
    
    @Autowired
    private DirectorySourceRepository directorySourceRepository;
    
    /**
     * This shared registry holds Cisco providers keyed by provider ID. The old provider's entry is
     * shut down and removed once its stored data is gone.
     */
    @Autowired
    private Hashtable<Long, CiscoProvider> providerRegistry;
    
    // Transaction template to execute statements
    private TransactionTemplate transactionTemplate;
    
    /**
     * This shared registry is keyed by provider ID; execute removes the old provider's entry.
     */
    @Autowired
    private Hashtable<Long, Hashtable<String, Device>> presenceListenerAdderRegistry;
    
    /**
     * execute clears entries here and in the directory map below whose key starts with the old
     * provider ID followed by a hyphen.
     */
    @Autowired
    private Hashtable<String, Device> deviceMap;
    
    @Autowired
    private Hashtable<String, String> directoryMap;
    
    /**
     * Entries whose key starts with the old provider ID and an underscore belong to that provider.
     * Every access to this table in execute holds its lock.
     */
    @Autowired
    private Hashtable<String, CiscoProvider> multiProviderRegistry;
    
    @Autowired 
    private ConfigurationRepository configurationRepository;

    /**
     * The template needs the injected transaction manager, so it is built after injection. The
     * READ_UNCOMMITTED isolation lets each callback read data that other transactions have not yet
     * committed, where the database supports that level.
     */
    @PostConstruct
    public void afterPropertiesSet() {
        DefaultTransactionDefinition transactionDefinition = new DefaultTransactionDefinition();

        transactionDefinition.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        transactionDefinition.setIsolationLevel(TransactionDefinition.ISOLATION_READ_UNCOMMITTED);
        transactionDefinition.setReadOnly(false);

        // Set up transaction template
        this.transactionTemplate = new TransactionTemplate(this.transactionManager, transactionDefinition);
    }

    @Autowired
    private EncryptionProxy encryptionProxy;
    
    @Autowired
    private ProvidersProxy providersProxy;

    /**
     * Constructor
     * @param oldProvider Provider to be deleted.  Null when initializing system.
     * @param configIdInServer ID of the configuration to extract data from
     */
    private JtapiInitializerPerUrl(ProviderConfig oldProvider, String configIdInServer) {
        this.oldProvider = oldProvider;
        this.configIdInServer = configIdInServer;
    }


	/**
	 * The steps must keep this order. The new provider is created before group configurations take
	 * its ID, and the old Cisco providers are shut down only after the old provider's stored data
	 * is removed. An exception in any of the first three transactions rolls that one back and
	 * leaves execute, so the registry cleanup and initialization do not run while earlier commits
	 * stay in place.
	 */
	public void execute() {
		if (oldProvider != null) {
            logger.debug("Calling re-initialization of " + oldProvider.getId() );
        }
        
        /**
         * Deleting all entities from old provider and creating the new provider
         */
        final ProviderConfig providerConfig= transactionTemplate.execute(new TransactionCallback<ProviderConfig>() {
			@Override
			public ProviderConfig doInTransaction(TransactionStatus transactionStatus) {
				// Without an old provider, as at system start, this transaction only creates the
				// new provider.
				if (oldProvider != null) {
					statusDao.deleteByProviderId(Long.toString(oldProvider.getId()));
					addressNoteDao.deleteByProviderId(oldProvider.getId());
					callNoteDao.deleteByProviderId(oldProvider.getId());
					deviceDao.deleteByProviderId(oldProvider.getId());
					directoryEntryDao.deleteAllByProviderId(oldProvider.getId());
					trackCUCMDataChangeDao.deleteAllByProviderId(oldProvider.getId());
					
					// Remove the addresses of every terminal of the old provider
					Collection<Terminal> terminals = terminalDao.findByProviderId(oldProvider.getId());
					// Addresses are found through the terminals, so they are removed while the
					// terminals still exist. Deleting the terminals first would leave nothing to
					// look the addresses up by.
					for(Terminal t: terminals){
						addressDao.deleteAllByTerminaId(t.getId());
					}
					
					terminalDao.deleteAllByProviderId(oldProvider.getId());
					speedDialEntryDao.deleteAllByProviderId(oldProvider.getId());
					speedDialDao.deleteAllByProviderId(oldProvider.getId());
					ruleDao.deleteByProviderId(oldProvider.getId());
				}
				
				//1. Find Configuration in mongoDB and convert to ProviderConfig
				Configuration config = configurationRepository.findOne(configIdInServer);
				// A missing configuration yields an empty provider, which is still created.
				ProviderConfig newProvider = configToProvider(config);
				
				//2. Create the new Provider 
				providerConfigDao.create(newProvider);
				// Later steps take the new provider's ID from this returned object.
				return newProvider;
			}
		});
       

        // The old provider record is deleted in its own transaction, after the new provider has
        // been committed.
        transactionTemplate.execute(new TransactionCallback<Void>(){
			@Override
			public Void doInTransaction(TransactionStatus transactionStatus) {
				// Delete the old provider and its group configurations
		        if (oldProvider != null) {
		            providerConfigDao.delete(oldProvider);
		            groupConfigDao.deleteAllByProviderId(oldProvider.getId()); 
		        }
				return null;
			}
        });
        
        
        // Each group configuration is created before its rules. The conversion runs inside this
        // transaction, so a conversion failure rolls back only this step.
        transactionTemplate.execute(new TransactionCallback<Void>(){
			@Override
			public Void doInTransaction(TransactionStatus transactionStatus) {
				
				//Find groups in mongodb for the configuration and map it in groupConfig and save it
				List<GroupConfig> groupConfigs = configToGroupConfigList(configIdInServer, providerConfig);
				for(GroupConfig gc: groupConfigs){
					groupConfigDao.create(gc);
					for(Rule r: gc.getRules()){
						ruleDao.create(r);
					}
				}
				return null;
			}
        });
        
        if (oldProvider != null) {
			presenceListenerAdderRegistry.remove(oldProvider.getId());
			// The match is on the ID plus the separator. For provider 12, key 12-5001 is removed
			// but 123-5001 is kept.
			deviceMap.entrySet().removeIf(e1->e1.getKey().startsWith(oldProvider.getId()+"-"));
			directoryMap.entrySet().removeIf(e->e.getKey().startsWith(oldProvider.getId()+"-"));
			
			// Holding the table's lock keeps other synchronized users from changing it while the
			// old provider's multi providers are shut down and removed.
			synchronized (multiProviderRegistry) {
				for(Map.Entry<String, CiscoProvider> providerEntry:multiProviderRegistry.entrySet()){
					if(providerEntry.getKey().startsWith(oldProvider.getId()+"_")){
						CiscoProvider multiCiscoProvider = providerEntry.getValue();
						if (multiCiscoProvider != null) {
							try {
								// Only in-service providers are shut down. A shutdown failure is
								// logged, and the loop continues with the next entry.
								if (multiCiscoProvider.getState() == Provider.IN_SERVICE) {
									multiCiscoProvider.shutdown();
								} else {
									logger.info("MultiProvider was already out of service. ciscoProvider = {}", multiCiscoProvider);
								}
							} catch (Exception e) {
								logger.error(" Exception caught shutting down provider, ciscoProvider = {}, error = {}, cause = {}",
													multiCiscoProvider, e.getMessage(), e.getCause());
							}
						}
					}
				}
			
				// Removal waits until the loop over the entry set has ended, because changing the
				// table during that iteration would break it. The nested lock is the same monitor
				// and is simply re-entered.
				synchronized (multiProviderRegistry) {
					multiProviderRegistry.entrySet().removeIf(e1->e1.getKey().startsWith(oldProvider.getId()+"_"));
				}
				
				
				
			}
			
			// Remove the old provider, if exists
	        CiscoProvider ciscoProvider = providerRegistry.get(oldProvider.getId());
	        // The old provider's main Cisco provider follows the same shutdown rule. Its registry
	        // entry is removed whether or not it was found or shut down.
	        if (ciscoProvider != null) {
	            try {
	                if (ciscoProvider.getState() == Provider.IN_SERVICE) {
	                    ciscoProvider.shutdown();
	                } else {
	                    logger.info("Provider was already out of service. ciscoProvider = {}", ciscoProvider);
	                }
	            } catch (Exception e) {
	                logger.error(" Exception caught shutting down provider, ciscoProvider = {}, error = {}, cause = {}",
	                                 ciscoProvider, e.getMessage(), e.getCause());
	            }
	        }
	        
	        providerRegistry.remove(oldProvider.getId());
			
        }
        
		
        //Initialize the cisco provider now that it is committed in the database
        transactionTemplate.execute(new TransactionCallback<Void>(){
			@Override
			public Void doInTransaction(TransactionStatus transactionStatus) {
				
				CiscoProviderInitializeTask ciscoProviderInitializeTask = null;
				ProviderConfig providerConfigDB = null;
					
				try{
					// A lookup failure is only logged at debug level and leaves the provider
					// unset, so initialization is skipped.
					providerConfigDB = providerConfigDao.findOne(providerConfig.getId());
				}catch(Exception e){
					logger.debug("Error: "+e);
					
				}
						
				if(providerConfigDB != null){
					//Set group in progress sync
					logger.debug("Submitting initializing task for provider configuration. providerConfig = {}", providerConfigDB);
					
					// Each group of the new provider is marked IN_PROGRESS with the current time
					// before the Cisco task runs. A group that is no longer in the repository
					// makes this loop throw outside the try, which ends this step with an
					// exception.
					List<GroupConfig> lGroup = groupConfigDao.getByProviderId(providerConfigDB.getId());
					for(GroupConfig gr:lGroup){
						Group groupInMongo = groupRepository.findOne(gr.getExternalGroupId());
						groupInMongo.setSyncStatus("IN_PROGRESS");
						groupInMongo.setLastSync(new DateTime());		
						groupRepository.update(groupInMongo);
					}
					
					try{
						//Now execute the task to initialize the Cisco Provider in the current thread
						logger.debug("Sending initialization for CiscoProviderInitializeTask: "+providerConfig.getJtapiServiceName_1());
						
						// The prototype task bean is built with the freshly read configuration and
						// run in this thread inside the transaction. Its exceptions are logged and
						// not rethrown.
						ciscoProviderInitializeTask =
				                (CiscoProviderInitializeTask) autowireCapableBeanFactory.getBean("ciscoProviderInitializeTask", providerConfigDB);
						
						ciscoProviderInitializeTask.run();
						
					} catch (Exception e){
						logger.error("Error trying to initialize Cisco: "+e);
						
					}
				}
				return null;
			}
        });
        
	}

	/**
	 * Maps a stored configuration onto a new, unsaved provider; a null configuration gives a
	 * provider with no fields set.
	 */
	private ProviderConfig configToProvider(Configuration config) {
		ProviderConfig provider = new ProviderConfig();
		if (config != null) {
			String jtapi1 = ""; String jtapi2 = ""; String jtapi3 = "";

			// If any one of the three NAT addresses is non-empty, all three service names come
			// from the NAT fields, even those that are null or empty. The CUCM server names are
			// used only when all three NAT fields are null or empty. For example, with only NAT
			// address 2 set, service names 1 and 3 take the empty or null NAT fields 1 and 3.
			if((config.getJtapiNatAddress1() != null && !config.getJtapiNatAddress1().isEmpty()) 
					|| (config.getJtapiNatAddress2() != null && !config.getJtapiNatAddress2().isEmpty())
					|| (config.getJtapiNatAddress3() != null && !config.getJtapiNatAddress3().isEmpty()) ){
				jtapi1 = config.getJtapiNatAddress1();
				jtapi2 = config.getJtapiNatAddress2();
				jtapi3 = config.getJtapiNatAddress3();
			} else{
				jtapi1 = config.getCucmServer1();
				jtapi2 = config.getCucmServer2();
				jtapi3 = config.getCucmServer3();
			}
			provider.setExternalProviderId(config.getId());
			provider.setJtapiServiceName_1(jtapi1);
			provider.setJtapiServiceName_2(jtapi2);
			provider.setJtapiServiceName_3(jtapi3);
			provider.setJtapiUsername(config.getCucmApplicationUsername());
			provider.setJtapiPassword(config.getCucmApplicationPassword());
			// The AXL endpoint is built from the first AXL server only, on port 8443 with the
			// /axl/ path.
			provider.setAxlUrl("https://" + config.getAxlServer1() + ":8443/axl/");
			provider.setAxlUsername(config.getAxlServiceUsername());
			provider.setAxlPassword(config.getAxlServicePassword());
			
			String axlVersion = config.getAxlVersion();

			// No value is taken back from this call, so any version tag it derives must be set on
			// the provider passed in.
			providersProxy.calculateAxlVersionTag(provider, axlVersion);
		}

		return provider;
	}

	/**
	 * Builds one unsaved group configuration per stored group of the configuration, each carrying
	 * its rules converted one for one. A group whose rule list is null or empty gets an empty rule
	 * list.
	 */
	@Transactional
	private List<GroupConfig> configToGroupConfigList(String configIdInServer, ProviderConfig provider) {
		List<Group> groups = groupRepository.findByConfigId(configIdInServer);
		List<GroupConfig> groupConfigList = new ArrayList<GroupConfig>();
		
		for(Group g: groups){
			GroupConfig groupConfig = new GroupConfig();
			groupConfig.setProviderId(provider.getId());
			groupConfig.setExternalGroupId(g.getId());
			groupConfig.setName(g.getName());

			List<DialDirRule> rulesInMongo = g.getDirRules();
			List<Rule> rulesInWeb = new ArrayList<Rule>();
			if(rulesInMongo != null && rulesInMongo.size() > 0){
				for(DialDirRule rule: rulesInMongo){
					Rule r = new Rule();
					r.setRuleType(rule.getRuleType());
					r.setAppliedPrefix(rule.getAppliedPrefix());
					r.setBeginsWithOrPattern(rule.getPrefix());
					
					r.setGroupId(g.getId());
					r.setProvider(provider);
					r.setIgnoredCharacters(rule.getIgnoredChar());
					r.setNumberOfDigits(rule.getNumberOfDigits());
					r.setName(rule.getName());
					// Integer.parseInt throws on a null or non-numeric digits-to-remove value,
					// which aborts the whole conversion.
					r.setNumbersInFrontToRemove(Integer.parseInt(rule.getDigitsToRemove()));
					r.setRemoveNonDigits(rule.isRemoveNonDigits());
					r.setApplyAfterNonDigits(rule.isApplyAfterNonDigits());
					rulesInWeb.add(r);
				}
			}
			groupConfig.setRules(rulesInWeb);
			groupConfigList.add(groupConfig);
		}
		
		return groupConfigList;
	}
}
