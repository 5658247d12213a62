/*
 * Exposes a JAX-RS resource under /configuration whose two endpoints require ROLE_USER and act on
 * the User principal in the Spring security context. The GET endpoint runs an ordered chain of
 * setup calls on acoAfterLoginProcessing: credit check, provider config, terminals and addresses,
 * speed dial, then hunt pilot. Each failing step except the last returns 500 with a short message.
 * The POST endpoint can first persist a new device on the stored user record, inside a transaction
 * that also publishes a UserUpdatedEvent, and then registers terminals and addresses for the named
 * device.
 */
package com.midator.platform.services.configuration;

import com.midator.platform.acoserver.proxy.user.UserProxy;
import com.midator.platform.exceptions.ExceptionDeviceNotFound;
import com.midator.platform.services.common.security.cxf.RequireSession;
import com.midator.platform.services.configuration.model.ConfigValue;
import com.midator.platform.services.configuration.persistence.ConfigValueDao;
import com.midator.platform.services.security.AcoAfterLoginProcessing;
import com.midator.platform.services.security.model.User;
import com.midator.platform.services.security.model.events.UserUpdatedEvent;
import com.midator.platform.services.security.persistence.UserDao;
import com.midator.platform.services.telephony.model.ProviderConfig;
import com.google.common.eventbus.EventBus;

import javax.annotation.PostConstruct;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.jaxrs.model.wadl.Description;
import org.apache.cxf.jaxrs.model.wadl.Descriptions;
import org.apache.cxf.jaxrs.model.wadl.DocTarget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * This service is in charge of manage the configuration parameters of the system.
 *
 *
 */
@Path("/configuration")
@Produces({ "application/json", "application/xml" })
@Consumes({ "application/json", "application/xml" })
@Description(value = "Configuration service", target = DocTarget.RESOURCE)
@Service("configurationService")
@RequireSession
public class ConfigurationServiceImpl implements ConfigurationService {

	private final Logger logger = LoggerFactory.getLogger(ConfigurationServiceImpl.class);

    @Autowired
    private AcoAfterLoginProcessing acoAfterLoginProcessing;

    @Autowired
    private UserProxy userProxy;

	@Autowired
	private ConfigValueDao configValueDao;
	
	@Autowired 
	private UserDao userDao;
	
	@Autowired
	private EventBus eventBus;

	@Autowired
	private PlatformTransactionManager platformTransactionManager;
	// Null until afterPropertiesSet runs; setDeviceCurrentUser depends on it.
	private TransactionTemplate transactionTemplate;
	
	// @PostConstruct runs after field injection, so platformTransactionManager is already set
	// here. PROPAGATION_REQUIRED joins a transaction that is already active or starts a new one.
	@PostConstruct
	public void afterPropertiesSet() {

		// Configure transaction
		DefaultTransactionDefinition transactionDefinition = new DefaultTransactionDefinition();
		transactionDefinition.setPropagationBehavior(DefaultTransactionDefinition.PROPAGATION_REQUIRED);
		transactionDefinition.setReadOnly(false);

		transactionTemplate = new TransactionTemplate(platformTransactionManager, transactionDefinition);
		
	}

	/** (non-Javadoc)
	 * @see com.midator.platform.services.configuration.ConfigurationService#setCallConfigValues()
	 */
	@Override
	@GET
	@Path("/")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions({ @Description(value = "Get call configuration", target = DocTarget.METHOD),
			@Description(value = "Request", target = DocTarget.REQUEST),
			@Description(value = "Response", target = DocTarget.RESPONSE) })
	public Response setCallConfigValues() {
		User user = getCurrentUser();
		boolean hasCredit = false;
	    ProviderConfig providerConfig = null; 
	    logger.info("Cheking Credit... ");		
		// Credit fails only when the external id equals "noCreditUser" exactly, and in that case
		// no setup step runs.
		hasCredit = (!user.getExternalId().equals("noCreditUser"))? true: false; 
		if (!hasCredit) return Response.status(Status.INTERNAL_SERVER_ERROR).entity("No Concurrent Licences available").build();

			// 1) Add Provider and set directory services
		    logger.info("Adding provider... ");			    	 			    	   
    	    try {    	    		
    	    	// The result is checked only for null, which is reported as missing user configs.
    	    	providerConfig = acoAfterLoginProcessing.getProvideConfig(user);
    	    } catch (Exception e) {
    	    	logger.error(" There was an error setting ProviderAndDirectoryEntries , user = {}, error = {}, cause = {}", 
    	    			new Object[] {user.toString(), e.getMessage(), e.getCause()});
    	    	return Response.status(Status.INTERNAL_SERVER_ERROR).entity("setting Provide And Directory").build();
    	    }
    	
    	    if(providerConfig==null) {
    	    	return Response.status(Status.INTERNAL_SERVER_ERROR).entity("User Configs were not found").build();
    	    }
			
		    // 3) Add user, terminals and addresses
			 logger.debug("Adding user, terminal and address for group {} ",user.getGroupId());
    	    try {
    	    	// Uses the device already stored on the principal. ExceptionDeviceNotFound has to
    	    	// be caught before Exception, because Java rejects a subclass catch placed after
    	    	// its superclass.
    	    	acoAfterLoginProcessing.setTerminalsAndAddressesForUser(user, user.getDevice());
    	    } catch (ExceptionDeviceNotFound e) {
    	    	logger.error(" There was an error setting TerminalsAndAddressesForUser , user = {}, error = {}, cause = {}", 
    	    			new Object[] {user.toString(), e.getMessage(), e.getCause()});
    	    	return Response.status(Status.INTERNAL_SERVER_ERROR).entity("Device not found.").build();
   		    } catch (Exception e) {
    	    	logger.error(" There was an error setting sTerminalsAndAddressesForUser, user = {}, error = {}, cause = {}", 
    	    			new Object[] {user.toString(), e.getMessage(), e.getCause()});
    	    	return Response.status(Status.INTERNAL_SERVER_ERROR).entity("User Configs were not found").build();
    	    }
    	    
    	    // 4) Adding speed dial
			logger.info("Setting speed dial... ");			    
			try {
    	    	// Reached only when the provider and terminal steps succeeded, because any earlier
    	    	// failure has already returned.
    	    	acoAfterLoginProcessing.setSpeedDial(user);
    	    } catch (Exception e) {
    	    	logger.error(" There was an error setting SpeedDial, user = {}, error = {}, cause = {}", 
    	    			new Object[] {user.toString(), e.getMessage(), e.getCause()});
    	    	return Response.status(Status.INTERNAL_SERVER_ERROR).entity("setting Speed Dial").build();
    	    }
			
			// 5) Adding hunt pilot; a failure here does not abort the configuration
			logger.info("Setting hunt pilot... ");
			try {
    	    	acoAfterLoginProcessing.setHuntPilot(user);
    	    } catch (Exception e) {
    	    	logger.error(" There was an error setting hunt pilot, user = {}, error = {}, cause = {}", 
    	    			new Object[] {user.toString(), e.getMessage(), e.getCause()});
    	    }		
			
			
		// OK means the first four steps succeeded; the hunt pilot step may still have failed and
		// been logged.
		return Response.status(Status.OK).entity("Call configuration success").build();
	}

    // Lets a caller replace the injected dao.
    public void setConfigValueDao(ConfigValueDao configValueDao) { 
		this.configValueDao = configValueDao;
	}

	// The WebApplicationException carries a ready-made 400 response, so JAX-RS sends "empty key"
	// when the key is null or empty.
	private void validateConfigValue(ConfigValue configValue) {

		if (StringUtils.isEmpty(configValue.getKey())) {
			throw new WebApplicationException(Response.status(Status.BAD_REQUEST).entity("empty key").build());
		}
	}
	
	// Reads the principal bound to the current thread's security context and casts it to User; any
	// other principal type throws ClassCastException.
	private User getCurrentUser() {
		return (User)SecurityContextHolder.getContext().getAuthentication().getPrincipal();
	}

	@Override
	@POST
	@Path("/device/{deviceName}")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions({ @Description(value = "Get call configuration", target = DocTarget.METHOD),
			@Description(value = "Request", target = DocTarget.REQUEST),
			@Description(value = "Response", target = DocTarget.RESPONSE) })
	public Response setDeviceToMonitor(@Description("The device name to monitor") @PathParam("deviceName") String deviceName) {

		User user = getCurrentUser();
		// The stored record is rewritten only for a non-empty name that differs from the current
		// device. For example, current "A" and path "A" skips the database write but still
		// registers terminals below.
		if (deviceName !=null && !deviceName.equals("") && !deviceName.equals(user.getDevice())) {
			user = setDeviceCurrentUser(deviceName);
		}
		// 3) Add user, terminals and addresses
		logger.debug("Adding user, terminal and address for group {} ", user.getGroupId());
		try {
			// Passes the path value, not user.getDevice(), so registration targets the requested
			// device whether or not the record was updated.
			acoAfterLoginProcessing.setTerminalsAndAddressesForUser(user, deviceName);
		} catch (ExceptionDeviceNotFound e) {
			logger.error(" Device not found {}, user = {}, error = {}, cause = {}",
					new Object[]{deviceName, user.toString(), e.getMessage(), e.getCause()});
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity("Device not found.").build();
		} catch (Exception e) {
			logger.error(" There was an error setting setTerminalsAndAddressesForUser device = {}, user = {}, error = {}, cause = {} ",
					new Object[]{deviceName, user.toString(), e.getMessage(), e.getCause()});
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity("User Configs were not found").build();
		}
		return Response.status(Status.OK).entity("Device Selected to monitor success").build();
	}


	private User setDeviceCurrentUser(final String deviceName) {
		SecurityContext sc = SecurityContextHolder.getContext();
		Authentication currentAuth = sc.getAuthentication();

		// Declared final so the anonymous callback below can read it.
		final User user = (User) currentAuth.getPrincipal();

		// Loading, updating and publishing all happen in one transaction; userUpdated itself is
		// not returned.
		User userUpdated = transactionTemplate.execute(new TransactionCallback<User>() {
			@Override
			public User doInTransaction(TransactionStatus status) {
				User existingUser = userDao.findOne(user.getId());
				User oldUser = new User();
				// The snapshot has to be taken before the next copy overwrites existingUser, or
				// oldUser would hold the new values.
				BeanUtils.copyProperties(existingUser, oldUser);
				// Copies the session principal's properties onto the stored entity but keeps the
				// stored id and password.
				BeanUtils.copyProperties(user, existingUser, new String[] { "id", "password" });
				existingUser.setDevice(deviceName);
				userDao.update(existingUser);
				// Posted inside the callback, so it is sent before the transaction commits.
				eventBus.post(new UserUpdatedEvent(existingUser, oldUser));
				return existingUser;
			}
		});

		// Returns the security-context principal, not the entity saved in the transaction.
		return getCurrentUser();
	}
}
