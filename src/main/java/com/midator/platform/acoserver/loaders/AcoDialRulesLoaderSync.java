/*
 * Turns the "Rules" array of a server configuration map into Rule entities owned by one group and
 * provider, swaps them in for the group's stored rules in one transaction, then announces the
 * change on the event bus. Conversion finishes before the transaction starts, so a bad entry stops
 * the run with nothing deleted. Events are posted only after the transaction call returns, added
 * rules first and removed ones second. Every exception is caught and logged, so run never passes a
 * failure to the thread running it.
 */
package com.midator.platform.acoserver.loaders;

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
 * Converts the dial rules found in the aCO Server configuration into Web aCO dial rules,
 * replaces the group's dial rules in the database and posts the matching events.
 */
@Component("acoDialRulesLoaderSync")
@Scope("prototype")
public class AcoDialRulesLoaderSync implements Runnable {
    private HashMap<String, String> config;
    private String groupId;
	private TransactionTemplate transactionTemplate;
	private ProviderConfig providerConfig;

    /**
     * Arguments come from the bean factory lookup of this prototype bean; the autowired eventBus
     * and ruleDao are injected only after construction, so they cannot be used here.
     */
    public AcoDialRulesLoaderSync(HashMap<String, String> config,
			String groupId, TransactionTemplate transactionTemplate, ProviderConfig providerConfig) {
    	this.config = config;
        this.groupId = groupId;
        this.transactionTemplate = transactionTemplate;
        this.providerConfig = providerConfig;
    }

	private final Logger logger = LoggerFactory.getLogger(AcoDialRulesLoaderSync.class);
	
	@Autowired 
	private EventBus eventBus;
	
	@Autowired
    private RuleDao ruleDao;

	
    @Override
    public void run() {
    	JSONArray dialRulesFromConfigs = null;
    	try{
	        // The cast succeeds only when the map passed in is actually a JSONObject; otherwise
	        // the ClassCastException ends in the catch below.
	        dialRulesFromConfigs = (JSONArray) ((JSONObject) (Object) config).get("Rules");
			
			// A missing "Rules" key returns without touching the database and keeps the group's
			// existing rules, whereas an empty array deletes them all and posts only removal
			// events.
			if (dialRulesFromConfigs == null) {
				return;
			}
	
	        Rules rules = new Rules();
	
	        Collection<Rule> ruleCollection = new ArrayList<Rule>();
		        
	        // Convert each rule in the configs into a Rule object so prefix becomes pattern,
	        // applied prefix id, ignored characters, number of digits and name.
	        logger.debug("converting aCO Server dial rules into Web aCO dial rules");
	        for (Object dialRuleJson : dialRulesFromConfigs) {
	            JSONObject jsonDialRule = (JSONObject) dialRuleJson;
	
	            Rule ruleToBeAdded = new Rule();
	            ruleToBeAdded.setAppliedPrefix((String) jsonDialRule.get("AppliedPrefix"));
	            ruleToBeAdded.setBeginsWithOrPattern((String) jsonDialRule.get("Prefix"));
	            ruleToBeAdded.setIgnoredCharacters((String) jsonDialRule.get("IgnoredChar"));
	            ruleToBeAdded.setNumberOfDigits((String) jsonDialRule.get("NumberOfDigits"));
	            ruleToBeAdded.setName((String) jsonDialRule.get("Name"));
	            // DigitsToRemove must be a numeric string, such as "2" becoming 2; a missing or
	            // non-numeric value throws and aborts the whole run before any delete.
	            ruleToBeAdded.setNumbersInFrontToRemove(Integer.parseInt((String)jsonDialRule.get("DigitsToRemove")));
	            ruleToBeAdded.setProvider(providerConfig);
	            ruleToBeAdded.setGroupId(groupId); // Set as ownership in whole group
	            ruleCollection.add(ruleToBeAdded);
	        }
	        
	        rules.setRules(ruleCollection);
	        
		    // Now we save the configured dial rules into Db with a delete and re inserting them all
	        logger.debug("Saving dial rules into db");
	        HashMap<String, Collection<Rule>> dialRulesCreated = null;
	        dialRulesCreated = this.transactionTemplate.execute(new TransactionCallback<HashMap<String, Collection<Rule>>>() {
	            @Override
	            public HashMap<String, Collection<Rule>> doInTransaction(TransactionStatus status) {
	            	HashMap<String, Collection<Rule>> dialRulesCreated = new HashMap<String, Collection<Rule>>();
	            	boolean isSuccess = true;
	            	
	            	Collection<Rule> rules_ = rules.getRules();
	            	
	            	// Every rule currently stored for the group is deleted before the new ones are
	            	// created, both inside one transaction, so a runtime failure while creating
	            	// rolls back the deletes as well.
	            	Collection<Rule> rulesByGroupId = ruleDao.findByGroupId(groupId);
					for (Rule dialRule : rulesByGroupId) {
						ruleDao.delete(dialRule);
					}
					for (Rule dialRule : rules_) {
						ruleDao.create(dialRule);
					}
            		// The returned map carries the deleted and added collections out of the
            		// callback under fixed keys that the event loops below read.
            		dialRulesCreated.put("deleted", rulesByGroupId);
            		dialRulesCreated.put("added", rules_);
	            	return dialRulesCreated;
	            }
	        });
			
			logger.debug("Adding AddedDialRule to eventBus");
			// Posting happens only after the template call returns, so listeners hear about rules
			// already written rather than ones that may still roll back.
			for (Rule dr : dialRulesCreated.get("added")) {
				DialRuleAddedEvent addedEvent = new DialRuleAddedEvent(dr);
				eventBus.post(addedEvent);
			}
			logger.debug("Adding RemovedDialRule to eventBus");
			for (Rule dr : dialRulesCreated.get("deleted")) {
				DialRuleRemovedEvent removedEvent = new DialRuleRemovedEvent(dr);
				eventBus.post(removedEvent);
			}	
			
            
		}
		catch(Exception e){
			// Logs the raw array when it was read, plus the message and cause; the exception
			// itself is not rethrown.
			logger.error(" Error adding Dial Rules. dialRulesFromConfigs = " + ((dialRulesFromConfigs != null) ? dialRulesFromConfigs : "undefined")
					+ ", error = " + ((e.getMessage() != null) ? e.getMessage() : "")
					+ ", cause = " + ((e.getCause() != null) ? e.getCause() : "") + "");
		}
    }
}
