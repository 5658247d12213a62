/*
 * Shuts down the CiscoProvider registered under one provider id, as a prototype Runnable built for
 * that id. The provider is looked up in the shared registry, and a missing entry is only logged.
 * Any Exception from the lookup or the shutdown is logged rather than rethrown, so the task does
 * not throw to its executor.
 */
package com.midator.platform.services.telephony.jtapi.tasks;

import com.cisco.jtapi.extensions.CiscoProvider;

import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Shut down a CiscoProvider.
 */
@Component("ciscoProviderShutdownTask")
@Scope(value = "prototype")
public class CiscoProviderShutdownTask implements Runnable {

	private final Logger logger = LoggerFactory.getLogger(CiscoProviderShutdownTask.class);
    private final Long providerId;
    @Autowired
    private Hashtable<Long, CiscoProvider> providerRegistry;
    
    public CiscoProviderShutdownTask(Long providerId) {
    	this.providerId = providerId;
    }

	@Override
	public void run() {
		try {
			logger.info("Shutting down provider. providerId = {}", providerId);
			// The entry is looked up but not removed, so the id stays in the registry after
			// shutdown.
			CiscoProvider ciscoProvider = providerRegistry.get(providerId);
			if (ciscoProvider != null) {
                ciscoProvider.shutdown();
                logger.info("Done shutting down provider. providerId = {}", providerId);
            }else{
                logger.info("Shutdown requested on unknown or uninitialized provider. providerId = {}", providerId);
            }
		} catch (Exception e) {
			logger.error(" Exception caught shutting down provider. providerId = {} , error = {}, cause = {}", new Object[]{providerId, e.getMessage(), e.getCause()});
		}
	}
	public Long getProviderId() {
		return providerId;
	}
	public void setProviderRegistry(Hashtable<Long, CiscoProvider> providerRegistry) {
		this.providerRegistry = providerRegistry;
	}
}
