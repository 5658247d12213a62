/*
 * Sets up the AXL client for one provider, then runs a device fetch for that provider and waits
 * for it to finish. The client is kept in a shared registry keyed by provider id. The provider's
 * voice mail numbers go into a second shared registry. If the registry already holds a client,
 * setup is skipped and only the fetch runs. No URL or a failed setup means no fetch. Every error
 * is logged here and never reaches the caller.
 */
package com.midator.platform.presence.register.tasks.directory;

import com.midator.platform.clients.axl.AxlClient;
import com.midator.platform.log.HttpAppender;
import com.midator.platform.presence.register.tasks.device.DevicesFetchTask;
import com.midator.platform.services.axl_query.AxlQueryService;
import com.midator.platform.services.common.security.EncryptionProxy;
import com.midator.platform.services.telephony.model.ProviderConfig;
import com.midator.platform.services.telephony.persistence.ProviderConfigDao;

import java.net.URI;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component ("axlClientInitTask")
@Scope ("prototype")
public class AxlClientInitTask 
	 implements Runnable
{
	private final Logger logger = LoggerFactory.getLogger(AxlClientInitTask.class);
	// Key into the client registry and the argument handed to the device fetch task; each instance
	// serves one provider.
	private Long providerId;

	@Autowired
	private ProviderConfigDao providerConfigDao;

	@Autowired
	private BeanFactory beanFactory;

	// Shared across tasks; an entry here means setup for that provider already succeeded, so a
	// later run skips straight to the fetch.
	@Autowired
	private Hashtable<Long, AxlClient> axlClientRegistry;

	@Autowired
	private AxlQueryService axlQueryService;

	// Keyed by the config's own id, read from the loaded ProviderConfig rather than taken from
	// providerId.
	@Autowired
	private Hashtable<Long, ArrayList<String>> voiceMailNumbersRegistry;

	@Autowired
	private ExecutorService executorService;

	@Autowired
	private EncryptionProxy encryptionProxy;

	public AxlClientInitTask(Long providerId)
	{
		this.providerId = providerId;
	}

	@Override
	@Transactional (readOnly = true)
	public void run()
	{
		logger.debug("Initializing AXL client for provider. providerId = {}", providerId);
		try
		{
			// The registry is checked first, and a cached client bypasses the URL check and bean
			// creation entirely.
			AxlClient axlClient = axlClientRegistry.get(providerId);
			// If no config is found, the getAxlUrl call below throws and the outer catch logs it,
			// so nothing is registered or fetched.
			ProviderConfig providerConfig = providerConfigDao.findOne(providerId);
			logger.debug("Initializing AXL client for provider. provider url = {}", providerConfig.getAxlUrl());
			Long providerConfigInitializedId = providerConfig.getId();
			ProviderConfig providerConfigInitialized = providerConfig;
			if (axlClient == null)
			{
				logger.debug("Trying to initialize AXLClient for provider. providerId = {}", providerId);
				// Both null and empty URLs end here without a client, which later skips the fetch
				// task and logs the info message.
				if ((providerConfig.getAxlUrl() != null) && (!"".equals(providerConfig.getAxlUrl())))
				{
					// Arguments go in the order URI, username, decrypted password, schema version;
					// a malformed URL makes URI.create throw, which the outer catch handles before
					// anything is registered.
					axlClient = (AxlClient) beanFactory.getBean(
						"axlClient",
						new Object[] {
							URI.create(providerConfigInitialized.getAxlUrl()),
							providerConfigInitialized.getAxlUsername(),
							encryptionProxy.decrypt(providerConfigInitialized.getAxlPassword()),
							providerConfigInitialized.getAxlSchemaVersion()
						}
					);
					// The client is registered before the voice mail query; a failure in that
					// query removes it again so that a later run retries the setup.
					axlClientRegistry.put(providerId, axlClient);

					try
					{
						logger.debug("Getting the voice mail numbers from the provider...");
						ArrayList<String> voiceMailNumbers = axlQueryService.getVoiceMailNumbers(providerConfigInitializedId);
						voiceMailNumbersRegistry.put(providerConfigInitializedId, voiceMailNumbers);
					}
					catch (Exception e)
					{
						axlClientRegistry.remove(providerId);
						throw e;
					}
				}
				else
				{
					logger.error(HttpAppender.HTTP_SEVERE, "Missing AXL url configuration for provider. providerConfig = {}", providerConfig);
				}
			}
			else
			{
				logger.error(HttpAppender.HTTP_SEVERE, " Missing provider configuration. providerConfig = {}", providerConfig);
			}
			
			// Reached both with a freshly built client and with a cached one.
			if (axlClient != null)
			{
				logger.info("Scheduling AXL directory cleanup task. providerId = {}", providerId);

				try
				{
					// The provider id is the only argument given; the other three slots are passed
					// as null.
					DevicesFetchTask devicesFetchTask = (DevicesFetchTask) beanFactory.getBean("devicesFetchTask", new Object[] {providerId, null, null, null});
					Future<?> future = executorService.submit(devicesFetchTask);// it will run only once
					// Blocking here means run returns only after the fetch ends; an
					// ExecutionException from a failing fetch is caught below and logged, not
					// rethrown.
					future.get(); // wait it to finish
				}
				catch (Throwable e)
				{
					logger.error("Error triggering devicesFetchTask: " + e);
				}
			}
			else
			{
				logger.info("It was not possible to set up AXL client for provider. providerId = {}", providerId);
			}
		}
		catch (Exception e)
		{
			// The message and cause are logged as separate values, and the provider id leads the
			// list.
			Object[] paramArray = {providerId, e.getMessage(), e.getCause()};
			logger.error(HttpAppender.HTTP_SEVERE, "Exception caught initializing axl directory for provider. provider = {}, error = {}, cause = {} ", paramArray);
		}
	}
}
