package com.midator.platform.services.configuration;

import javax.ws.rs.core.Response;

public interface ConfigurationService {

	/**
	 * Sets the call configuration values.
	 * @return Success or error
	 */
	Response setCallConfigValues();

	/**
	 * Sets up terminals and addresses for the current user on deviceName.
	 */
	Response setDeviceToMonitor(String deviceName);

	
}
