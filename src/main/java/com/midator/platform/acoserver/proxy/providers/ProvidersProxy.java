/*
 * Fetches provider settings from the ACO Server's providersforsync endpoint with a caller-supplied
 * token and turns the JSON into ProviderConfig objects. getProviders reads the whole array and
 * getProvider reads a single group's object. Both hand each JSON provider to setProvider, which
 * fills in credentials, the AXL URL, JTAPI service names, the schema version (through
 * calculateAxlVersionTag) and the groups, whose rules come from setRules. Bad providers and rules
 * are logged and skipped one by one, while a failed request or top-level cast makes the public
 * methods return null.
 */
package com.midator.platform.acoserver.proxy.providers;

import com.midator.platform.acoserver.base.AcoServerClientException;
import com.midator.platform.acoserver.base.HttpClientConnector;
import com.midator.platform.services.common.security.EncryptionProxy;
import com.midator.platform.services.telephony.model.AxlSchemaVersion;
import com.midator.platform.services.telephony.model.GroupConfig;
import com.midator.platform.services.telephony.model.ProviderConfig;
import com.midator.platform.services.telephony.model.Rule;
import com.midator.platform.services.telephony.model.RuleType;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * This class is used to deal with the Providers ACO Server APIs
 */
@Component("providerProxy")
public class ProvidersProxy {

    private final Logger logger = LoggerFactory.getLogger(ProvidersProxy.class);

    /**
     * Both endpoint paths are appended to this base, so a trailing slash here would give a doubled
     * slash in every URL.
     */
    @Value("${aco.server.url}")
    private String acoServerUrl;

    @Autowired
    private HttpClientConnector httpClientConnector;

    @Autowired
    private EncryptionProxy encryptionProxy;


    /**
     * This method returns the CUCM provider information from the ACO Server
     *
     * @param token - the token
     * @return - a List of {@link ProviderConfig}
     */
    public List<ProviderConfig> getProviders(String token) {
        // Because this starts as an empty list, a null response body yields an empty list; only an
        // exception makes the result null.
        List<ProviderConfig> providerConfigs = new ArrayList<ProviderConfig>();
        try {
            String api_base = acoServerUrl + "/api/providersforsync";
            logger.debug("Sending request to get providers in order to initialize, url: " + api_base);
            // If the server replies with an object instead of an array, the ClassCastException
            // lands in the generic catch and the method returns null.
            JSONArray jsonArrayResponse = (JSONArray) httpClientConnector.get(api_base, token);
            if (jsonArrayResponse != null) {
                providerConfigs = convertExternalProvidersToProviderConfigs(jsonArrayResponse);
            }
        } catch (AcoServerClientException asce) {
            logger.error(" Error getting providers config:" + asce.getMessage());
            providerConfigs = null;
        } catch (Exception e) {
            logger.error(" Error getting providers config: " + e.getMessage());
            providerConfigs = null;
        }
        return providerConfigs;
    }

    /**
     * This method returns the CUCM provider information of a group from the ACO Server
     *
     * @param token - the token
     * @param groupId - the group id
     * @return - the {@link ProviderConfig}
     */
    public ProviderConfig getProvider(String token, String groupId) {
        // A null response body leaves this empty ProviderConfig, with no fields set, as the
        // result.
        ProviderConfig provider = new ProviderConfig();
        try {
            // The group id is appended unencoded as a path segment, e.g. "42" gives acoServerUrl +
            // "/api/providersforsync/42".
            String api_base = acoServerUrl + "/api/providersforsync" + "/"+groupId;
            logger.debug("Sending request to get provider in order to initialize, url: " + api_base);
            JSONObject jsonResponse = (JSONObject) httpClientConnector.get(api_base, token);
            if (jsonResponse != null) {
                provider = convertExternalProviderToProviderConfig(jsonResponse);
            }
        } catch (Exception e) {
            // Callers can tell a failure (null) apart from a provider that was returned.
            logger.error(" Error getting provider for group id {}: " + e.getMessage(), groupId);
            provider = null;
        }
        return provider;
    }

    /**
     * This method converts a JSON response from the ACO Server and converts it into a List of {@link ProviderConfig}
     *
     * @param jsonArrayProviders - a JSON response from the ACO Server
     * @return - a List of {@link ProviderConfig}
     */
    @SuppressWarnings("unchecked")
    private List<ProviderConfig> convertExternalProvidersToProviderConfigs(JSONArray jsonArrayProviders) {
        List<ProviderConfig> providerConfigs = new ArrayList<>();
        // Each element is converted in its own try, so a malformed provider is logged and dropped
        // while the rest are kept, and the output can be shorter than the input.
        for (Object jsonProvider : jsonArrayProviders) {
            try {
                JSONObject jsonObject = (JSONObject) jsonProvider;
                ProviderConfig providerConfig = setProvider(jsonObject);
                providerConfigs.add(providerConfig);
            } catch (Exception e) {
                // log only the id, the provider json holds credentials
                Object providerId = jsonProvider instanceof JSONObject ? ((JSONObject) jsonProvider).get("Id") : null;
                logger.error(" error converting provider to providerConfigs, provider id = {}, error = {}", providerId, e.getMessage());
            }
        }
        return providerConfigs;
    }

    /**
     * Unlike the list conversion, any exception from setProvider propagates here, and getProvider
     * then returns null.
     */
    private ProviderConfig convertExternalProviderToProviderConfig(JSONObject jsonProvider) {
        return setProvider(jsonProvider);
    }

    /**
     * Maps one provider JSON object onto a new ProviderConfig. Fields are cast directly, so a
     * non-string value throws, and a missing Groups array throws NullPointerException in the loop.
     * In both cases the caller's catch decides the outcome.
     */
    @SuppressWarnings({ "unchecked", "unused" })
    private ProviderConfig setProvider(JSONObject jsonObject) {
        ProviderConfig providerConfig = new ProviderConfig();
        String externalProviderId = (String) jsonObject.get("Id");
        String axlUrl = (String) jsonObject.get("AxlUrl");
        String jtapiUrl_1 = (String) jsonObject.get("JtapiUrl1");
        String jtapiUrl_2 = (String) jsonObject.get("JtapiUrl2");
        String jtapiUrl_3 = (String) jsonObject.get("JtapiUrl3");
        if (axlUrl == null){
            // axl url is null, use a placeholder node
            axlUrl = "INVALIDCHECKSERVERCONFIG";
        }
        // The first slot gets the placeholder only when all three JTAPI entries are missing; if
        // any is present, the missing ones stay null.
        if (jtapiUrl_1 == null && jtapiUrl_2 == null && jtapiUrl_3 == null){
            // jtapi is null, use a placeholder node
            jtapiUrl_1 = "INVALIDCHECKSERVERCONFIG";
        }

        providerConfig.setExternalProviderId(externalProviderId);
        providerConfig.setAxlPassword((String) jsonObject.get("AxlPassword"));
        providerConfig.setAxlUsername((String) jsonObject.get("AxlUserName"));
        providerConfig.setAxlUrl("https://"+axlUrl+":8443/axl/");

        providerConfig.setJtapiPassword((String) jsonObject.get("JtapiPassword"));
        providerConfig.setJtapiUsername((String) jsonObject.get("JtapiUserName"));

        providerConfig.setJtapiServiceName_1(jtapiUrl_1);
        providerConfig.setJtapiServiceName_2(jtapiUrl_2);
        providerConfig.setJtapiServiceName_3(jtapiUrl_3);

        // set axl schema version based on the reported axl version
        String axlVersion = (String) jsonObject.get("AxlVersion");
        calculateAxlVersionTag(providerConfig,axlVersion);

        JSONArray jsonArrayGroups = (JSONArray) jsonObject.get("Groups");
        List<GroupConfig> lstGroup = new ArrayList<GroupConfig>();
        GroupConfig g = null;
        // Each element gets a fresh GroupConfig, and a group whose rules all fail is still added
        // with an empty rule list.
        for (Object objGroup : jsonArrayGroups) {
            JSONObject jsonGroup = (JSONObject) objGroup;
            g = new GroupConfig();
            List<Rule> lstRule = setRules(jsonGroup);
            g.setExternalGroupId((String) jsonGroup.get("Id"));
            g.setName((String) jsonGroup.get("Name"));
            g.setRules(lstRule);
            lstGroup.add(g);
        }
        providerConfig.setGroups(lstGroup);
        return providerConfig;
    }


	/**
	 * Picks the schema by version prefix, checked in order: 7.1, 8.0, 8.5, 9.0, 9.1, 14, 10.
	 * Anything else, including null, empty, 11.x, 12.x or 7.0, falls to AXL_11_0. For example,
	 * "8.5.1" gives AXL_8_5 and "12.5" gives AXL_11_0.
	 */
	public void calculateAxlVersionTag(ProviderConfig providerConfig, String axlVersion) {
		if (axlVersion != null && !axlVersion.equalsIgnoreCase("") && axlVersion.startsWith("7.1")) {
        	providerConfig.setAxlSchemaVersion(AxlSchemaVersion.AXL_7_1);
        }else if (axlVersion != null && !axlVersion.equalsIgnoreCase("") && axlVersion.startsWith("8.0")) {
        	providerConfig.setAxlSchemaVersion(AxlSchemaVersion.AXL_8_0);
        }else if (axlVersion != null && !axlVersion.equalsIgnoreCase("") && axlVersion.startsWith("8.5")) {
        	providerConfig.setAxlSchemaVersion(AxlSchemaVersion.AXL_8_5);
        }else if (axlVersion != null && !axlVersion.equalsIgnoreCase("") && axlVersion.startsWith("9.0")) {
        	providerConfig.setAxlSchemaVersion(AxlSchemaVersion.AXL_9_0);
        }else if (axlVersion != null && !axlVersion.equalsIgnoreCase("") && axlVersion.startsWith("9.1")) {
        	providerConfig.setAxlSchemaVersion(AxlSchemaVersion.AXL_9_1);
        }else if (axlVersion != null && !axlVersion.equalsIgnoreCase("") && axlVersion.startsWith("14")) {
        	providerConfig.setAxlSchemaVersion(AxlSchemaVersion.AXL_14_0);
        }else if (axlVersion != null && !axlVersion.equalsIgnoreCase("") && axlVersion.startsWith("10")) {
        	providerConfig.setAxlSchemaVersion(AxlSchemaVersion.AXL_10_0);
        } else {
        	providerConfig.setAxlSchemaVersion(AxlSchemaVersion.AXL_11_0);
        }
        // Every call stores 0 here whatever the version, so each converted provider leaves
        // setProvider with that value.
        providerConfig.setInitialized(0);
	}

    /**
     * A missing Rules key gives an empty list, and each rule is parsed in its own try, so a bad
     * rule is logged and skipped.
     */
    @SuppressWarnings("unchecked")
    private List<Rule> setRules(JSONObject jsonObject) {
        JSONArray dirRules = (JSONArray) jsonObject.get("Rules");
        List<Rule> dirRulesList = new ArrayList<>();
        if (dirRules != null) {
            for (Object dirRule : dirRules) {
                try {
                    JSONObject jsonDirRule = (JSONObject) dirRule;
                    Rule rule = new Rule();
                    Long ruleEnumLong = (Long) jsonDirRule.get("ruleType");
                    // The JSON integer is a position in RuleType's declaration order, e.g. 0
                    // selects the first constant; an out-of-range number or a missing key throws
                    // and drops the rule.
                    RuleType type = RuleType.values()[ruleEnumLong.intValue()];
                    rule.setRuleType(type);
                    rule.setAppliedPrefix((String) jsonDirRule.get("AppliedPrefix"));
                    rule.setRemoveNonDigits((Boolean) jsonDirRule.get("RemoveNonDigits"));
                    // DigitsToRemove must be a numeric string such as "2". A JSON number fails the
                    // String cast, and a missing or non-numeric value fails parseInt; either one
                    // drops the rule.
                    rule.setNumbersInFrontToRemove(Integer.parseInt((String) jsonDirRule.get("DigitsToRemove")));
                    rule.setNumberOfDigits((String) jsonDirRule.get("NumberOfDigits"));
                    rule.setBeginsWithOrPattern((String) jsonDirRule.get("Prefix"));
                    rule.setName((String) jsonDirRule.get("Name"));
                    rule.setIgnoredCharacters((String) jsonDirRule.get("IgnoredChar"));
                    rule.setApplyAfterNonDigits((Boolean) jsonDirRule.get("ApplyAfterNonDigits"));
                    dirRulesList.add(rule);
                } catch (Exception e) {
                    logger.error(" error setting rules, jsonDirRule = {}, error = {}", (JSONObject) dirRule, e.getMessage());
                }
            }
        }
        return dirRulesList;
    }
}
