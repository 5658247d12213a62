/*
 * Shuts down JTAPI providers held in the two shared provider registries: all of them when the
 * Spring context is destroyed, or a single one by its id on demand. Both paths go through
 * shutdownProvider, which calls shutdown only on a provider still in service and catches and logs
 * any exception, so one failing provider never stops the loop over the others.
 */
package com.midator.platform.services.telephony.spring;

import com.cisco.jtapi.extensions.CiscoProvider;

import java.util.Hashtable;
import java.util.Map;

import javax.annotation.PreDestroy;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Shuts down the registered JTAPI providers.
 */
@Component("telephonyServiceShutdownHandler")
public class TelephonyServiceShutdownHandler {
	private final Logger logger = LoggerFactory.getLogger(TelephonyServiceShutdownHandler.class);
	
	/**
	 * Both registries are injected by type; the field names match the configuration's bean names.
	 */
	@Autowired
	private Hashtable<Long, CiscoProvider> providerRegistry;
	
	@Autowired
	private Hashtable<String, CiscoProvider> multiProviderRegistry;
	
	@PreDestroy
	public void preDestroy() {
		logger.error("preDestroy invoked");
		logger.error("Shutting down JTAPI providers");
		
		Long id = null;
		CiscoProvider ciscoProvider = null;
		// Entries of providerRegistry are shut down but left in the table.
		for(Map.Entry<Long, CiscoProvider> providerRegistryEntry : providerRegistry.entrySet()) {
			id = providerRegistryEntry.getKey();
			ciscoProvider = providerRegistryEntry.getValue();
			logger.info("Shutting down JTAPI provider. id = {}, ciscoProvider = {}", id, ToStringBuilder.reflectionToString(ciscoProvider));
			shutdownProvider(ciscoProvider);
			
		}
		
		String keyId = null;
		ciscoProvider = null;
		
		// Looping while holding the table's own lock keeps other synchronized Hashtable calls from
		// changing it mid-iteration; the table is then cleared so no shut-down provider stays
		// registered there.
		synchronized (multiProviderRegistry) {
			for(Map.Entry<String, CiscoProvider> multiProviderRegistryEntry : multiProviderRegistry.entrySet()) {
				keyId = multiProviderRegistryEntry.getKey();
				ciscoProvider = multiProviderRegistryEntry.getValue();
				logger.info("Shutting down JTAPI slave / ghost provider. id = {}, ciscoProvider = {}", keyId, ToStringBuilder.reflectionToString(ciscoProvider));
				shutdownProvider(ciscoProvider);
			}
			multiProviderRegistry.clear();
		}
		
		logger.info("Done shutting down Telephony Service");
	}
	
	public void preDestroyByProvider(Long providerId) {
		logger.info("preDestroy by Provider invoked");
		logger.info("Shutting down JTAPI provider {}", providerId);
		
		CiscoProvider ciscoProvider = null;
		// Hashtable.get throws NullPointerException for a null providerId. An id with no entry
		// yields null, whose getState call in shutdownProvider throws, and that exception is
		// caught and logged.
		ciscoProvider = providerRegistry.get(providerId);
		logger.info("Shutting down JTAPI provider. id = {}, ciscoProvider = {}", providerId, ToStringBuilder.reflectionToString(ciscoProvider));
		shutdownProvider(ciscoProvider);
		
	}
	
	
	private void shutdownProvider(CiscoProvider ciscoProvider) {
		try {
			if(ciscoProvider.getState() == CiscoProvider.IN_SERVICE) {
				ciscoProvider.shutdown();
			} else {
				logger.info("Provider was already out of service. ciscoProvider = {}", ciscoProvider);
			}
		} catch (Exception e) {
			logger.error(" Exception caught shutting down provider, ciscoProvider = {}, error = {}, cause = {}", new Object[] {ciscoProvider, e.getMessage(), e.getCause()});
		}
	}

	/**
	 * Lets a caller replace the injected registry, for example outside a Spring context.
	 */
	public void setProviderRegistry(Hashtable<Long, CiscoProvider> providerRegistry) {
		this.providerRegistry = providerRegistry;
	}
}
