/*
 * Serves the REST resource under /provider, which exposes telephony providers, their
 * configurations, dial rules and per-user transient monitoring of phone addresses. Read methods
 * resolve data through the injected DAOs and return model objects, some filtered by the caller's
 * role or group. Configuration writes run in a programmatic TransactionTemplate built once after
 * injection, and each successful write posts an added, updated or removed event on the shared
 * EventBus. The monitoring methods take a live CiscoProvider from providerRegistry by path id and
 * require it to be IN_SERVICE. They then resolve a CiscoAddress and attach or detach one
 * TransientAddressJtapiEventDispatcher per user as that address's observer. The caller always
 * comes from the Spring Security context through getCurrentUser.
 */
package com.midator.platform.services.telephony;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;
import static javax.ws.rs.core.MediaType.APPLICATION_XML;

import com.midator.platform.acoserver.proxy.config.ConfigsProxy;
import com.midator.platform.mongo.model.Device;
import com.midator.platform.mongo.repository.DeviceRepository;
import com.midator.platform.services.common.security.cxf.IgnoreSession;
import com.midator.platform.services.common.security.cxf.RequireSession;
import com.midator.platform.services.security.model.Role;
import com.midator.platform.services.security.model.User;
import com.midator.platform.services.telephony.jtapi.TransientAddressJtapiEventDispatcher;
import com.midator.platform.services.telephony.jtapi.tasks.CiscoAddressSetupHelper;
import com.midator.platform.services.telephony.jtapi.tasks.CiscoTerminalSetupHelper;
import com.midator.platform.services.telephony.model.GroupConfig;
import com.midator.platform.services.telephony.model.Provider;
import com.midator.platform.services.telephony.model.ProviderConfig;
import com.midator.platform.services.telephony.model.ProviderConfigs;
import com.midator.platform.services.telephony.model.ProviderDescriptor;
import com.midator.platform.services.telephony.model.ProviderDescriptors;
import com.midator.platform.services.telephony.model.ProviderViews;
import com.midator.platform.services.telephony.model.Providers;
import com.midator.platform.services.telephony.model.Rule;
import com.midator.platform.services.telephony.model.Rules;
import com.midator.platform.services.telephony.model.events.ProviderConfigAddedEvent;
import com.midator.platform.services.telephony.model.events.ProviderConfigRemovedEvent;
import com.midator.platform.services.telephony.model.events.ProviderConfigUpdatedEvent;
import com.midator.platform.services.telephony.persistence.GroupConfigDao;
import com.midator.platform.services.telephony.persistence.ProviderConfigDao;
import com.midator.platform.services.telephony.persistence.ProviderDao;
import com.midator.platform.services.telephony.persistence.ProviderDescriptorDao;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoProvider;
import com.cisco.jtapi.extensions.CiscoTerminal;
import com.fasterxml.jackson.annotation.JsonView;
import com.google.common.eventbus.EventBus;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.telephony.AddressObserver;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.ResourceUnavailableException;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.collections.map.MultiKeyMap;
import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.jaxrs.model.wadl.Description;
import org.apache.cxf.jaxrs.model.wadl.Descriptions;
import org.apache.cxf.jaxrs.model.wadl.DocTarget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Implementation of provider web service
 */
@Path("/provider")
@Produces({ APPLICATION_JSON, APPLICATION_XML })
@Consumes({ APPLICATION_JSON, APPLICATION_XML })
@Description(value = "Provider service", target = DocTarget.RESOURCE)
@Service("providerService")
@RequireSession
public class ProviderServiceImpl implements ProviderService {

	private final Logger logger = LoggerFactory.getLogger(ProviderServiceImpl.class);

	@Autowired
	private ProviderDescriptorDao providerDescriptorDao;

	@Autowired
	private ProviderDao providerDao;

	@Autowired
	private ProviderConfigDao providerConfigDao;

	// Maps a provider id to its live JTAPI provider. It is injected, so its entries are filled
	// outside this class. The monitor methods read it with the path id and treat a missing entry
	// the same as a provider that is not in service.
	@Autowired
	private Hashtable<Long, CiscoProvider> providerRegistry;

	@Autowired
	private DialRuleService dialRuleService;

	// Receives ProviderConfigAddedEvent, ProviderConfigUpdatedEvent and ProviderConfigRemovedEvent
	// after each configuration write, so other components can react to the change.
	@Autowired
	private EventBus eventBus;

	// Used only in afterPropertiesSet to build transactionTemplate. Replacing it later through its
	// setter does not rebuild the template.
	@Autowired
	private PlatformTransactionManager platformTransactionManager;

	@Autowired
	private CiscoAddressSetupHelper ciscoAddressSetupHelper;

	@Autowired
	private CiscoTerminalSetupHelper ciscoTerminalsSetupHelper;

	// Keyed by the triple (CiscoProvider, address name, partition) and read only by
	// stopMonitoringAddress. The no-partition routes look it up with a null partition, so a key
	// must match exactly how the address was stored.
	@Autowired
	private MultiKeyMap knownCiscoAddresses;

	// Supplies a fresh TransientAddressJtapiEventDispatcher, built with explicit constructor
	// arguments, each time a user starts monitoring an address.
	@Autowired
	private BeanFactory beanFactory;

	@Autowired
	private ConfigsProxy configsProxy;

	// Maps a user's external group id to a GroupConfig, whose providerId selects the
	// ProviderConfig shown to that group.
	@Autowired
	private GroupConfigDao groupConfigDao;

	public ProviderServiceImpl() {
	}

	// Null until afterPropertiesSet runs. addProviderConfig, updateProviderConfig,
	// deleteProviderConfig and addDialRule all call it, so none of them work before
	// initialization.
	private TransactionTemplate transactionTemplate;

	// Builds a read-write template with PROPAGATION_REQUIRED. Callbacks join a transaction already
	// open on the thread, or start and commit their own. platformTransactionManager must be
	// injected before this runs.
	@PostConstruct
	public void afterPropertiesSet() {
		final DefaultTransactionDefinition transactionDefinition = new DefaultTransactionDefinition();
		transactionDefinition.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
		transactionDefinition.setReadOnly(false);
		this.transactionTemplate = new TransactionTemplate(platformTransactionManager, transactionDefinition);
	}

	// Queried in getProviderDescriptors to find the emergency devices assigned to the caller's
	// group.
	@Autowired
	private DeviceRepository deviceReporsitory;

	// Reports whether the caller's group provider is initialized. The group config and the
	// provider config are dereferenced without checks, so both must exist for the caller's group
	// id.
	@GET
	@Path("/isInitialized")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions({ @Description(value = "Lists all provider descriptors", target = DocTarget.METHOD),
			@Description(value = "All the provider descriptors", target = DocTarget.RETURN),
			@Description(value = "Request", target = DocTarget.REQUEST),
			@Description(value = "Response", target = DocTarget.RESPONSE) })
	@Transactional(readOnly = true)
	@JsonView(ProviderViews.PublicProviderDescriptorView.class)
	@Override
	public boolean isDirectoryLoaded() {
		final User user = getCurrentUser();
		GroupConfig gr = groupConfigDao.getByExternalGroupId(user.getGroupId());
		ProviderConfig providerConfig = providerConfigDao.findOne(gr.getProviderId());
		// The flag is numeric and only the value 1 means loaded, so 0, 2 or any other value
		// returns false.
		return providerConfig.isInitialized() == 1;
	}

	/**
	 * Service method to obtain the provider descriptors. By default only the
	 * public JSON view is rendered.
	 *
	 * @return The provider descriptors
	 */
	@GET
	@Path("/descriptor")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions({ @Description(value = "Lists all provider descriptors", target = DocTarget.METHOD),
			@Description(value = "All the provider descriptors", target = DocTarget.RETURN),
			@Description(value = "Request", target = DocTarget.REQUEST),
			@Description(value = "Response", target = DocTarget.RESPONSE) })
	@Transactional(readOnly = true)
	@JsonView(ProviderViews.PublicProviderDescriptorView.class)
	@Override
	public ProviderDescriptors getProviderDescriptors() {
		// Returns exactly one descriptor: the provider configuration of the caller's group,
		// enriched with per-user settings from the external config service and an emergency-call
		// flag.
		logger.info("getProviderDescriptors invoked");
		final User currentUser = getCurrentUser();
		final ProviderDescriptors providerDescriptors;

		final List<ProviderDescriptor> providerDescriptorList = new ArrayList<ProviderDescriptor>();

		// Same group-to-provider resolution as isDirectoryLoaded, with the same precondition that
		// both records exist.
		GroupConfig gr = groupConfigDao.getByExternalGroupId(currentUser.getGroupId());
		ProviderConfig providerConfig = providerConfigDao.findOne(gr.getProviderId());

		// The external token of the current user selects the remote configuration. Each known key
		// below overrides the matching value on the loaded ProviderConfig only when present. The
		// method changes the object in memory and issues no update call itself.
		ConfigsProxy.ConfigsOperator configsOperator = configsProxy.getConfigs(currentUser.getExternalToken());
		HashMap<String, String> config = configsOperator.getConfig();

		// The value is turned into text and parsed as a long, so "30" becomes 30L. Non-numeric
		// text throws NumberFormatException, which propagates out of the request.
		if (config.get("UserParamCallHoldTimeWarningAfter") != null) {
			String UserParamCallHoldTimeWarningAfter = String.valueOf(config.get("UserParamCallHoldTimeWarningAfter"));
			providerConfig.setUserParamCallHoldTimeWarningAfter(Long.valueOf(UserParamCallHoldTimeWarningAfter));
		}

		if (config.get("UserParamCallHoldTimeErrorAfter") != null) {
			String UserParamCallHoldTimeErrorAfter = String.valueOf(config.get("UserParamCallHoldTimeErrorAfter"));
			providerConfig.setUserParamCallHoldTimeErrorAfter(Long.valueOf(UserParamCallHoldTimeErrorAfter));
		}

		if (config.get("UserParamParkedCallWarningAfter") != null) {
			String UserParamParkedCallWarningAfter = String.valueOf(config.get("UserParamParkedCallWarningAfter"));
			providerConfig.setUserParamParkedCallWarningAfter(Long.valueOf(UserParamParkedCallWarningAfter));
		}

		if (config.get("UserParamParkedCallErrorAfter") != null) {
			String UserParamParkedCallErrorAfter = String.valueOf(config.get("UserParamParkedCallErrorAfter"));
			providerConfig.setUserParamParkedCallErrorAfter(Long.valueOf(UserParamParkedCallErrorAfter));
		}

		// Boolean.parseBoolean returns true only for "true", ignoring case. Values such as "yes"
		// or "1" disable nothing and set the flag to false.
		if (config.get("DisableHLOGButton") != null) {
			String disableHLOGButton = String.valueOf(config.get("DisableHLOGButton"));
			providerConfig.setDisableHLOGButton(Boolean.parseBoolean(disableHLOGButton));
		}

		// Any emergency device in the caller's group turns emergency calling on. For example, one
		// device found gives true and an empty list gives false.
		List<Device> deviceList = deviceReporsitory.findEmergency911DeviceByGroupId(currentUser.getGroupId());

		boolean hasEmergencyDeviceAssigned = deviceList.size() > 0;

		providerConfig.setEmergencyCallActive(hasEmergencyDeviceAssigned);

		// ProviderConfig is stored as a ProviderDescriptor here, and the public descriptor view
		// restricts what is serialized.
		providerDescriptorList.add(providerConfig);

		providerDescriptors = new ProviderDescriptors(providerDescriptorList);

		return providerDescriptors;
	}

	/**
	 * Service method to obtain the providers and its devices. By default only
	 * the public JSON view is rendered.
	 *
	 * @return The providers
	 */
	@GET
	@Path("/")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions({ @Description(value = "Lists all provider and associated entities", target = DocTarget.METHOD),
			@Description(value = "All the provider and associated entities", target = DocTarget.RETURN),
			@Description(value = "Request", target = DocTarget.REQUEST),
			@Description(value = "Response", target = DocTarget.RESPONSE) })
	@Transactional(readOnly = true)
	@JsonView(ProviderViews.PublicProviderView.class)
	@Override
	public Providers getProviders() {
		// Admins receive every provider with all terminals. Other users receive providers with
		// terminals filtered to those assigned to their user id.
		logger.info("getProviders invoked");
		final User currentUser = getCurrentUser();
		final Providers providers;
		// The check compares against Role.ROLE_ADMIN, so the principal's authorities collection
		// must hold Role values for admins to be recognized.
		if (currentUser.getAuthorities().contains(Role.ROLE_ADMIN)) {
			// the user has admin privileges - return all providers
			providers = new Providers(providerDao.findAll());
		} else {
			// only the terminals assigned to the user are included
			providers = new Providers(providerDao.findAllFilteringTerminalsByUserId(currentUser.getId()));
		}
		return providers;
	}

	/**
	 * Service method to obtain a single provider and its devices. By default
	 * only the public JSON view is rendered.
	 *
	 * @return The provider
	 */
	@GET
	@Path("/{id : \\d+}")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions({ @Description(value = "Requests a provider descriptor for a given id", target = DocTarget.METHOD),
			@Description(value = "The requested provider descriptor", target = DocTarget.RETURN),
			@Description(value = "Request", target = DocTarget.REQUEST),
			@Description(value = "Response", target = DocTarget.RESPONSE) })
	@Transactional(readOnly = true)
	@JsonView(ProviderViews.PublicProviderView.class)
	@Override
	public Provider getProvider(final @Description("The id of the provider") @PathParam("id") Long id) {
		// Applies the same admin/non-admin split as getProviders, but to one provider id.
		logger.info("getProvider invoked. id = {}", id);
		final User currentUser = getCurrentUser();
		final Provider provider;
		if (currentUser.getAuthorities().contains(Role.ROLE_ADMIN)) {
			// The user has admin privileges - return the provider unfiltered
			provider = providerDao.findOne(id);
		} else {
			// only the terminals assigned to the user are included
			provider = providerDao.findOneFilteringTerminalsByUserId(id, currentUser.getId());
		}
		// A null from either lookup becomes a 404.
		if (provider != null) {
			return provider;
		}
		logger.warn("Provider not found. id = {}", id);
		throw new WebApplicationException(Response.Status.NOT_FOUND);
	}

	/**
	 * Service method to obtain provider configs. By default only the private
	 * JSON view is rendered.
	 * 
	 * @return The provider configs
	 */
	@GET
	@Path("/config")
	@PreAuthorize("hasRole('ROLE_ADMIN')")
	@Descriptions({ @Description(value = "Lists all provider configurations", target = DocTarget.METHOD),
			@Description(value = "All the provider configurations", target = DocTarget.RETURN),
			@Description(value = "Request", target = DocTarget.REQUEST),
			@Description(value = "Response", target = DocTarget.RESPONSE) })
	@Transactional(readOnly = true)
	@JsonView(ProviderViews.PrivateProviderView.class)
	@Override
	public ProviderConfigs getProviderConfigs() {
		// Returns every stored configuration unfiltered. Access is limited to admins, and the
		// private view may expose credentials.
		logger.info("getProviderConfigs invoked");
		final ProviderConfigs providerConfigs = new ProviderConfigs(providerConfigDao.findAll());
		return providerConfigs;
	}

	/**
	 * Service method to obtain provider configuration. By default only the
	 * private JSON view is rendered.
	 *
	 * @return The provider config
	 */
	@GET
	@Path("/config/{id : \\d+}")
	@PreAuthorize("hasRole('ROLE_ADMIN')")
	@Descriptions({ @Description(value = "Requests a provider config for a given id", target = DocTarget.METHOD),
			@Description(value = "The requested provider config", target = DocTarget.RETURN),
			@Description(value = "Request", target = DocTarget.REQUEST),
			@Description(value = "Response", target = DocTarget.RESPONSE) })
	@Transactional(readOnly = true)
	@JsonView(ProviderViews.PrivateProviderView.class)
	@Override
	public ProviderConfig getProviderConfig(final @Description("The id of the provider") @PathParam("id") Long id) {
		// Looks up a configuration by id and turns a missing one into a 404.
		logger.info("getProviderConfig invoked. id = {}", id);
		final ProviderConfig providerConfig = providerConfigDao.findOne(id);
		if (providerConfig != null) {
			return providerConfig;
		}
		logger.warn("ProviderConfig not found. id = {}", id);
		throw new WebApplicationException(Response.Status.NOT_FOUND);
	}

	/**
	 * Service method to add a provider config. By default only the private
	 * JSON view is rendered.
	 *
	 * @return The created response holding the provider config
	 */
	@POST
	@Path("/config")
	@PreAuthorize("hasRole('ROLE_ADMIN')")
	@Descriptions({ @Description(value = "Adds a provider config", target = DocTarget.METHOD),
			@Description(value = "The persisted provider config", target = DocTarget.RETURN),
			@Description(value = "Request", target = DocTarget.REQUEST),
			@Description(value = "Response", target = DocTarget.RESPONSE) })
	@JsonView(ProviderViews.PrivateProviderView.class)
	@Override
	public Response addProviderConfig(final @Description("The provider config") ProviderConfig providerConfig,
			@Context final UriInfo uriInfo) {
		// Validation runs before any transaction, so a request without a username or password
		// never reaches the DAO. Validation may also append a slash to axlUrl on the posted
		// object.
		logger.info("addProviderConfig invoked. providerConfig = {}", providerConfig);
		validateProviderConfig(providerConfig);
		transactionTemplate.execute(new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult(final TransactionStatus status) {
				// Commits on return unless an outer transaction is already active. Any runtime
				// exception rolls it back and propagates.
				providerConfigDao.create(providerConfig);
			}
		});
		// Builds the Location header from the request path plus the new id. A POST to
		// /provider/config that creates id 7 yields /provider/config/7, so the DAO must have
		// assigned the id by this point.
		final URI uri = uriInfo.getAbsolutePathBuilder().path(String.valueOf(providerConfig.getId())).build();
		// Posted only after the template returns, so listeners see a configuration that was stored
		// successfully.
		eventBus.post(new ProviderConfigAddedEvent(providerConfig));
		return Response.created(uri).entity(providerConfig).build();
	}

	/**
	 * Service method to update a provider config. By default only the private
	 * JSON view is rendered.
	 *
	 * @return The provider config
	 */
	@PUT
	@Path("/config/{id : \\d+}")
	@PreAuthorize("hasRole('ROLE_ADMIN')")
	@Descriptions({ @Description(value = "Updates an existing provider config", target = DocTarget.METHOD),
			@Description(value = "The updated provider config", target = DocTarget.RETURN),
			@Description(value = "Request", target = DocTarget.REQUEST),
			@Description(value = "Response", target = DocTarget.RESPONSE) })
	@JsonView(ProviderViews.PrivateProviderView.class)
	@Override
	public ProviderConfig updateProviderConfig(final @Description("The id of the provider") @PathParam("id") Long id,
			final @Description("The provider config") ProviderConfig providerConfig) {
		// The body is validated before the stored config is loaded, so a 400 takes priority over a
		// 404 for an unknown id.
		logger.info("updateProviderConfig invoked. id = {}, providerConfig = {}", id, providerConfig);
		validateProviderConfig(providerConfig);
		final ProviderConfig updatedProviderConfig = transactionTemplate.execute(new TransactionCallback<ProviderConfig>() {
			@Override
			public ProviderConfig doInTransaction(final TransactionStatus status) {
				final ProviderConfig currentProviderConfig = providerConfigDao.findOne(id);
				if (currentProviderConfig != null) {
					final ProviderConfig oldProviderConfig = new ProviderConfig();
					// Snapshots the stored values before they are overwritten, so the update event
					// carries both old and new state. copyProperties is shallow, so collection
					// properties are shared between the snapshot and the live object.
					BeanUtils.copyProperties(currentProviderConfig, oldProviderConfig);
					// The provider id (from the path parameter) overrides the
					// id in the
					// posted provider. Also we don't allow connected terminals
					// to be set
					// by a user who updates the provider. These are maintained
					// by the system.
					BeanUtils.copyProperties(providerConfig, currentProviderConfig, "id", "terminals");
					providerConfigDao.update(currentProviderConfig);
					// Flush the session before publishing the update event
					status.flush();
					// Posted inside the callback, before the template commits, after the flush has
					// written the changes.
					eventBus.post(new ProviderConfigUpdatedEvent(currentProviderConfig, oldProviderConfig));
					return currentProviderConfig;
				}
				logger.warn("Provider not found. id = {}", id);
				// Throwing inside the callback marks the transaction for rollback and propagates
				// the 404 out of execute.
				throw new WebApplicationException(Response.Status.NOT_FOUND);
			}
		});
		return updatedProviderConfig;
	}

	/**
	 * Service method to delete a provider config.
	 */
	@DELETE
	@Path("/config/{id : \\d+}")
	@PreAuthorize("hasRole('ROLE_ADMIN')")
	@Descriptions({ @Description(value = "Deletes an existing provider config", target = DocTarget.METHOD),
			@Description(value = "The updated provider config", target = DocTarget.RETURN),
			@Description(value = "Request", target = DocTarget.REQUEST),
			@Description(value = "Response", target = DocTarget.RESPONSE) })
	@Override
	public void deleteProviderConfig(final @Description("The id of the provider") @PathParam("id") Long id) {
		// The config is loaded and deleted in one transaction. The removed event is posted only
		// after the template returns the deleted object.
		logger.info("deleteProviderConfig invoked. id = {}", id);
		final ProviderConfig deletedProviderConfig = transactionTemplate.execute(new TransactionCallback<ProviderConfig>() {
			@Override
			public ProviderConfig doInTransaction(final TransactionStatus status) {
				final ProviderConfig providerConfig = providerConfigDao.findOne(id);
				if (providerConfig != null) {
					providerConfigDao.delete(providerConfig);
					return providerConfig;
				}
				logger.warn("ProviderConfig not found. id = {}", id);
				throw new WebApplicationException(Response.Status.NOT_FOUND);
			}
		});
		eventBus.post(new ProviderConfigRemovedEvent(deletedProviderConfig));
	}

	/**
	 * Service method to add a dial rule for a provider.
	 * 
	 * @param uriInfo
	 *            The servlet information
	 * @return The dial rule response
	 */
	@POST
	@Path("/{id : \\d+}/dialrule")
	@PreAuthorize("hasRole('ROLE_ADMIN')")
	@Descriptions({ @Description(value = "Adds a dial rule to a provider", target = DocTarget.METHOD),
			@Description(value = "The persisted instance of the dial rule", target = DocTarget.RETURN),
			@Description(value = "Request", target = DocTarget.REQUEST),
			@Description(value = "Response", target = DocTarget.RESPONSE) })
	@Override
	public Response addDialRule(final @Description("The id of the provider") @PathParam("id") Long id, final Rule rule,
			final @Context UriInfo uriInfo) {
		// Here id is a provider descriptor id. The descriptor is loaded and attached to the rule
		// inside the transaction, and dialRuleService then builds the response, with uriInfo, in
		// that same transaction.
		logger.info("addDialRule invoked. id = {}, rule = {}", id, rule);
		final Response response = transactionTemplate.execute(new TransactionCallback<Response>() {
			@Override
			public Response doInTransaction(final TransactionStatus status) {
				final ProviderDescriptor providerDescriptor = providerDescriptorDao.findOne(id);
				if (providerDescriptor != null) {
					rule.setProvider(providerDescriptor);
					return dialRuleService.addDialRule(rule, uriInfo);
				}
				logger.warn("Provider not found. id = {}", id);
				// This 404 carries a plain-text body, unlike the bare status used by the config
				// methods.
				throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity("Unknown provider")
						.build());
			}
		});
		return response;
	}

	@GET
	@Path("/{id : \\d+}/dialrule")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions({ @Description(value = "Lists all dial rules of a provider", target = DocTarget.METHOD),
			@Description(value = "All the dial rules of the provider", target = DocTarget.RETURN),
			@Description(value = "Request", target = DocTarget.REQUEST),
			@Description(value = "Response", target = DocTarget.RESPONSE) })
	@Transactional(readOnly = true)
	@Override
	public Rules getDialRules(final @Description("The id of the provider") @PathParam("id") Long id) {
		// Runs read-only and delegates the listing to dialRuleService for the resolved descriptor.
		logger.info("getRules invoked. id = {}", id);
		final ProviderDescriptor providerDescriptor = providerDescriptorDao.findOne(id);
		if (providerDescriptor != null) {
			final Rules rules = dialRuleService.getDialRules(providerDescriptor);
			return rules;
		}
		logger.warn("Provider not found. id = {}", id);
		throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity("Unknown provider").build());
	}

	/**
	 * Sets up a transient monitor on the address, falling back to setting up
	 * the terminal first when the address is not directly available.
	 */
	@PUT
	@Path("/{id : \\d+}/monitor/terminal/{terminalName}/address/{addressName}/partition/{partition}")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions({ @Description(value = "Starts transient monitoring of an address", target = DocTarget.METHOD),
			@Description(value = "Request", target = DocTarget.REQUEST),
			@Description(value = "Response", target = DocTarget.RESPONSE) })
	@IgnoreSession
	@Override
	public void monitorTerminalAddress(final @Description("The id of the provider") @PathParam("id") Long id,
			final @Description("The name of the terminal") @PathParam("terminalName") String terminalName,
			final @Description("The name of the address") @PathParam("addressName") String addressName,
			final @Description("The partition of the address") @PathParam("partition") String partition) {
		// Tries to resolve the address straight from the provider first. Only when that returns
		// null does it set up the named terminal and resolve the address through it. partition is
		// null when called from the three-argument overload.
		logger.info(
				"monitorTerminalAddress invoked. id = {}, terminalName = {}, addressName = {}, partition = {}",
				new Object[] { id, terminalName, addressName, partition });
		final CiscoProvider ciscoProvider = providerRegistry.get(id);
		// A provider that is registered but in another state, such as OUT_OF_SERVICE or SHUTDOWN,
		// is treated like an unknown id and gets 404.
		if ((ciscoProvider != null) && (ciscoProvider.getState() == javax.telephony.Provider.IN_SERVICE)) {
			CiscoAddress ciscoAddress = ciscoAddressSetupHelper.setUpCiscoAddress(ciscoProvider, addressName, partition);
			if (ciscoAddress == null) {
				final CiscoTerminal ciscoTerminal = ciscoTerminalsSetupHelper.setUpCiscoTerminal(ciscoProvider, terminalName);
				if (ciscoTerminal != null) {
					ciscoAddress = ciscoAddressSetupHelper.setUpCiscoAddress(ciscoTerminal, addressName, partition);
				}
			}
			if (ciscoAddress != null) {
				// The current user's id is what keys the dispatcher, so each user can hold one
				// monitor per address.
				final User user = getCurrentUser();
				try {
					setUpCiscoAddressTransientMonitor(ciscoAddress, id, user.getId());
				} catch (final ResourceUnavailableException | MethodNotSupportedException e) {
					logger.error(" Exception caught setting up trainsient monitor. ciscoAddress = {}, error = {}, cause = {}", new Object[] {
							ciscoAddress, e.getMessage(), e.getCause() });
					throw new WebApplicationException(Response.status(Response.Status.INTERNAL_SERVER_ERROR)
							.entity("There was a problem setting up the address monitor").build());
				}
				return;
			}
			logger.warn("Unable to set-up transient address monitor. id = {}, terminalName = {}, addressName = {}, partition = {}, ciscoProvider = {}",
					new Object[] { id, terminalName, addressName, partition, ciscoProvider });
			// Reached when neither the provider nor the terminal path yields an address.
			throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity(
					"Unable to set-up address monitor").build());
		} else {
			logger.warn(
					"Requested monitoring on unknown or uninitialized provider. id = {}, terminalName = {}, addressName = {}, partition = {}, ciscoProvider = {}",
					new Object[] { id, terminalName, addressName, partition, ciscoProvider });
			throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity(
					"Unable to set-up address monitor").build());
		}
	}

	/**
	 * Removes the user's transient monitor observer from the given address
	 * 
	 * @param userId
	 *            the id of the user whose observer is removed
	 * @param ciscoAddress
	 *            the monitored address
	 * @throws MethodNotSupportedException
	 * @throws ResourceUnavailableException
	 */
	private void removeTransientMonitorAddressObserver(Long userId, CiscoAddress ciscoAddress)
			throws ResourceUnavailableException, MethodNotSupportedException {

		// Finds this user's dispatcher among the address observers. The loop condition stops at
		// the first match, so at most one dispatcher is removed and other users' monitors stay
		// attached.
		TransientAddressJtapiEventDispatcher transientAddressJtapiEventDispatcher = null;
		final AddressObserver addressObservers[] = ciscoAddress.getObservers();
		for (int i = 0; i < addressObservers.length && transientAddressJtapiEventDispatcher == null; i++) {
			if (addressObservers[i] instanceof TransientAddressJtapiEventDispatcher) {
				// equals compares Long values. Reference equality would fail for ids outside the
				// boxed cache of -128 to 127, for example two separate Long objects holding 1000.
				if (((TransientAddressJtapiEventDispatcher) addressObservers[i]).getUserId().equals(userId)) {
					transientAddressJtapiEventDispatcher = (TransientAddressJtapiEventDispatcher) addressObservers[i];
				}
			}
		}
		// When the user has no dispatcher on the address, nothing is removed and no error is
		// raised, so the caller's stop request still succeeds.
		if (transientAddressJtapiEventDispatcher != null) {
			// Detaches from both observer lists, mirroring the two registrations made in
			// setUpCiscoAddressTransientMonitor.
			ciscoAddress.removeCallObserver(transientAddressJtapiEventDispatcher);
			ciscoAddress.removeObserver(transientAddressJtapiEventDispatcher);
		}

	}

	private void setUpCiscoAddressTransientMonitor(CiscoAddress ciscoAddress, Long providerId, Long userId)
			throws ResourceUnavailableException, MethodNotSupportedException {
		// Uses the same per-user scan as removeTransientMonitorAddressObserver. Different users
		// get separate dispatchers on the same address, while a second request from the same user
		// is refused.
		TransientAddressJtapiEventDispatcher transientAddressJtapiEventDispatcher = null;
		final AddressObserver addressObservers[] = ciscoAddress.getObservers();
		for (int i = 0; i < addressObservers.length && transientAddressJtapiEventDispatcher == null; i++) {
			if (addressObservers[i] instanceof TransientAddressJtapiEventDispatcher) {
				if (((TransientAddressJtapiEventDispatcher) addressObservers[i]).getUserId().equals(userId)) {
					transientAddressJtapiEventDispatcher = (TransientAddressJtapiEventDispatcher) addressObservers[i];
				}
			}
		}
		if (transientAddressJtapiEventDispatcher == null) {
			// The explicit arguments (providerId, userId) are passed to the bean definition when
			// the factory creates the instance. The dispatcher later reports this userId through
			// getUserId, which is what the scans match on.
			transientAddressJtapiEventDispatcher = (TransientAddressJtapiEventDispatcher) beanFactory.getBean(
					"transientAddressJtapiEventDispatcher", new Object[] { providerId, userId });

			// Registered first as call observer, then as address observer. Either call can throw
			// the declared JTAPI exceptions, which callers turn into 500.
			ciscoAddress.addCallObserver(transientAddressJtapiEventDispatcher);
			ciscoAddress.addObserver(transientAddressJtapiEventDispatcher);
		} else {
			// 409 tells the client this user already monitors the address.
			throw new WebApplicationException(Response.status(Response.Status.CONFLICT).entity("Already monitoring address")
					.build());
		}
	}

	/**
	 * Sets up a transient monitor on the address of the terminal without a
	 * partition.
	 */
	@PUT
	@Path("/{id : \\d+}/monitor/terminal/{terminalName}/address/{addressName}")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions({ @Description(value = "Starts transient monitoring of an address", target = DocTarget.METHOD),
			@Description(value = "Request", target = DocTarget.REQUEST),
			@Description(value = "Response", target = DocTarget.RESPONSE) })
	@IgnoreSession
	@Override
	public void monitorTerminalAddress(final @Description("The id of the provider") @PathParam("id") Long id,
			final @Description("The name of the terminal") @PathParam("terminalName") String terminalName,
			final @Description("The name of the address") @PathParam("addressName") String addressName) {
		// Delegates with a null partition, which the address helper receives unchanged.
		this.monitorTerminalAddress(id, terminalName, addressName, null);
	}

	/**
	 * Sets up a transient monitor on the address.
	 */
	@PUT
	@Path("/{id : \\d+}/monitor/address/{addressName}/partition/{partition}")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions({ @Description(value = "Starts transient monitoring of an address", target = DocTarget.METHOD),
			@Description(value = "Request", target = DocTarget.REQUEST),
			@Description(value = "Response", target = DocTarget.RESPONSE) })
	@IgnoreSession
	@Override
	public void monitorAddress(final @Description("The id of the provider") @PathParam("id") Long id,
			final @Description("The name of the address") @PathParam("addressName") String addressName,
			final @Description("The partition of the address") @PathParam("partition") String partition) {
		// Unlike monitorTerminalAddress, there is no terminal fallback. An address the provider
		// cannot resolve goes straight to 404.
		logger.info("monitorAddress invoked. id = {}, addressName = {}, partition = {}", new Object[] { id, addressName, partition });
		final CiscoProvider ciscoProvider = providerRegistry.get(id);
		if ((ciscoProvider != null) && (ciscoProvider.getState() == javax.telephony.Provider.IN_SERVICE)) {
			CiscoAddress ciscoAddress = ciscoAddressSetupHelper.setUpCiscoAddress(ciscoProvider, addressName, partition);
			if (ciscoAddress != null) {
				final User user = getCurrentUser();
				try {
					// The same per-user dispatcher rules apply, including the 409 for a repeated
					// request.
					setUpCiscoAddressTransientMonitor(ciscoAddress, id, user.getId());
				} catch (final ResourceUnavailableException | MethodNotSupportedException e) {
					logger.error(" Exception caught setting up trainsient monitor. ciscoAddress = {}, error = {}, cause = {}", new Object[] {
							ciscoAddress, e.getMessage(), e.getCause() });
					throw new WebApplicationException(Response.status(Response.Status.INTERNAL_SERVER_ERROR)
							.entity("There was a problem setting up the address monitor").build());
				}
				return;
			}
			logger.warn("Unable to set-up transient address monitor. id = {}, addressName = {}, partition = {}, ciscoProvider = {}", new Object[] {
					id, addressName, partition, ciscoProvider });
			throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity(
					"Unable to set-up address monitor").build());
		} else {
			logger.warn(
					"Requested monitoring on unknown or uninitialized provider. id = {}, addressName = {}, partition = {}, ciscoProvider = {}",
					new Object[] { id, addressName, partition, ciscoProvider });
			throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity(
					"Unable to set-up address monitor").build());
		}
	}

	/**
	 * Sets up a transient monitor on the address without a partition.
	 */
	@PUT
	@Path("/{id : \\d+}/monitor/address/{addressName}")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions({ @Description(value = "Starts transient monitoring of an address", target = DocTarget.METHOD),
			@Description(value = "Request", target = DocTarget.REQUEST),
			@Description(value = "Response", target = DocTarget.RESPONSE) })
	@IgnoreSession
	@Override
	public void monitorAddress(final @Description("The id of the provider") @PathParam("id") Long id,
			final @Description("The name of the address") @PathParam("addressName") String addressName) {
		// Delegates with a null partition.
		this.monitorAddress(id, addressName, null);
	}

	/**
	 * Removes the transient monitor on the address.
	 */
	@DELETE
	@Path("/{id : \\d+}/monitor/address/{addressName}/partition/{partition}")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions({ @Description(value = "Starts transient monitoring of an address", target = DocTarget.METHOD),
			@Description(value = "Request", target = DocTarget.REQUEST),
			@Description(value = "Response", target = DocTarget.RESPONSE) })
	@IgnoreSession
	@Override
	public void stopMonitoringAddress(final @Description("The id of the provider") @PathParam("id") Long id,
			final @Description("The name of the address") @PathParam("addressName") String addressName,
			final @Description("The partition of the address") @PathParam("partition") String partition) {
		// Only in-service providers are considered, so once a provider leaves service its monitors
		// cannot be removed through this route.
		logger.info("stopMonitoringAddress invoked. id = {}, addressName = {}, partition = {}", new Object[] { id, addressName, partition });
		final CiscoProvider ciscoProvider = providerRegistry.get(id);
		if ((ciscoProvider != null) && (ciscoProvider.getState() == javax.telephony.Provider.IN_SERVICE)) {
			// Looks up an already known address and never sets one up, so an address that was
			// never resolved gives 404 rather than an empty success.
			final CiscoAddress ciscoAddress = (CiscoAddress) knownCiscoAddresses.get(ciscoProvider, addressName, partition);
			if (ciscoAddress != null) {
				final User user = getCurrentUser();
				try {
					// Removes only the observer belonging to the current user id.
					removeTransientMonitorAddressObserver(user.getId(), ciscoAddress);
				} catch (final ResourceUnavailableException | MethodNotSupportedException e) {
					logger.error(" Exception caught removing trainsient monitor. ciscoAddress = {}, error = {}, cause = {}", new Object[] {
							ciscoAddress, e.getMessage(), e.getCause() });
					throw new WebApplicationException(Response.status(Response.Status.INTERNAL_SERVER_ERROR)
							.entity("There was a problem removing the address monitor").build());
				}
				return;
			}
			logger.warn("Requested stop monitor on unknown address. id = {}, addressName = {}, partition = {}, ciscoProvider = {}", new Object[] {
					id, addressName, partition, ciscoProvider });
			throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND)
					.entity("Unable to stop address monitor").build());
		} else {
			logger.warn(
					"Requested monitoring on unknown or uninitialized provider. id = {}, addressName = {}, partition = {}, ciscoProvider = {}",
					new Object[] { id, addressName, partition, ciscoProvider });
			throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND)
					.entity("Unable to stop address monitor").build());
		}

	}

	/**
	 * Removes the transient monitor on the address without a partition.
	 */
	@DELETE
	@Path("/{id : \\d+}/monitor/address/{addressName}")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions({ @Description(value = "Starts transient monitoring of an address", target = DocTarget.METHOD),
			@Description(value = "Request", target = DocTarget.REQUEST),
			@Description(value = "Response", target = DocTarget.RESPONSE) })
	@IgnoreSession
	@Override
	public void stopMonitoringAddress(final @Description("The id of the provider") @PathParam("id") Long id,
			final @Description("The name of the address") @PathParam("addressName") String addressName) {
		// Delegates with a null partition, matching addresses stored under a null partition key.
		this.stopMonitoringAddress(id, addressName, null);
	}

	// Rejects a null or empty JTAPI username or password with 400, checking the username first. A
	// non-empty axlUrl is normalized to end with a slash, so "/axl" becomes "/axl/". The passed
	// object is modified in place.
	private void validateProviderConfig(final ProviderConfig providerConfig) {
		if (StringUtils.isEmpty(providerConfig.getJtapiUsername())) {
			throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).entity("Empty or missing JTAPI username")
					.build());
		}
		if (StringUtils.isEmpty(providerConfig.getJtapiPassword())) {
			throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).entity("Empty or missing JTAPI password")
					.build());
		}
		// A null or empty axlUrl is left unchanged.
		if (StringUtils.isNotEmpty(providerConfig.getAxlUrl())) {
			if (!providerConfig.getAxlUrl().endsWith("/")) {
				providerConfig.setAxlUrl(providerConfig.getAxlUrl() + "/");
			}
		}
	}

	// Plain setters that replace the injected collaborators.
	public void setProviderDescriptorDao(final ProviderDescriptorDao providerDescriptorDao) {
		this.providerDescriptorDao = providerDescriptorDao;
	}

	public void setProviderDao(final ProviderDao providerRepository) {
		this.providerDao = providerRepository;
	}

	public void setProviderConfigDao(final ProviderConfigDao providerConfigRepository) {
		this.providerConfigDao = providerConfigRepository;
	}

	/**
	 * @param eventBus
	 *            the eventBus to set
	 */
	public void setEventBus(final EventBus eventBus) {
		this.eventBus = eventBus;
	}

	public void setDialRuleService(DialRuleService dialRuleService) {
		this.dialRuleService = dialRuleService;
	}

	// Setting the manager after initialization does not rebuild transactionTemplate, which keeps
	// the manager it was built with.
	public void setPlatformTransactionManager(PlatformTransactionManager platformTransactionManager) {
		this.platformTransactionManager = platformTransactionManager;
	}

	public void setProviderRegistry(Hashtable<Long, CiscoProvider> providerRegistry) {
		this.providerRegistry = providerRegistry;
	}

	public void setCiscoAddressSetupHelper(CiscoAddressSetupHelper ciscoAddressSetupHelper) {
		this.ciscoAddressSetupHelper = ciscoAddressSetupHelper;
	}

	public void setCiscoTerminalsSetupHelper(CiscoTerminalSetupHelper ciscoTerminalsSetupHelper) {
		this.ciscoTerminalsSetupHelper = ciscoTerminalsSetupHelper;
	}

	public void setKnownCiscoAddresses(MultiKeyMap knownCiscoAddresses) {
		this.knownCiscoAddresses = knownCiscoAddresses;
	}

	// Assumes an authenticated principal of type User. With no authentication present the call
	// fails with a NullPointerException, and a principal of another type causes a
	// ClassCastException.
	private User getCurrentUser() {
		return (User) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
	}

}
