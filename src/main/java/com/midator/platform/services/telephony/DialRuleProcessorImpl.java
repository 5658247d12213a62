/*
 * Keeps an in-memory table of rule processors, keyed by provider id and then by processor id, and
 * uses it to rewrite dialed digits. At startup it registers the container's instance of this
 * component with the event bus. It then reads every persisted rule inside one transaction and
 * builds a RuleProcessor for each. processDialedDigits only reads that table. It returns the first
 * matching processor's transformation of the digits, or the digits unchanged when nothing matches.
 */
package com.midator.platform.services.telephony;

import com.midator.platform.services.telephony.model.Rule;
import com.midator.platform.services.telephony.model.RuleProcessor;
import com.midator.platform.services.telephony.persistence.RuleDao;
import com.google.common.eventbus.EventBus;

import java.util.Collection;
import java.util.Hashtable;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * This component name is the one looked up through the bean factory during startup, so renaming it
 * breaks event bus registration.
 */
@Component("dialRuleProcessor")
public class DialRuleProcessorImpl implements DialRuleProcessor {

	private final Logger logger = LoggerFactory.getLogger(DialRuleProcessorImpl.class);

	@Autowired
	private RuleDao ruleDao;

	@Autowired
	private EventBus eventBus;

	@Autowired
	private BeanFactory beanFactory;

	@Autowired
	private PlatformTransactionManager platformTransactionManager;

	/**
	 * Outer key is the provider id and inner key is the processor id. The table is injected, so
	 * whatever the container supplies is filled here and read on every lookup.
	 */
	@Autowired
	private Hashtable<Long, Hashtable<Long, RuleProcessor>> dialRuleRegistry;


	/**
	 * Runs once after injection; every dependency must already be set.
	 */
	@PostConstruct
	public void afterPropertiesSet() {
		logger.info("Initializing dial rule processor");
		// Fetching the bean from the factory registers the container-managed object, which may be
		// a proxy, rather than this.
		eventBus.register(beanFactory.getBean("dialRuleProcessor"));
		TransactionTemplate transactionTemplate = new TransactionTemplate(platformTransactionManager);
		// The DAO read and the construction of every processor share one transaction.
		transactionTemplate.execute(new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				Collection<Rule> rules = ruleDao.findAll();
				for (Rule rule : rules) {
					// A rule that fails to set up is logged and skipped, so the remaining rules
					// still load.
					try {
						setUpDialRuleInfo(rule);
					} catch (Exception e) {
						logger.error(" Exception caught setting up dial rule. rule = {}, error = {}, cause = {}", rule, e.getMessage(), e.getCause());
					}
				}
			}
		});
		logger.info("Done initializing dial rule processor");
	}


	/**
	 * Sets up the dial rule processing for the given dial rule.
	 * 
	 * @param rule
	 */
	private void setUpDialRuleInfo(Rule rule) {
		logger.debug("setUpDialRuleInfo invoked. rule = {}", rule);

		// get the rules for the provider. create rules entry if needed
		Hashtable<Long, RuleProcessor> providerDialRules = dialRuleRegistry.get(rule.getProviderId());
		// The first rule seen for a provider creates that provider's inner table.
		if (providerDialRules == null) {
			providerDialRules = new Hashtable<>();
			dialRuleRegistry.put(rule.getProviderId(), providerDialRules);
		}

		// create dial rule entry
		RuleProcessor ruleProcessor = new RuleProcessor(rule);
		// A second processor with the same id replaces the earlier one.
		providerDialRules.put(ruleProcessor.getId(), ruleProcessor);
	}


	//
	// Interface implementation
	//

	@Override
	public String processDialedDigits(Long providerId, String dialedDigits) {
		// For example, a provider id with no table, or a table whose processors all fail to match,
		// returns the dialed digits exactly as passed in.
		logger.debug("processDialedDigits invoked. providerId = {}, dialedDigits = {}", providerId, dialedDigits);
		// retrieve dial rules for that provider id, if they exist
		Hashtable<Long, RuleProcessor> providerDialRules = dialRuleRegistry.get(providerId);
		if (providerDialRules != null) {
			Collection<RuleProcessor> dialRules = providerDialRules.values();
			for (RuleProcessor ruleProcessor : dialRules) {
				// Processors are tried in the Hashtable's iteration order, which is not insertion
				// order. Only the first match is applied, and the loop returns immediately.
				if (ruleProcessor.isMatchWithCriteria(dialedDigits)) {
					logger.info("Dial rule matches. Applying rule. ruleProcessor = {}, dialedDigits = {}", ruleProcessor, dialedDigits);
					// apply matched dial rule to the number
					String processedDialedDigits = ruleProcessor.transformNumber(dialedDigits);
					logger.debug("processedDialedDigits = {}", processedDialedDigits);
					return processedDialedDigits;
				}
			}
			// at this point, no rules match, return the original input
			return dialedDigits;			
		} else {
			// no dial rules found for that provider id, return the original input
			return dialedDigits;
		}
	}


	//
	// Setters
	//	

	public void setRuleDao(RuleDao ruleDao) {
		this.ruleDao = ruleDao;
	}

	public void setEventBus(EventBus eventBus) {
		this.eventBus = eventBus;
	}

	public void setBeanFactory(BeanFactory beanFactory) {
		this.beanFactory = beanFactory;
	}

	public void setPlatformTransactionManager(PlatformTransactionManager platformTransactionManager) {
		this.platformTransactionManager = platformTransactionManager;
	}

	/**
	 * Replacing the table discards processors loaded at startup unless the new table already holds
	 * them.
	 */
	public void setDialRuleRegistry(Hashtable<Long, Hashtable<Long, RuleProcessor>> dialRuleRegistry) {
		this.dialRuleRegistry = dialRuleRegistry;
	}

}
