/*
 * Serves dial rule reads and writes over JAX-RS under /dialrule, backed by RuleDao. Reads use
 * declarative read-only transactions. Writes go through a programmatic TransactionTemplate built
 * at startup. Each write validates its input, where validation applies, and reads the current user
 * before touching the store. After the template returns, it posts an added, updated or removed
 * event carrying the rule and that user's id. testDialRule applies a RuleProcessor built from the
 * request body without storing anything or posting an event.
 */
package com.midator.platform.services.telephony;

import com.midator.platform.services.common.security.cxf.RequireSession;
import com.midator.platform.services.security.model.User;
import com.midator.platform.services.telephony.model.ProviderDescriptor;
import com.midator.platform.services.telephony.model.Rule;
import com.midator.platform.services.telephony.model.RuleProcessor;
import com.midator.platform.services.telephony.model.Rules;
import com.midator.platform.services.telephony.model.events.DialRuleAddedEvent;
import com.midator.platform.services.telephony.model.events.DialRuleRemovedEvent;
import com.midator.platform.services.telephony.model.events.DialRuleUpdatedEvent;
import com.midator.platform.services.telephony.persistence.RuleDao;
import com.google.common.eventbus.EventBus;

import java.net.URI;

import javax.annotation.PostConstruct;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.cxf.jaxrs.model.wadl.Description;
import org.apache.cxf.jaxrs.model.wadl.Descriptions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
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
 * Dial rule REST service.
 *
 */
@Path("/dialrule")
@Produces({"application/json", "application/xml"})	 // support different media types
@Consumes({"application/json", "application/xml"})
@Description(value="Dial rule service", target = "resource")
@Service("dialRuleService")
@RequireSession
public class DialRuleServiceImpl implements DialRuleService {

	private final Logger logger = LoggerFactory.getLogger(DialRuleServiceImpl.class);

	@Autowired
	private RuleDao ruleDao;

	@Autowired
	private EventBus eventBus;

	@Autowired
	private PlatformTransactionManager platformTransactionManager;

	// Null until afterPropertiesSet runs; addDialRule, updateDialRule and deleteDialRule all
	// depend on it.
	private TransactionTemplate transactionTemplate;


	// PROPAGATION_REQUIRED joins a caller's transaction if one exists, otherwise it starts a new
	// read-write one.
	@PostConstruct
	public void afterPropertiesSet() {
		DefaultTransactionDefinition transactionDefinition = new DefaultTransactionDefinition();
		transactionDefinition.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
		transactionDefinition.setReadOnly(false);
		transactionTemplate = new TransactionTemplate(platformTransactionManager, transactionDefinition);
	}


	/**
	 * Retrieves the list of all dial rules. 
	 * 
	 * @return The list of dial rules
	 */
	@Override
	@GET
	@Path("/")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions( 
			{ @Description(value="Lists all dial rules", target = "method"),
				@Description(value="All dial rules", target = "return"),
				@Description(value="Request", target = "request"),
				@Description(value="Response", target = "response") 
			}
			)
	@Transactional(readOnly=true)
	public Rules getDialRules() {
		logger.info("getRules invoked");
		return new Rules(ruleDao.findAll());
	}


	// Carries no JAX-RS method or path annotation here, and the interface has none, so this is
	// reachable only in-process. A null descriptor fails when its id is read.
	@PreAuthorize("hasRole('ROLE_USER')")
	@Transactional(readOnly=true)
	@Override
	public Rules getDialRules(ProviderDescriptor providerDescriptor) {
		logger.info("getRules invoked. providerDescriptor = {}", providerDescriptor);
		return new Rules(ruleDao.findByProviderId(providerDescriptor.getId()));
	}


	/**
	 * Retrieves a dial rule for a given id.
	 * 
	 * @param id
	 * @return the rule information
	 */
	@Override
	@GET
	@Path("/{id}")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions(
			{ @Description(value="Requests a dial rule for a given id", target = "method"),
				@Description(value="The requested dial rule", target = "return"),
				@Description(value="Request", target = "request"),
				@Description(value="Response", target = "response") }
			)
	@Transactional(readOnly=true)
	public Rule getDialRule(@Description(value="The id of the dial rule") @PathParam(value="id") Long id) {
		logger.info("getDialRule invoked. id = {}", id);
		// A null result from the DAO becomes a 404 response instead of an empty body.
		Rule rule = ruleDao.findOne(id);
		if (rule != null) {
			return rule;
		} else {
			logger.warn("Unknown dial rule requested. id = {}", id);
			throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity("Unknown dial rule").build());
		}
	}


	/**
	 * Adds a dial rule
	 * 
	 * @param rule
	 * @param uriInfo
	 */
	@Override
	@PreAuthorize("hasRole('ROLE_ADMIN')")
	public Response addDialRule(final Rule rule, UriInfo uriInfo) {
		// Order: validate, read the user, persist in a transaction, post the event, then build the
		// Location URI from the rule's id, read after create has run.
		logger.info("addDialRule invoked. rule = {}", rule);
		validateDialRule(rule);
		// Reading the user before the write means a missing or unexpected principal fails before
		// anything is stored.
		final User currentUser = getCurrentUser();

		// persist the rule
		transactionTemplate.execute(new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				// When no outer transaction exists, the insert commits before the event below is
				// posted.
				ruleDao.create(rule);
			}
		});

		// inform interested entities of the dial rule addition
		DialRuleAddedEvent dialRuleAddedEvent = new DialRuleAddedEvent(rule);
		dialRuleAddedEvent.setUserId(currentUser.getId());
		dialRuleAddedEvent.setPublic(true);
		eventBus.post(dialRuleAddedEvent);

		// return the URI of the new dial rule
		URI uri = uriInfo.getBaseUriBuilder().path("/dialrule").path(String.valueOf(rule.getId())).build();
		return Response.created(uri).entity(rule).build();
	}


	/**
	 * Updates a dial rule for a given id.
	 * 
	 * @param id
	 * @param rule
	 */
	@Override
	@PUT
	@Path("/{id}")
	@PreAuthorize("hasRole('ROLE_ADMIN')")
	@Descriptions(
			{ @Description(value="Updates an existing dial rule", target = "method"),
				@Description(value="The updated instance of the dial rule", target = "return"),
				@Description(value="Request", target = "request"),
				@Description(value="Response", target = "response") }
			)
	public Rule updateDialRule(@Description(value="The id of the dial rule") @PathParam("id") final Long id, final Rule rule) {
		logger.info("updateDialRule invoked. id = {}, rule = {}", id, rule);
		// Invalid input is rejected with 400 before any transaction starts.
		validateDialRule(rule);
		final User currentUser = getCurrentUser();

		// verify that the dial rule exists and update it. generate event
		DialRuleUpdatedEvent dialRuleUpdatedEvent = transactionTemplate.execute(new TransactionCallback<DialRuleUpdatedEvent>() {
			@Override
			public DialRuleUpdatedEvent doInTransaction(TransactionStatus status) {
				Rule existingRule = ruleDao.findOne(id);
				if (existingRule != null) {
					// save old rule information
					Rule oldRule = new Rule();
					// A shallow snapshot is taken before the overwrite, so the event can carry the
					// previous values. Nested objects stay shared with existingRule.
					BeanUtils.copyProperties(existingRule, oldRule);

					// update the dial rule and save to database
					BeanUtils.copyProperties(rule, existingRule, new String[] { "id", "provider" });
					ruleDao.update(existingRule);

					// prepare to send out event
					DialRuleUpdatedEvent dialRuleUpdatedEvent = new DialRuleUpdatedEvent(existingRule, oldRule);	
					dialRuleUpdatedEvent.setUserId(currentUser.getId());
					dialRuleUpdatedEvent.setPublic(true);					
					return dialRuleUpdatedEvent;					
				} else {
					logger.warn("Unknown dial rule requested. id = {}", id);
					// This runtime exception makes the template roll back and rethrow, so the
					// client gets 404 and no event is posted.
					throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity("Unknown dial rule").build());
				}
			}
		});
		// The event is posted only after the template has returned, that is, after the update
		// succeeded.
		eventBus.post(dialRuleUpdatedEvent);
		// Returns the stored entity as updated, not the request body.
		return dialRuleUpdatedEvent.getDialRule();
	}


	/**
	 * Deletes a dial rule.
	 * 
	 * @param id
	 */
	@Override
	@DELETE
	@Path("/{id}")
	@PreAuthorize("hasRole('ROLE_ADMIN')")
	@Descriptions(
			{ @Description(value="Deletes an existing dial rule", target = "method"),
				@Description(value="Request", target = "request"),
				@Description(value="Response", target = "response") }
			)
	public void deleteDialRule(@Description(value="The id of the dial rule") @PathParam("id") final Long id) {
		logger.info("deleteDialRule invoked. id = {}", id);
		final User currentUser = getCurrentUser();

		// verify that the dial rule exists and delete it from data store
		Rule deletedRule = transactionTemplate.execute(new TransactionCallback<Rule>() {
			@Override
			public Rule doInTransaction(TransactionStatus status) {
				Rule rule = ruleDao.findOne(id);
				if (rule != null) {
					// The deleted entity is returned out of the transaction so the event can
					// describe it.
					ruleDao.delete(rule);
					return rule;
				} else {
					logger.warn("Unknown dial rule requested. id = {}", id);
					// An unknown id rolls back, gives 404 and skips the removal event.
					throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity("Unknown dial rule").build());
				}
			}
		});

		// notify that a dial rule has been deleted
		DialRuleRemovedEvent dialRuleRemovedEvent = new DialRuleRemovedEvent(deletedRule);
		// The user was captured before the transaction, so the event records who requested the
		// delete.
		dialRuleRemovedEvent.setUserId(currentUser.getId());
		dialRuleRemovedEvent.setPublic(true);	
		eventBus.post(dialRuleRemovedEvent);
	}


	/**
	 * Tests a given rule against a given input.
	 * 
	 * @param rule
	 * @param dialedDigits
	 */
	@Override
	@PUT
	@Path("/test/{dialedDigits}")
	@PreAuthorize("hasRole('ROLE_ADMIN')")
	@Descriptions(
			{ @Description(value="Tests a dial rule", target = "method"),
				@Description(value="The result of applying the given rule", target = "return"),
				@Description(value="Request", target = "request"),
				@Description(value="Response", target = "response") }
			)
	public String testDialRule(Rule rule, @Description(value="The input to test the dial rule") @PathParam("dialedDigits") String dialedDigits) {
		logger.info("testDial rule invoked. rule = {}, dialedDigits = {}", rule, dialedDigits);
		// A null rule, missing length or negative removal count gives 400 before any processing.
		validateDialRule(rule);		

		// create the rule processor
		RuleProcessor ruleProcessor = new RuleProcessor(rule);
		logger.debug("ruleProcessor = {}", ruleProcessor);

		// match the input against the criteria and transform it
		String processedDialedDigits = ruleProcessor.isMatchWithCriteria(dialedDigits) ? ruleProcessor.transformNumber(dialedDigits) : dialedDigits;
		return processedDialedDigits;
	}


	/**
	 * Validates the dial rule instance.
	 * 
	 * @param rule
	 */
	private void validateDialRule(Rule rule) {
		if (rule != null) {
			// A null numberOfDigits, or one equal to the empty string, is rejected as an invalid
			// length.
			if (rule.getNumberOfDigits() == null || rule.getNumberOfDigits().equals("")) {
				throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).entity("invalid length").build());
			}

			// A null count is allowed, and so is zero; only negative values are rejected.
			if (rule.getNumbersInFrontToRemove() != null && rule.getNumbersInFrontToRemove() < 0) {
				throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).entity("invalid numbers in front to remove").build());
			}
		} else {
			// A missing body is rejected with 400 rather than failing later on a null rule.
			throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).entity("emtpty or missing dial rule").build());
		}
	}


	//
	// Setters
	//

	public void setRuleDao(RuleDao ruleDao) {
		this.ruleDao = ruleDao;
	}

	public void setEventBus(EventBus eventBus) {
		this.eventBus = eventBus;
	}

	public void setPlatformTransactionManager(PlatformTransactionManager platformTransactionManager) {
		this.platformTransactionManager = platformTransactionManager;
	}


	//
	// Helpers
	//

	private User getCurrentUser() {
		// Fails with a NullPointerException when no authentication is present, and with a
		// ClassCastException when the principal is not a User.
		return (User)SecurityContextHolder.getContext().getAuthentication().getPrincipal();
	}

}
