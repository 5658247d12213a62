package com.midator.platform.services.axl_query.sync;

import com.midator.platform.services.telephony.jtapi.JtapiInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Synchronises the platform again with the management server and the call managers: all
 * providers (bean fullSyncProcessor, scheduled weekly by JtapiInitializer) or one group's (bean
 * syncByGroupProcessor, with the group's external id).
 */
@Component("fullSyncProcessor")
@Scope("prototype")
public class FullSyncProcessor implements Runnable {

	private final Logger logger = LoggerFactory.getLogger(FullSyncProcessor.class);

	@Autowired
	private JtapiInitializer jtapiInitializer;

	@Autowired
	private PlatformTransactionManager transactionManager;

	/**
	 * Null syncs all providers; any other value, even an empty string, is passed to
	 * InitializeProvider as the group's external id.
	 */
	private final String groupId;

	public FullSyncProcessor() {
		this(null);
	}

	public FullSyncProcessor(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * With prototype scope each lookup gets a new instance, so one instance's groupId cannot
	 * change between runs.
	 */
	@Override
	public void run() {
		execute();
	}

	/**
	 * Runs in the caller's thread, with the transaction settings of the start.
	 */
	public void execute() {
		logger.info("Sync with the ACO Server started. groupId = {}", groupId);
		DefaultTransactionDefinition transactionDefinition = new DefaultTransactionDefinition();
		// REQUIRED joins a transaction already open in the calling thread instead of starting a
		// separate one.
		transactionDefinition.setPropagationBehavior(DefaultTransactionDefinition.PROPAGATION_REQUIRED);
		transactionDefinition.setIsolationLevel(DefaultTransactionDefinition.ISOLATION_READ_UNCOMMITTED);
		transactionDefinition.setReadOnly(false);
		TransactionTemplate transactionTemplate = new TransactionTemplate(transactionManager, transactionDefinition);
		// The flag passed with a full sync is always true here.
		if (groupId == null) {
			jtapiInitializer.InitializeSystem(transactionTemplate, true);
		} else {
			jtapiInitializer.InitializeProvider(transactionTemplate, groupId);
		}
	}
}
