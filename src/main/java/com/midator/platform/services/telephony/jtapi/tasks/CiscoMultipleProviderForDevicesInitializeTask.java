/*
 * Opens a batch of JTAPI providers for one stored provider configuration and returns how many
 * devices each provider should take. The number of providers follows a table of device-count
 * bands. Each provider gets an observer bean built from the shared event handler registry and is
 * registered in multiProviderRegistry under "providerId_index". afterPropertiesSet builds the
 * transaction template after injection, and createMultipleProviders depends on it to load the
 * configuration.
 */
package com.midator.platform.services.telephony.jtapi.tasks;

import com.midator.platform.services.common.security.EncryptionProxy;
import com.midator.platform.services.telephony.jtapi.MultipleProvInServiceEvInitializingObserver;
import com.midator.platform.services.telephony.jtapi.event_handlers.EventHandler;
import com.midator.platform.services.telephony.model.ProviderConfig;
import com.midator.platform.services.telephony.persistence.ProviderConfigDao;
import com.cisco.jtapi.extensions.CiscoProvider;

import java.util.Hashtable;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.telephony.JtapiPeer;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.PlatformException;
import javax.telephony.ResourceUnavailableException;
import javax.telephony.events.Ev;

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

/**
 * This is {@link CiscoMultipleProviderForDevicesInitializeTask}
 *
 * performs all the operation involved during initialization of new multiple providers.
 */

@Component("ciscoMultipleProviderForDevicesInitializeTask")
@Scope("prototype")
public class CiscoMultipleProviderForDevicesInitializeTask {
    private final Logger logger = LoggerFactory.getLogger(CiscoMultipleProviderForDevicesInitializeTask.class);

    @Autowired
    private JtapiPeer jtapiPeer;

    @Autowired
    private BeanFactory beanFactory;

    @Autowired
    private ProviderConfigDao providerConfigDao;

    @Autowired
    private PlatformTransactionManager platformTransactionManager;
    /**
     * Fixed at construction. A null providerId makes createMultipleProviders only log a warning
     * and return 0.
     */
    private final Long providerId;
    private final int deviceListSize;

    @Autowired
    private Hashtable<String, CiscoProvider> multiProviderRegistry;

    /**
     * Remains null until afterPropertiesSet runs as the post-construct step.
     */
    private TransactionTemplate transactionTemplate;

    @Autowired
    private Map<Integer, EventHandler<Long, Ev>> eventHandlerRegistry;

    @Autowired
    private EncryptionProxy encryptionProxy;

    private DefaultTransactionDefinition transactionDefinition;

    public CiscoMultipleProviderForDevicesInitializeTask(Long providerId, int deviceListSize) {

        this.providerId = providerId;
        this.deviceListSize = deviceListSize;
    }

    @PostConstruct
    public void afterPropertiesSet() {
        transactionDefinition = new DefaultTransactionDefinition();
        // REQUIRED joins a transaction already active on the calling thread or starts a new one,
        // and it is read-write.
        transactionDefinition.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        transactionDefinition.setReadOnly(false);

        transactionTemplate = new TransactionTemplate(platformTransactionManager, transactionDefinition);
    }

    /**
     * Initializes multiple providers and returns the number of devices per provider.
     */
    public long createMultipleProviders() {
        // The whole batch is created under the registry's lock, so two tasks cannot interleave
        // their entries. The inner synchronized block re-acquires the same monitor, which Java
        // allows for the thread that already holds it.
        synchronized (multiProviderRegistry) {

            long numberOfDevicePerProvider = 0;
            if (providerId != null) {
                try {
                    int numberOfProviderToBeCreated = 0;
                    // Bands share their edge values and the first match wins, so 70000 gives 150,
                    // not 85. Counts below 500 fall to the else branch and get 2.
                    if(deviceListSize >=70000){
                        numberOfProviderToBeCreated = 150;
                    }else if(deviceListSize >=60000  && deviceListSize <= 70000){
                        numberOfProviderToBeCreated = 85;
                    }
                    else if(deviceListSize >=50000  && deviceListSize <= 60000){
                        numberOfProviderToBeCreated = 75;
                    }
                    else if(deviceListSize >=40000  && deviceListSize <= 50000){
                        numberOfProviderToBeCreated = 65;
                    }
                    else if(deviceListSize >=30000  && deviceListSize <= 40000){
                        numberOfProviderToBeCreated = 50;
                    }
                    else if(deviceListSize >=20000  && deviceListSize <= 30000){
                        numberOfProviderToBeCreated = 40;
                    }else if(deviceListSize >=10000  && deviceListSize <= 20000){
                        numberOfProviderToBeCreated = 30;
                    }else if(deviceListSize >=8000  && deviceListSize <= 10000){
                        numberOfProviderToBeCreated = 25;
                    }else if(deviceListSize >=5000  && deviceListSize <= 8000){
                        numberOfProviderToBeCreated = 20;
                    }else if(deviceListSize >=2000  && deviceListSize <= 5000){
                        numberOfProviderToBeCreated = 10;
                    }else if(deviceListSize >=500  && deviceListSize < 2000) {
                        numberOfProviderToBeCreated = 5;
                    }else{
                        numberOfProviderToBeCreated = 2;
                    }



                    // Integer division drops the remainder: 1999 devices fall in the 500 to 1999
                    // band, giving 5 providers and 1999/5 = 399, with 4 devices left over. The
                    // smallest divisor is 2, so this never divides by zero.
                    numberOfDevicePerProvider = deviceListSize /numberOfProviderToBeCreated;


                    // The configuration is loaded once, inside a transaction. A null result fails
                    // at the first getProviderString call, which the generic catch logs, and the
                    // already computed per-provider count is still returned.
                    ProviderConfig providerConfig = transactionTemplate.execute(new TransactionCallback<ProviderConfig>() {
                        @Override
                        public ProviderConfig doInTransaction(TransactionStatus transactionStatus) {

                            return providerConfigDao.findOne(providerId);

                        }
                    });

                    // Each pass asks the peer for a new provider using the same provider string. A
                    // failure partway stops the loop, and the providers already created stay
                    // registered.
                    for (int i = 0; i < numberOfProviderToBeCreated; i++) {
                        logger.debug("Initializing multiple provider. providerConfig = {}", providerConfig);
                        CiscoProvider ciscoProvider = (CiscoProvider) jtapiPeer.getProvider(providerConfig.getProviderString(encryptionProxy.decrypt(providerConfig.getJtapiPassword())));
                        // Every provider in the batch stores the total number of providers in the
                        // batch.
                        ciscoProvider.setObject(numberOfProviderToBeCreated);

                        logger.debug("jtapiPeer returned. ciscoProvider = {}", ciscoProvider);

                        // The observer is attached before the provider is published in the
                        // registry.
                        addObserverToProvider(providerConfig, ciscoProvider, ciscoProvider.getName());
                        synchronized (multiProviderRegistry) {
                            // Keys run "42_0" to "42_4" for provider 42 with five providers; put
                            // replaces any provider already stored under the same key.
                            multiProviderRegistry.put(providerId.toString() + "_" + i , ciscoProvider);
                        }

                        logger.debug("Done initializing provider for devices regions.");
                    }
                } catch (PlatformException e) {
                    logger.error(" PlatformException caught initializing provider. provider = {}, error = {}, cause = {}", providerId, e.getMessage(), e.getCause());
                } catch (Exception e) {
                    logger.error(" Exception caught initializing provider. provider = {} , error = {}, cause = {}", providerId, e.getMessage(), e.getCause());
                }
            } else {
                // This branch is reached only when providerId is null, so the log shows null and
                // the method returns 0.
                logger.warn("Initialization requested for unknown provider. providerId = {}", providerId);
            }

            return numberOfDevicePerProvider;
        }
    }

    /**
     * Builds a prototype observer from the provider's name and the shared event handler registry,
     * then attaches it. Any failure in addObserver propagates to the loop and stops it.
     */
    private void addObserverToProvider(ProviderConfig providerConfig, CiscoProvider ciscoProvider, String slaveProviderId)
            throws ResourceUnavailableException, MethodNotSupportedException {
        logger.debug("The provider url was never initialized provider id to be initialized = {}", slaveProviderId);
        MultipleProvInServiceEvInitializingObserver multipleProvInServiceEvInitializingObserver = (MultipleProvInServiceEvInitializingObserver) beanFactory.getBean("multipleProvInServiceEvInitializingObserver", new Object[]{ slaveProviderId, eventHandlerRegistry});

        logger.debug("multipleProvInServiceEvInitializingObserver = {}", multipleProvInServiceEvInitializingObserver);
        ciscoProvider.addObserver(multipleProvInServiceEvInitializingObserver);
    }
}
