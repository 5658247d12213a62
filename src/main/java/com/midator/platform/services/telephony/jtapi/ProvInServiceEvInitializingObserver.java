/*
 * Sits on a JTAPI provider until an in-service event arrives, then hands the provider over to a
 * dispatcher bean and starts follow-up setup. On that event it detaches itself, registers two
 * provider features, asks the bean factory for a providerJtapiEventDispatcher built with this
 * observer's config id and the same handler registry, and attaches it. It then runs the
 * axlClientInitTask bean on the shared executor and waits for it. Failures after the provider
 * check are logged rather than thrown, so the dispatcher can stay attached even when a later step
 * fails.
 */
package com.midator.platform.services.telephony.jtapi;

import static org.springframework.beans.factory.config.ConfigurableBeanFactory.SCOPE_PROTOTYPE;

import com.midator.platform.services.telephony.jtapi.event_handlers.EventHandler;
import com.midator.platform.services.telephony.model.ProviderConfig;
import com.cisco.jtapi.extensions.CiscoProvider;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.telephony.PrivilegeViolationException;
import javax.telephony.ProviderObserver;
import javax.telephony.events.Ev;
import javax.telephony.events.ProvEv;
import javax.telephony.events.ProvInServiceEv;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Provider observer that waits for a ProvInServiceEv and then sets up the
 * provider with the event dispatcher.
 *
 */
@Component("provInServiceEvInitializingObserver")
@Scope(value = SCOPE_PROTOTYPE)
public class ProvInServiceEvInitializingObserver implements ProviderObserver
{
	private final Logger logger = LoggerFactory.getLogger(ProvInServiceEvInitializingObserver.class);

	@Autowired
	private BeanFactory beanFactory;

	@Autowired
	private ExecutorService executorService;

	private final ProviderConfig providerConfig;

	/**
	 * Malformed To Do: Donot like the idea of having a Map<Integer,
	 * EventHandler<Long, Ev>> directly in here. Need to abstract that under
	 * some wrapper but i cant thing of one now!
	 */
	private Map<Integer, EventHandler<Long, Ev>> eventHandlerRegistry;

	/**
	 * Both values are only passed on: the config id and the registry go into the dispatcher and
	 * task beans created once the provider is in service.
	 */
	public ProvInServiceEvInitializingObserver(ProviderConfig providerConfig
	                                          ,Map<Integer, EventHandler<Long, Ev>> eventHandlerRegistry) {
		this.providerConfig = providerConfig;
		this.eventHandlerRegistry = eventHandlerRegistry;
	}

	/**
	 * Scans the batch for the first in-service event and handles only that one, ignoring every
	 * other provider event. It is synchronized on the same monitor as the handler, so two batches
	 * cannot run setup at once.
	 */
	public synchronized void providerChangedEvent(ProvEv[] provEvs)
	{
		logger.info("providerChangedEvent invoked. provEvs = {}", Arrays.toString(provEvs));

		if (null == provEvs || !(provEvs.length > 0))
		{
			logger.warn("No events were posted");
			return;
		}

		for (ProvEv provEv : provEvs) {
			if (provEv.getID() == ProvInServiceEv.ID) {
				handleProvInServiceEv((ProvInServiceEv)provEv);
				// Returning here stops the scan, so a batch holding several in-service events sets
				// up the provider once.
				return;
			}
		}
	}

	private synchronized void handleProvInServiceEv(ProvInServiceEv provInServiceEv) {
		logger.info("Handling provider in service event. provInServiceEv = {}"
		           ,ToStringBuilder.reflectionToString(provInServiceEv));

		CiscoProvider ciscoProvider = (CiscoProvider) provInServiceEv.getProvider();
		if (ciscoProvider != null) {
			try {
				/* Remove this initializer observer since ProviderJtapiEventDispatcher will now be used */
				logger.debug("Removing initializer observer");
				// Done first, so if any later step throws, this observer is already off the
				// provider and is not put back.
				ciscoProvider.removeObserver(this);

				logger.debug("Setting up provider. providerConfig = {}, ciscoProvider = {}", providerConfig, ciscoProvider);
				try {
					ciscoProvider.registerFeature(1234);
					ciscoProvider.registerFeature(1235);
				}
				catch(PrivilegeViolationException pve) {
					// This retry has its own try; if it throws too, the error is logged and the
					// dispatcher is still attached.
					try {
						ciscoProvider.registerFeature(1235);
					}
					catch(PrivilegeViolationException retryPve) {
						logger.error("[ERROR]: " + retryPve);
					}
					logger.error(" There was an error registering needed features, monitor call park dn and terminal register/unregister event notify");
					logger.error("We will still work but without listening for those features...");
					logger.error("[ERROR]: " + pve);
				}
				
				// getBean with arguments passes them to the prototype's constructor, so each call
				// builds a new dispatcher bound to this config id and registry.
				ProviderObserver providerObserver = (ProviderObserver) beanFactory.getBean("providerJtapiEventDispatcher"
				                                                                          ,providerConfig.getId()
				                                                                          ,eventHandlerRegistry);
				                                                                            
				ciscoProvider.addObserver(providerObserver);

				try {
					logger.debug("Trying to schedule the runnable for axlClientInitTask...");
					Runnable axlClientInitTask = (Runnable)
					                             beanFactory.getBean("axlClientInitTask"
					                            		            ,providerConfig.getId()
					                            		            );
					// get() blocks until the task ends while this thread still holds the
					// observer's lock. An ExecutionException or interruption lands in the catch
					// below and is only logged.
					Future<?> f = executorService.submit(axlClientInitTask);
					f.get();
				}
				catch (Throwable e) {
					logger.error("Error triggering axlClientTask: "+ e);
				}
			} catch(Exception e) {
				logger.error(" Exception caught provInServiceEv = {}, error = {}, cause = {}"
				            , provInServiceEv, e.getMessage(), e.getCause());
			}
		} else {
			// With no provider nothing is set up and this observer stays attached, so a later
			// in-service event can still trigger setup.
			logger.info("Provider not set on provInServiceEv");
		}
	}
}
