package com.midator.platform.services.telephony;

import com.midator.platform.services.telephony.model.ProviderDescriptor;
import com.midator.platform.services.telephony.model.Rule;
import com.midator.platform.services.telephony.model.Rules;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * API for interacting with dial rules
 */
public interface DialRuleService {

	/**
	 * Retrieves the list of all dial rules. 
	 * 
	 * @return The list of dial rules
	 */
	public Rules getDialRules();


	/**
	 * Retrieves the list of rules for a given provider. 
	 * 
	 * @param providerDescriptor The descriptor of the provider
	 * @return The list of dial rules
	 */
	public Rules getDialRules(ProviderDescriptor providerDescriptor);


	/**
	 * Retrieves a dial rule for a given id.
	 * 
	 * @param id
	 * @return the rule information
	 */
	public Rule getDialRule(Long id);


	/**
	 * Adds a dial rule
	 * 
	 * @param dialRule
	 * @param uriInfo
	 */
	public Response addDialRule(Rule dialRule, UriInfo uriInfo);


	/**
	 * Updates a dial rule for a given id.
	 * 
	 * @param id
	 * @param rule
	 */
	public Rule updateDialRule(Long id, Rule rule);


	/**
	 * Deletes a dial rule.
	 * 
	 * @param id
	 */
	public void deleteDialRule(Long id);


	/**
	 * Tests a given rule against a given input.
	 * 
	 * @param rule
	 * @param input
	 */
	public String testDialRule(Rule rule, String input);

}
