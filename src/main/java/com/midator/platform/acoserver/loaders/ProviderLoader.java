/*
 * Deprecated class holding an injected provider DAO and bean factory but declaring no methods, so
 * it performs no loading itself.
 */
package com.midator.platform.acoserver.loaders;

import com.midator.platform.acoserver.executors.SyncExecutor;
import com.midator.platform.services.telephony.persistence.ProviderConfigDao;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Deprecated
public class ProviderLoader {
	
	@Autowired
    private ProviderConfigDao providerConfigDao;
	/**
	 * The logger is named after SyncExecutor, so any output would appear under that class's
	 * category.
	 */
	private final Logger logger = LoggerFactory.getLogger(SyncExecutor.class);
	@Autowired
    private BeanFactory beanFactory;

	
	
}
