package com.midator.platform.acoserver.proxy.config;

import com.midator.platform.acoserver.base.HttpClientConnector;

import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The configuration values the ACO Server keeps for the groups, and its system-wide switches.
 */
@Component("configsProxy")
public class ConfigsProxy {

	private final Logger logger = LoggerFactory.getLogger(ConfigsProxy.class);

	@Value("${aco.server.url}")
	private String acoServerUrl;

	@Autowired
	private HttpClientConnector httpClientConnector;

	/**
	 * The configuration of the group of the operator the token belongs to; empty when it cannot be
	 * had.
	 */
	public ConfigsOperator getConfigs(String token) {
		// The operator's configuration wraps the very map that was read, not a copy.
		return new ConfigsOperator(getMap(acoServerUrl + "/api/configs", token));
	}

	/**
	 * The configuration of a group; empty when it cannot be had.
	 */
	public HashMap<String, String> getConfigsByGroupProvider(String groupId, String token) {
		return getMap(acoServerUrl + "/api/configs/" + groupId, token);
	}

	public boolean isMultidirectoryEnabled(String token) {
		return isEnabled(acoServerUrl + "/api/configs/multidirectory", token);
	}

	public boolean isHL7Enabled(String token) {
		return isEnabled(acoServerUrl + "/api/configs/hl7", token);
	}

	private HashMap<String, String> getMap(String api, String token) {
		HashMap<String, String> config = new HashMap<String, String>();
		try {
			JSONObject response = (JSONObject) httpClientConnector.get(api, token);
			// Keys and values become their string forms, so the number 5 becomes "5" and true
			// becomes "true". A JSON null stays null.
			for (Object entry : response.entrySet()) {
				Map.Entry<?, ?> value = (Map.Entry<?, ?>) entry;
				config.put(String.valueOf(value.getKey()), value.getValue() == null ? null : String.valueOf(value.getValue()));
			}
		} catch (Exception e) {
			logger.error(" Error getting configuration from ACO Server, url = {}: " + e.getMessage(), api);
		}
		// Empty, never null, when the request or the cast fails.
		return config;
	}

	private boolean isEnabled(String api, String token) {
		try {
			// Only a JSON true counts. false, the string "true", null or any other answer gives
			// false.
			return Boolean.TRUE.equals(httpClientConnector.get(api, token));
		} catch (Exception e) {
			logger.error(" Error getting configuration from ACO Server, url = {}: " + e.getMessage(), api);
			return false;
		}
	}

	/**
	 * An operator's configuration values by name.
	 */
	public static class ConfigsOperator {

		private final HashMap<String, String> config;

		public ConfigsOperator(HashMap<String, String> config) {
			this.config = config;
		}

		public HashMap<String, String> getConfig() {
			return config;
		}
	}
}
