/*
 * Starts sync work between the server and web sides for one group, one configuration id or
 * everything. Most of the work is done by looking up prototype beans from the bean factory with
 * constructor arguments, then either handing them to the shared executor service or calling their
 * execute method. This bean is itself prototype-scoped, so every lookup yields a fresh instance
 * whose transaction template is built in the post-construct hook before any sync method uses it.
 * Configuration syncs read providers inside a transaction, run one JTAPI initializer per provider,
 * and then post a database sync event for every user of every matching group.
 */
package com.midator.platform.acoserver.executors;

import com.midator.platform.acoserver.events.DbSyncEvent;
import com.midator.platform.acoserver.proxy.Auth.AuthenticationProxy;
import com.midator.platform.mongo.model.Group;
import com.midator.platform.mongo.repository.ConfigurationRepository;
import com.midator.platform.mongo.repository.ConsoleEventWebRepository;
import com.midator.platform.mongo.repository.GroupRepository;
import com.midator.platform.services.axl_query.sync.FullSyncProcessor;
import com.midator.platform.services.common.util.AcoToken;
import com.midator.platform.services.security.model.User;
import com.midator.platform.services.security.persistence.UserDao;
import com.midator.platform.services.telephony.jtapi.tasks.JtapiInitializerPerUrl;
import com.midator.platform.services.telephony.model.GroupConfig;
import com.midator.platform.services.telephony.model.ProviderConfig;
import com.midator.platform.services.telephony.persistence.GroupConfigDao;
import com.midator.platform.services.telephony.persistence.ProviderConfigDao;
import com.google.common.eventbus.EventBus;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.annotation.PostConstruct;
import javax.xml.ws.WebServiceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Sync performed between aCO and Server either per provider or all providers at once
 */

@Component("syncExecutor")
@Scope("prototype")
public class SyncExecutor {
	
	
	@Autowired
    private BeanFactory                         beanFactory;
	
	private final Logger                        logger 									= LoggerFactory.getLogger(SyncExecutor.class);

	@Autowired 
	private EventBus                                                eventBus;
	
	@Autowired
	private ExecutorService                                         executorService;
	
	@Autowired
	private PlatformTransactionManager                              transactionManager;
	
	@Autowired
	private ProviderConfigDao                                       providerConfigDao;
	
	@Autowired
	private AuthenticationProxy                                     authenticationProxy;
	
	@Autowired
	private AcoToken                                                acoServerToken;
	
	@Autowired
	private GroupConfigDao                                          groupConfigDao;
	
	@Autowired
    private ConfigurationRepository                                 configurationRepository;
	
	@Autowired
	private ConsoleEventWebRepository                               consoleEventWebRepository;
   
	@Autowired
	private GroupRepository                                         groupRepository;
	
	@Autowired
	private UserDao                                                 userDao;
	
	/**
	 * Read-write, read-uncommitted template created in afterPropertiesSet; it stays null until
	 * that hook runs and is used only by syncByConfigId.
	 */
	private TransactionTemplate                                     transactionTemplate;

	
	/**
	 * Runs after field injection, since transactionManager is only set then; building the template
	 * in a field initializer would see a null manager.
	 */
	@PostConstruct
	public void afterPropertiesSet() {
		DefaultTransactionDefinition transactionDefinition = new DefaultTransactionDefinition();
		transactionDefinition.setPropagationBehavior(DefaultTransactionDefinition.PROPAGATION_REQUIRED);
		transactionDefinition.setIsolationLevel(DefaultTransactionDefinition.ISOLATION_READ_UNCOMMITTED);
		transactionDefinition.setReadOnly(false);
		this.transactionTemplate = new TransactionTemplate(transactionManager, transactionDefinition);
	}
	
	/**
	 * Triggers an asynchronous sync for the given group
	 * 
	 * @param groupId
	 */
	public void syncByGroupId(String groupId) throws WebServiceException{
		
		logger.debug("Starting Sync Up between Server and Web groupId: "+ groupId);

		
		// The runnable is a prototype bean created with groupId as its constructor argument and
		// run on the executor, so this method returns before the sync finishes and the sync's
		// failures never reach the caller.
		Runnable runnable = (Runnable) beanFactory.getBean("syncByGroupProcessor", new Object[]{groupId});
	    executorService.execute(runnable);
	    logger.info("Done triggering sync processor");

		
	}
	
	/**
	 * Synchronized on this instance only; because the bean is prototype-scoped, callers holding
	 * different instances are not serialized against each other.
	 */
	public synchronized void syncByConfigId(final String configId) throws WebServiceException{
		
		logger.debug("Starting Sync Up between Server and Web config id: "+ configId);
		
		// find providers by external provider id
		List<ProviderConfig> providers = transactionTemplate.execute(new TransactionCallback<List<ProviderConfig>>() {
			public List<ProviderConfig> doInTransaction(TransactionStatus status) {
		        List<ProviderConfig> providers= providerConfigDao.findByExternalProviderId(configId);
				return providers;
			}
		});
		
		// Three cases: null skips every initializer, a non-empty list runs one initializer per
		// provider, and an empty list falls to the else branch below.
		if (providers != null) {
			if (providers.size() > 0) {
				for (ProviderConfig p : providers) {
					JtapiInitializerPerUrl jtapiInitializerPerUrl = (JtapiInitializerPerUrl) beanFactory.getBean("jtapiInitializerPerUrl", new Object[]{p, configId});
				    logger.debug("Submitting initializer per url, "+p.getJtapiServiceName_1());
				    jtapiInitializerPerUrl.execute();
				}
			}
			else {
				// no provider exists for this config id, initialize without one
				JtapiInitializerPerUrl jtapiInitializerPerUrl = (JtapiInitializerPerUrl) beanFactory.getBean("jtapiInitializerPerUrl", new Object[]{null, configId});
			    logger.debug("Submitting initializer per url, non existing provider");
			    jtapiInitializerPerUrl.execute();
			}
		}
		
	    logger.info("Done triggering sync processor");
		
		// Runs even when the provider lookup returned null or found nothing. Example: two groups
		// with three and zero users post three DbSyncEvent instances, one per user id.
		List <Group> groupsInMongo = groupRepository.findByConfigId(configId);
		
		for(Group group : groupsInMongo){
        	Collection<User> userList = userDao.findOneByGroupId(group.getId());
        	for(User user : userList){
				DbSyncEvent dbSyncEvent = new DbSyncEvent(user.getId());
	        	eventBus.post(dbSyncEvent);
			}
		}
		
	}
	
	public void fullSync(){
		logger.debug("Starting Sync Up between Server and Web");
		// Fetched without constructor arguments and executed directly, not through the executor
		// service as the group-based syncs are.
		FullSyncProcessor fullSyncProcessor = (FullSyncProcessor) beanFactory.getBean("fullSyncProcessor");
	    fullSyncProcessor.execute();
	    logger.info("Done initializing JTAPI components");
	}
	
	public void syncByCucmForGroupId(String groupId){
		logger.debug("Starting Sync Up between Server and Web");
		
		Runnable runnable = (Runnable) beanFactory.getBean("requestCUCMChangesFetchTask", new Object[]{groupId});
		// submit wraps the task in a Future that is discarded, so an exception thrown by the
		// runnable is held in that Future instead of reaching the executor's own failure handling.
		executorService.submit(runnable); 
		
		logger.info("Done initializing JTAPI components");
	}
	
	/**
	 * Builds its own read-write template with the default isolation level instead of reusing the
	 * shared field, then maps the provider's isInitialized code to a label.
	 */
	public String getStatus(final String groupId){
final DefaultTransactionDefinition  
        transactionDefinition = new DefaultTransactionDefinition();  
    transactionDefinition.setPropagationBehavior(DefaultTransactionDefinition.PROPAGATION_REQUIRED);  
    transactionDefinition.setReadOnly(false);
    
    final TransactionTemplate transactionTemplate = new TransactionTemplate(transactionManager,  
    		        transactionDefinition);  

    
		int status = (int) transactionTemplate.execute(new TransactionCallback<Integer>() {
			
			public Integer doInTransaction(TransactionStatus transactionStatus) {
				GroupConfig gr = groupConfigDao.getByExternalGroupId(groupId);
				return providerConfigDao.findOne(gr.getProviderId()).isInitialized();
			}
		});
		
		// Mapping: -1 gives "FAIL", 0 gives "IN PROGRESS" and 1 gives "COMPLETED"; any other code,
		// for example 2, gives an empty string.
		if(status == -1){
			return "FAIL";
		}
		else if(status == 0){
			return "IN PROGRESS";
		}
		else if(status == 1){
			return "COMPLETED";
		}
		else return "";
	}
}
