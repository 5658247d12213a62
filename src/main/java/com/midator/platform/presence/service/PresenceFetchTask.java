/*
 * Spreads one provider's devices across several sub-providers and queues a presence-listener adder
 * for each device on the shared presence executor. run first has a prototype
 * CiscoMultipleProviderForDevicesInitializeTask create the sub-providers. It then reads them from
 * multiProviderRegistry under keys of the form providerId + "_" + index, starting at the highest
 * index and stepping down as each one's quota of devices fills. Failures to queue a device, and
 * failures of the whole process, are logged and stored as SystemError rows through
 * transactionTemplate, which afterPropertiesSet must build before run is called.
 */
package com.midator.platform.presence.service;

import com.midator.platform.monitor.service.SystemError;
import com.midator.platform.monitor.service.SystemErrorDao;
import com.midator.platform.monitor.service.SystemErrorTypeEnum;
import com.midator.platform.services.axl_query.model.Device;
import com.midator.platform.services.telephony.jtapi.tasks.CiscoMultipleProviderForDevicesInitializeTask;
import com.cisco.jtapi.extensions.CiscoProvider;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.annotation.PostConstruct;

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
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Prototype scope gives each getBean call that passes a providerId its own task instance, so
 * providerId can be final and belong to one task.
 */
@Component("presenceFetchTask")
@Scope("prototype")
public class PresenceFetchTask implements Runnable {

    private final Logger logger = LoggerFactory.getLogger(PresenceFetchTask.class);

    /**
     * Maps a provider id to its devices, keyed by the string logged as devicePkid; run only reads
     * the entry for its own providerId.
     */
    @Autowired
    private Hashtable<Long, Hashtable<String, Device>> presenceListenerAdderRegistry;

    @Autowired
    private ExecutorService presenceExecutorService;

    @Autowired
    private AutowireCapableBeanFactory autowireCapableBeanFactory;

    /**
     * Every read here holds the table's own lock, the same monitor that Hashtable's methods use.
     */
    @Autowired
    private Hashtable<String, CiscoProvider> multiProviderRegistry;

    @Autowired
    private BeanFactory beanFactory;

    @Autowired
    private PlatformTransactionManager transactionManager;

    @Autowired
    private SystemErrorDao systemErrorDao;

    /**
     * Built in afterPropertiesSet after injection, so it stays null if the task is created with
     * new instead of through the bean factory.
     */
    private TransactionTemplate transactionTemplate;

    private final Long providerId;

    @PostConstruct
    public void afterPropertiesSet() {
        // PROPAGATION_REQUIRED makes each error write join a transaction already active on this
        // thread, or start its own; READ_UNCOMMITTED is requested as the isolation level.
        DefaultTransactionDefinition transactionDefinition = new DefaultTransactionDefinition();
        transactionDefinition.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        transactionDefinition.setIsolationLevel(TransactionDefinition.ISOLATION_READ_UNCOMMITTED);
        transactionDefinition.setReadOnly(false);
        transactionTemplate = new TransactionTemplate(transactionManager, transactionDefinition);
    }

    // Constructor
    public PresenceFetchTask(Long providerId) {
        this.providerId = providerId;
    }
    
    @Override
    public void run() {
        logger.debug("Adding observer provider: " + providerId);
        
        logger.warn("START PRESENCE PROCESS - Milliseconds : {}", System.currentTimeMillis());
        
        long numberOfDevicePerProvider;
    	Long proxyDevicesEpkid = new Long(-1);
        
        // This lookup sits outside the try; if providerId has no entry, the null is first used
        // inside the try and so ends in the outer catch.
        Hashtable<String, Device> directoryEntryPresenceAdderRegistry = presenceListenerAdderRegistry.get(providerId);

        try {
        	// The device count is passed as a constructor argument of the prototype bean, and the
        	// returned value is the number of devices given to each sub-provider before moving to
        	// the next.
        	CiscoMultipleProviderForDevicesInitializeTask ciscoMultipleProviderForDevicesInitializeTask = 
        			(CiscoMultipleProviderForDevicesInitializeTask) autowireCapableBeanFactory.getBean("ciscoMultipleProviderForDevicesInitializeTask", providerId, directoryEntryPresenceAdderRegistry.entrySet().size());
        	
        	numberOfDevicePerProvider = ciscoMultipleProviderForDevicesInitializeTask.createMultipleProviders();
        	
        	int providerCount = 0;
        	int deviceCount = 0;
        	CiscoProvider ciscoProvider = null;
        	
        	synchronized(multiProviderRegistry) {
        		CiscoProvider ciscoProviderFirst = multiProviderRegistry.get(providerId + "_" + 0);
        		// The Integer held by the "_0" provider, minus one, is the highest sub-provider
        		// index; a value of 3 gives providerCount 2, so devices go first to "_2".
        		providerCount = ((Integer)ciscoProviderFirst.getObject()) - 1;
        		ciscoProvider = multiProviderRegistry.get(providerId + "_" + providerCount);
        	}

            // Hashtable iteration order is unspecified, so which devices share a sub-provider can
            // change between runs.
            for(final Map.Entry<String, Device> deviceEntry : directoryEntryPresenceAdderRegistry.entrySet()) {
            	// With a quota of 2 and three sub-providers, devices one and two go to "_2". The
            	// third finds deviceCount at 2, switches to "_1" and resets the count to 0 without
            	// incrementing it, so "_1" serves that device plus two more.
            	if (deviceCount < numberOfDevicePerProvider) {
        			final Device device;
    	            try {
                        device = deviceEntry.getValue();

                        logger.debug("Processing Presences Adder devicePkid = {}", deviceEntry.getKey());               					
    	            	// Executor service will use provider host of map device  
    	        		presenceExecutorService.execute((DirectoryEntryPresenceListenerAdder) beanFactory.getBean("directoryEntryPresenceListenerAdder",
    	                		device.getName(),
    	        				device.getePkid(),
    	        				device.getDevicePkid(),
    	        				providerId,
    	                        ciscoProvider
    	        				));		
    	            	
    	            }  catch (final Throwable e) {
                        // Catching Throwable per device lets the loop carry on after a failed bean
                        // lookup or a rejected submission, storing the device's name and pkids
                        // with the error.
                        logger.error(" Error on presenceExecutorService  deviceEntry Key  = {} , error  = {}, cause = {}", deviceEntry.getKey(), e.getMessage(), e.getCause());

                        transactionTemplate.execute(new TransactionCallbackWithoutResult() {
	                        public void doInTransactionWithoutResult(TransactionStatus transactionStatus) {
	                            final SystemError systemError = new SystemError();
	                            systemError.setName(deviceEntry.getValue().getName());
	                            systemError.setDevicePkid(deviceEntry.getValue().getDevicePkid());
	                            systemError.setePkid(deviceEntry.getValue().getePkid());
	                            systemError.setMessage(e.toString() + " | " + e.getMessage());
	                            systemError.setDetail(e.getStackTrace()[0].toString() + " | " + e.getStackTrace()[1].toString());
	                            systemError.setProviderId(providerId);
	                            systemError.setType(SystemErrorTypeEnum.DIRECTORY_ADDERPRESENCE.name());
	                            systemErrorDao.create(systemError);
	                        }
	                    });
    	            }
    	            // This is counted even when queuing failed, so a failed device still uses a
    	            // slot in the current sub-provider's quota.
    	            deviceCount += 1;
            	} else {
	    			// Below zero, no switch happens and deviceCount is no longer reset, so every
	    			// remaining device takes this branch and goes to "_0".
	    			providerCount -= 1;
	    				
	    			// Last dev per provider
	    			if(providerCount >= 0) {
	    				deviceCount = 0;
		    			synchronized(multiProviderRegistry) {
		    				ciscoProvider = multiProviderRegistry.get(providerId + "_" + providerCount);
		    			}	    				
	    			}

    				final Device device;
	                try {
	                    device = deviceEntry.getValue();

	                    logger.debug("Last Process Processing Presences Adder devicePkid = {}", deviceEntry.getKey());

		            	// Executor service will use provider host of map device  
		        		presenceExecutorService.execute((DirectoryEntryPresenceListenerAdder) beanFactory.getBean("directoryEntryPresenceListenerAdder",
		                		device.getName(),
		        				device.getePkid(),
		        				device.getDevicePkid(),
		        				providerId,
		                        ciscoProvider
		        				));
	    	            }  catch (final Throwable e) {
                            logger.error(" Error on presenceExecutorService deviceEntry Key  = {} , error  = {}, cause = {}", deviceEntry.getKey(), e.getMessage(), e.getCause());

	                        transactionTemplate.execute(new TransactionCallbackWithoutResult() {
	                            public void doInTransactionWithoutResult(TransactionStatus transactionStatus) {
	                                final SystemError systemError = new SystemError();
	                                systemError.setName(deviceEntry.getValue().getName());
	                                systemError.setDevicePkid(deviceEntry.getValue().getDevicePkid());
	                                systemError.setePkid(deviceEntry.getValue().getePkid());
	                                systemError.setMessage(e.toString() + " | " + e.getMessage());
	                                systemError.setDetail(e.getStackTrace()[0].toString() + " | " + e.getStackTrace()[1].toString());
	                                systemError.setProviderId(providerId);
	                                systemError.setType(SystemErrorTypeEnum.DIRECTORY_ADDERPRESENCE.name());
	                                systemErrorDao.create(systemError);
	                            }
	                        });
	    	            }
	    		}
            }
        } catch(final Throwable e) {
            // Reached when sub-provider creation or a registry read fails, or when the error write
            // inside the loop throws; devices not yet reached are then not queued.
            logger.error(" Error on generating subprovider, providerId = {}, error  = {}, cause = {}", providerId, e.getMessage(), e.getCause());

            transactionTemplate.execute(new TransactionCallbackWithoutResult() {
                public void doInTransactionWithoutResult(TransactionStatus transactionStatus) {
                    final SystemError systemError = new SystemError();
                    // No device is involved at this level, so the provider id's text is used as
                    // the name and the device fields are left unset.
                    systemError.setName(providerId.toString());
                    systemError.setMessage(e.toString() + " | " + e.getMessage());
                    systemError.setDetail(e.getStackTrace()[0].toString() + " | " + e.getStackTrace()[1].toString());
                    systemError.setProviderId(providerId);
                    systemError.setType(SystemErrorTypeEnum.DIRECTORY_ADDERPRESENCE.name());
                    systemErrorDao.create(systemError);
                }
            });        	
        }
        
        logger.warn("END PRESENCE PROCESS - Milliseconds : {}", System.currentTimeMillis());
    }
 
}
