/*
 * Replaces a group's stored dial rules with the entries of the "Rules" array in a server
 * configuration map, then announces the change. run builds one Rule per JSON entry, tagging each
 * with the given provider and the user's group id. In a single transaction it then deletes every
 * rule stored for that group and creates the new ones. Only after that transaction returns does it
 * post one added event per new rule and one removed event per deleted rule.
 */
package com.midator.platform.services.security;

import com.midator.platform.services.security.model.User;
import com.midator.platform.services.telephony.model.ProviderConfig;
import com.midator.platform.services.telephony.model.Rule;
import com.midator.platform.services.telephony.model.Rules;
import com.midator.platform.services.telephony.model.events.DialRuleAddedEvent;
import com.midator.platform.services.telephony.model.events.DialRuleRemovedEvent;
import com.midator.platform.services.telephony.persistence.RuleDao;
import com.google.common.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Prototype scope makes the container build a new instance for each lookup, so the constructor
 * state belongs to a single load.
 */
@Component("acoDialRulesLoader")
@Scope("prototype")
public class AcoDialRulesLoader implements Runnable {

	private HashMap<String, String> config;
	private User user;
	private TransactionTemplate transactionTemplate;
	private ProviderConfig providerConfig;

	public AcoDialRulesLoader(HashMap<String, String> config, User user, TransactionTemplate transactionTemplate,
							  ProviderConfig providerConfig) {
		this.config = config;
		this.user = user;
		this.transactionTemplate = transactionTemplate;
		this.providerConfig = providerConfig;
	}

	private final Logger logger = LoggerFactory.getLogger(AcoDialRulesLoader.class);

	@Autowired
	private EventBus eventBus;

	@Autowired
	private RuleDao ruleDao;

	@Override
	public void run() {
		JSONArray dialRulesFromConfigs = null;
		try {
			// the config map is expected to be a parsed JSON object
			dialRulesFromConfigs = (JSONArray) ((JSONObject) (Object) config).get("Rules");
			// A configuration without a "Rules" key leaves the stored rules untouched, but an
			// empty array goes on and deletes them all while creating none.
			if(dialRulesFromConfigs == null) {
				return;
			}
			String groupId = user.getGroupId();
			// process dial rules
			Rules rules = new Rules();
			Collection<Rule> ruleCollection = new ArrayList<Rule>();
			logger.debug("converting aCO Server dial rules into Web aCO dial rules");
			// creating Rules based on aCO server configurations
			for (Object dialRuleJson : dialRulesFromConfigs) {
				JSONObject jsonDialRule = (JSONObject) dialRuleJson;

				Rule ruleToBeAdded = new Rule();

				ruleToBeAdded.setAppliedPrefix((String) jsonDialRule.get("AppliedPrefix"));
				ruleToBeAdded.setBeginsWithOrPattern((String) jsonDialRule.get("Prefix"));
				ruleToBeAdded.setIgnoredCharacters((String) jsonDialRule.get("IgnoredChar"));
				ruleToBeAdded.setNumberOfDigits((String) jsonDialRule.get("NumberOfDigits"));
				ruleToBeAdded.setName((String) jsonDialRule.get("Name"));
				// DigitsToRemove must be a numeric string; an absent value or text such as "two"
				// throws NumberFormatException here, and the catch below logs it before anything
				// has been deleted.
				ruleToBeAdded.setNumbersInFrontToRemove(Integer
						.parseInt((String) jsonDialRule.get("DigitsToRemove")));
				ruleToBeAdded.setProvider(providerConfig);
				ruleToBeAdded.setGroupId(groupId);

				ruleCollection.add(ruleToBeAdded);
			}
			rules.setRules(ruleCollection);
			logger.debug("Saving dial rules into db");
			// delete and save new dial rules
			HashMap<String, Collection<Rule>> dialRulesCreated = transactionTemplate
					.execute(new TransactionCallback<HashMap<String, Collection<Rule>>>() {
						@Override
						public HashMap<String, Collection<Rule>> doInTransaction(TransactionStatus status) {
							HashMap<String, Collection<Rule>> dialRulesCreated = new HashMap<String, Collection<Rule>>();
							boolean isSuccess = true;

							Collection<Rule> rulesToCreate = rules.getRules(); // from aCO server
							// Deleting and creating inside one transaction means a runtime
							// exception from any create rolls back the deletes too, so the old
							// rules stay in place.
							Collection<Rule> rulesByGroupId = ruleDao.findByGroupId(groupId); // from db aCO web
							for (Rule dialRule : rulesByGroupId) {
								ruleDao.delete(dialRule);
							}
							for (Rule dialRule : rulesToCreate) {
								ruleDao.create(dialRule);
							}
							// The event loops below read the results back under these two keys.
							dialRulesCreated.put("deleted", rulesByGroupId);
							dialRulesCreated.put("added", rulesToCreate);
							return dialRulesCreated;
						}
					});
			logger.debug("Adding AddedDialRule to eventBus");
			// Events go out only after the commit, so listeners never see rules that were rolled
			// back; an exception while posting skips the remaining events but keeps the saved
			// rules.
			for (Rule dr : dialRulesCreated.get("added")) {
				DialRuleAddedEvent addedEvent = new DialRuleAddedEvent(dr);
				eventBus.post(addedEvent);
			}
			logger.debug("Adding RemovedDialRule to eventBus");
			for (Rule dr : dialRulesCreated.get("deleted")) {
				DialRuleRemovedEvent removedEvent = new DialRuleRemovedEvent(dr);
				eventBus.post(removedEvent);
			}

		} catch (Exception e) {
			// Every failure in run ends here and is only logged, so whoever runs this never
			// receives an exception.
			logger.error(" Error adding Dial Rules, dialRulesFromConfigs = {}, error = {}, cause = {} ",
					dialRulesFromConfigs, e.getMessage(), e.getCause());
		}
	}

}
