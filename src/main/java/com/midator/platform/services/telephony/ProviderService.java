package com.midator.platform.services.telephony;

import com.midator.platform.services.telephony.model.Provider;
import com.midator.platform.services.telephony.model.ProviderConfig;
import com.midator.platform.services.telephony.model.ProviderConfigs;
import com.midator.platform.services.telephony.model.ProviderDescriptors;
import com.midator.platform.services.telephony.model.Providers;
import com.midator.platform.services.telephony.model.Rule;
import com.midator.platform.services.telephony.model.Rules;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * API for interacting with providers.
 */
public interface ProviderService {

	/**
	 * Retrieves the descriptors for all of the registered providers.
	 * 
	 * @return the list of registered providers
	 */
	public ProviderDescriptors getProviderDescriptors();


	/**
	 * Retrieves the list of providers.
	 * 
	 * @return The list of providers
	 */
	public Providers getProviders();


	/**
	 * Retrieves the provider information
	 * 
	 * @param id the id of the provider
	 * @return the provider instance
	 */
	public Provider getProvider(Long id);


	/**
	 * Gets the configurations for all of the providers
	 * 
	 * @return the provider configurations
	 */
	public ProviderConfigs getProviderConfigs();


	/**
	 * Gets the provider configuration for a given provider
	 * 
	 * @param providerId the id of the provider
	 * @return the provider configuration instance
	 */
	public ProviderConfig getProviderConfig(Long providerId);


	/**
	 * Adds the provider configuration
	 * 
	 * @param providerConfig
	 * @param uriInfo
	 */
	public Response addProviderConfig(ProviderConfig providerConfig, UriInfo uriInfo);


	/**
	 * Updates the provider configuration
	 * 
	 * @param id the id of the provider configuration to update
	 * @param providerConfig the provider configuration instance
	 * @return the updated provider configuration
	 */
	public ProviderConfig updateProviderConfig(Long id, ProviderConfig providerConfig);


	/**
	 * Deletes the provider configuration
	 * 
	 * @param id the id of the provider configuration to delete
	 */
	public void deleteProviderConfig(Long id);


	/**
	 * Adds a dial rule
	 * 
	 * @param providerId the id of the provider
	 * @param dialRule the dial rule instance
	 * @param uriInfo
	 * @return the status of the operation
	 */
	public Response addDialRule(Long providerId, Rule dialRule, UriInfo uriInfo);


	/**
	 * Retrieves the dial rules for a given provider id.
	 * 
	 * @param providerId
	 */
	public Rules getDialRules(Long providerId);


	/**
	 * Monitors the address/number on the provider for a given terminal.
	 * 
	 * @param servicePackageRegistrationId
	 * @param address
	 * @param displayName
	 * @param directoryRef
	 */
	public void monitorTerminalAddress(Long servicePackageRegistrationId, String address, String displayName, String directoryRef);


	/**
	 * Monitors the address/number on the provider for a given terminal.
	 * 
	 * @param servicePackageRegistrationId
	 * @param address
	 * @param type
	 */
	public void monitorTerminalAddress(Long servicePackageRegistrationId, String address, String type);


	/**
	 * Monitors the address on the provider.
	 * 
	 * @param providerId
	 * @param address
	 * @param addressType
	 */
	public void monitorAddress(Long providerId, String address, String addressType);


	/**
	 * Monitors the address on the provider.
	 * 
	 * @param providerId
	 * @param address
	 */
	public void monitorAddress(Long providerId, String address);


	/**
	 * Stops monitoring the address/number on the provider for a given terminal.
	 * 
	 * @param servicePackageRegistrationId
	 * @param address
	 * @param directoryReference
	 */
	public void stopMonitoringAddress(Long servicePackageRegistrationId, String address, String directoryReference);


	/**
	 * Stops monitoring the address/number on the provider for a given terminal.
	 * 
	 * @param serviceRegistrationId
	 * @param address
	 */
	public void stopMonitoringAddress(Long serviceRegistrationId, String address);


	/**
	 * Checks if the directory has been successfully loaded.
	 * 
	 * @return true if the directory has been successfully loaded
	 */
	public boolean isDirectoryLoaded();

}
