/*
 * Exposes call control as REST operations and turns each request into JTAPI operations on
 * provider, terminal, address and call objects held in shared in-memory registries that are
 * injected at startup. Most per-call endpoints take the same path: look the call id up in the
 * connection registry, pick the current user's terminal connection for that call, check that the
 * user is an admin or owns the call, then run one telephony step and map any failure to an HTTP
 * status. Dialed numbers pass through the group's DIAL rules first, and that step relies on the
 * transaction template built in the startup hook. Stored connection records, group settings, user
 * preferences, notes, call history and hunt pilot state are read through DAOs, a repository and
 * proxies.
 */
package com.midator.platform.services.telephony;

import com.midator.platform.acoserver.proxy.callHistory.CallHistoryProxy;
import com.midator.platform.acoserver.proxy.config.ConfigsProxy;
import com.midator.platform.acoserver.proxy.huntsPilot.HuntsPilotProxy;
import com.midator.platform.acoserver.proxy.note.NoteProxy;
import com.midator.platform.acoserver.proxy.user.UserPreferenceProxy;
import com.midator.platform.log.HttpAppender;
import com.midator.platform.mongo.model.Group;
import com.midator.platform.mongo.repository.GroupRepository;
import com.midator.platform.services.common.security.cxf.RequireSession;
import com.midator.platform.services.note.model.Notes;
import com.midator.platform.services.security.model.Role;
import com.midator.platform.services.security.model.User;
import com.midator.platform.services.telephony.model.Address;
import com.midator.platform.services.telephony.model.CallHistory;
import com.midator.platform.services.telephony.model.Connection;
import com.midator.platform.services.telephony.model.ConnectionInfo;
import com.midator.platform.services.telephony.model.Connections;
import com.midator.platform.services.telephony.model.GroupConfig;
import com.midator.platform.services.telephony.model.HuntPilotList;
import com.midator.platform.services.telephony.model.HuntsPilot;
import com.midator.platform.services.telephony.model.ParkedCall;
import com.midator.platform.services.telephony.model.ParkedCalls;
import com.midator.platform.services.telephony.model.Rule;
import com.midator.platform.services.telephony.model.RuleProcessor;
import com.midator.platform.services.telephony.model.RuleType;
import com.midator.platform.services.telephony.persistence.AddressDao;
import com.midator.platform.services.telephony.persistence.ConnectionDao;
import com.midator.platform.services.telephony.persistence.GroupConfigDao;
import com.midator.platform.services.telephony.persistence.RuleDao;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoConnection;
import com.cisco.jtapi.extensions.CiscoProvider;
import com.cisco.jtapi.extensions.CiscoTerminal;
import com.cisco.jtapi.extensions.CiscoTerminalConnection;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import javax.annotation.PostConstruct;
import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidStateException;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.PlatformException;
import javax.telephony.PrivilegeViolationException;
import javax.telephony.ResourceUnavailableException;
import javax.telephony.TerminalConnection;
import javax.telephony.callcontrol.CallControlTerminalConnection;
import javax.telephony.callcontrol.capabilities.CallControlConnectionCapabilities;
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
import javax.ws.rs.core.UriBuilderException;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.cxf.jaxrs.model.wadl.Description;
import org.apache.cxf.jaxrs.model.wadl.Descriptions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Paths in this class are relative to /call, and every operation needs a session. Methods that
 * carry PreAuthorize also demand ROLE_USER. placeCall and unparkCall have no path, verb or role
 * annotation in this class; they take an Address and a UriInfo as plain arguments.
 */
@Path("/call")
@Produces({"application/json", "application/xml"})
@Consumes({"application/json", "application/xml"})
@Description(value = "Configuration service", target = "resource")
@Service("callService")
@RequireSession
public class CallServiceImpl implements CallService {
	private Logger logger = LoggerFactory.getLogger(CallServiceImpl.class);

	@Autowired
	private AddressDao addressDao;

	@Autowired
	private Hashtable<Long, CiscoProvider> providerRegistry;

	@Autowired
	private Hashtable<Long, CiscoTerminal> terminalRegistry;

	@Autowired
	private Hashtable<Long, CiscoAddress> addressRegistry;

	@Autowired
	private Hashtable<String, ArrayList<HuntsPilot>> huntRegistry;

	@Autowired
	private Hashtable<String, ConnectionInfo> connectionRegistry;

	@Autowired
	private Hashtable<String, ParkedCall> parkedCallRegistry;

	@Autowired
	private ConnectionDao connectionDao;

	@Autowired
	private PlatformTransactionManager platformTransactionManager;

	@Autowired
	private RuleProcessor ruleProcessor;

	@Autowired
	private CallHistoryProxy callHistoryProxy;

	@Autowired
	private HuntsPilotProxy huntsPilotProxy;

	@Autowired
	private RuleDao ruleDao;

	@Autowired
	private UserPreferenceProxy userPreferenceProxy;

	// Stays null until afterPropertiesSet runs, so processDialRules, and with it every endpoint
	// that rewrites digits, needs that hook to have run first.
	private TransactionTemplate transactionTemplate;

	@Autowired
	private BeanFactory beanFactory;

	@Autowired
	protected ExecutorService consoleEventExecutorService;

	@Autowired
	private NoteProxy noteProxy;

	@Autowired
	private ConfigsProxy configsProxy;

	@Autowired
	private GroupRepository groupRepository;

	@Autowired
	private GroupConfigDao groupConfigDao;

	// Runs once after injection. It builds the transaction template and then, in a transaction of
	// its own, deletes every stored Connection record. As a result getConnection and
	// getConnections start with no records from before startup, and any failure in the delete
	// surfaces as an exception from this hook.
	@PostConstruct
	public void afterPropertiesSet() throws Exception {
		logger.info("Initializing call service");
		// Has to come before any call to processDialRules, which runs its rule query through this
		// template.
		transactionTemplate = new TransactionTemplate(platformTransactionManager);
		transactionTemplate.execute(new TransactionCallback<Void>(){
			@Override
			public Void doInTransaction(TransactionStatus status){
				logger.debug("Removing any lingering connections");
				connectionDao.deleteAll();
				return null;
			}
		});
		logger.info("Done initializing call service");
	}

	// Reads the stored Connection record through the DAO, not the in-memory registry. A missing
	// record gives 404, and that check comes first. A record owned by someone else gives 403
	// unless the caller has ROLE_ADMIN. For example, user 7 asking for a connection stored with
	// user id 9 gets 403, while an admin gets the record.
	@Override
	@GET
	@Path("/{id}")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions(value = {@Description(value = "Requests information about a specific connection", target = "method"), 
			@Description(value = "Request", target = "request"),
			@Description(value = "Response", target = "response")
	})
	@Transactional
	public Connection getConnection(@Description("The call id") @PathParam("id") String id) {
		logger.info("getConnection invoked. id = {}", new Object[]{id});
		User currentUser = getCurrentUser();
		Connection connection = connectionDao.findOne(id);
		logger.debug("connection = {}", new Object[]{connection});
		if(connection != null) {
			if(!currentUser.getAuthorities().contains(Role.ROLE_ADMIN) && !connection.getUserId().equals(currentUser.getId())) {
				logger.warn("Unauthorized access to connection. id = {}, currentUser = {}", new Object[]{id, currentUser});
				throw new WebApplicationException(Response.Status.FORBIDDEN);
			} 
		} else {
			logger.warn("Unknown connection. id = {}, currentUser = {}", new Object[]{id, currentUser});
			throw new WebApplicationException(Response.Status.NOT_FOUND);
		}
		return connection;
	}

	// Admins get every stored connection, and other users get only those stored under their own
	// user id. Each returned connection is then enriched in place with a color and a note flag
	// before the list is sent.
	@Override
	@GET
	@Path("/")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions(value = {@Description(value = "Requests all connections", target = "method"),
			@Description(value = "Request", target = "request"),
			@Description(value = "Response", target = "response")
	})
	@Transactional
	public Connections getConnections() {
		logger.info("getConnections invoked");
		User currentUser = getCurrentUser();
		Connections connections = new Connections();
		if(currentUser.getAuthorities().contains(Role.ROLE_ADMIN)) {
			connections.setConnections(connectionDao.findAll());
		} else {
			connections.setConnections(connectionDao.findByUserId(currentUser.getId()));
		}

		HashMap<String, String> userPreferenceMap = null;
		for (Connection connection :  connections.getConnections()) {
			// The connection's address is loaded only for its name, which serves as the key for
			// both the preference lookup and the note lookup below.
			Address address = addressDao.findOne(connection.getAddressId());
			userPreferenceMap = userPreferenceProxy.getUserPreferenceByTypeAndIdentifier(address.getName());
			// The color is set only when a preference map comes back; a map without a "color"
			// entry sets the color to null.
			if (userPreferenceMap != null) {
				connection.setColor(userPreferenceMap.get("color"));
			}

			// A failing note lookup is swallowed, so one bad lookup does not fail the whole
			// listing, and hasNote keeps whatever value the Connection had. A Notes object with an
			// empty list also leaves the flag unset.
			try {
				Notes notes = noteProxy.getNotes(address.getName(), "CALL");
				if (notes != null && notes.getNotes().size() > 0) {
					connection.setHasNote(true);
				}
			}
			catch(Exception notSet) {
				// Do nothing
			}

		}
		return connections;
	}

	// Returns parked calls of the provider configured for the user's group, optionally narrowed to
	// one parking partition that is read from the per-user configuration fetched with the external
	// token.
	@Override
	@GET
	@Path("/parked")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions(value = {@Description(value = "Requests all parked calls", target = "method"),
			@Description(value = "Request", target = "request"),
			@Description(value = "Response", target = "response")
	})
	@Transactional
	public ParkedCalls getParkedCalls() {
		logger.info("getParkedCalls invoked");
		User currentUser = getCurrentUser();
		GroupConfig gr = groupConfigDao.getByExternalGroupId(currentUser.getGroupId());
		// When the group config has no provider id, the loop below adds nothing and the response
		// holds an empty list.
		Long providerInitializedId=gr.getProviderId();
		List<ParkedCall> parkedCallList = new ArrayList<ParkedCall>();
		ParkedCalls parkedCalls = new ParkedCalls();
		ConfigsProxy.ConfigsOperator configsOperator = configsProxy.getConfigs(currentUser.getExternalToken());
		HashMap<String,String> config = configsOperator.getConfig();
		// Example: with provider id 3 and VoicemailAllowedParkingPartition set to "P1", a parked
		// call with provider 3 and partition "P1" is kept, one with provider 3 and partition "P2"
		// is dropped, and one with provider 4 is dropped. When the setting is absent or blank,
		// every provider 3 call is kept.
		for(ParkedCall parkedCall : parkedCallRegistry.values()) {
			if(providerInitializedId!= null){
				if(providerInitializedId.equals(parkedCall.getProviderId())) {
					if(!StringUtils.isBlank(config.get("VoicemailAllowedParkingPartition"))){
						String allowedParkingPartition = String.valueOf(config.get("VoicemailAllowedParkingPartition"));
						if(allowedParkingPartition.equals(parkedCall.getParkDnPartition())){
							parkedCallList.add(parkedCall);
						}
					}else{
						parkedCallList.add(parkedCall);
					}
				}
			}
		}
		parkedCalls.setParkedCalls(parkedCallList);
		return parkedCalls;
	}

	// Places an outgoing call from the given Address. The provider and address must be registered
	// and in service. The digits are rewritten by the group's dial rules, a live terminal with the
	// Address's terminal name is chosen, and the call is connected. On success the method returns
	// 201 with a Connection whose id is a fresh UUID.
	@Override
	public Response placeCall(Address address, String dialedDigits, UriInfo uriInfo) {
		logger.info("placeCall invoked. address = {}, dialedDigits = {}", new Object[]{address, dialedDigits});

		Long providerId = address.getTerminal().getProvider().getId();
		String terminalName = address.getTerminalName();

		CiscoProvider ciscoProvider = providerRegistry.get(providerId);
		CiscoAddress ciscoAddress = addressRegistry.get(address.getId());
		logger.debug("ciscoProvider = {}",ciscoProvider);
		logger.debug("ciscoAddress = {}",ciscoAddress);
		// 16: provider in service, 1: address in service
		if((ciscoProvider == null) || (javax.telephony.Provider.IN_SERVICE != ciscoProvider.getState()) || (ciscoAddress == null) || (1 != ciscoAddress.getState())) {
			// Any of the four failed conditions ends the request with 404 before a call object is
			// created.
			logger.error(" Uninitialized provider, terminal or address. ciscoProvider = {}, ciscoAddress = {}", new Object[]{ciscoProvider, ciscoAddress});

			throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity("Uninitialized provider, terminal or address").build());
		}

		try {
			// The call's application object pairs the address id with a fresh UUID. The same UUID
			// becomes the id of the returned Connection and the last path segment of the Location
			// URI, giving <base>/call/<uuid>.
			CiscoCall ciscoCall = (CiscoCall) ciscoProvider.createCall();
			UUID ciscoCallUUID = UUID.randomUUID();
			ciscoCall.setObject(Pair.of(address.getId(), ciscoCallUUID));

			logger.debug("ciscoCall = {}",ciscoCall);		
			logger.debug("ciscoCallUUID = {}",ciscoCallUUID);

			String dialedDigitsBefore = dialedDigits;
			// Rules are applied before connect, so the number actually dialed is the rewritten
			// one; the debug line records both forms.
			dialedDigits = processDialRules(dialedDigits);
			logger.debug("dialedDigits = {}, processedDialedDigits = {}",new Object[]{dialedDigitsBefore,dialedDigits});

			@SuppressWarnings("unchecked")
			Collection<CiscoTerminal> terminals = CollectionUtils.select(Arrays.asList(ciscoAddress.getTerminals()), new Predicate(){
				public boolean evaluate(Object object) {
					return (((CiscoTerminal) object).getState() == 1 && ((CiscoTerminal) object).getName().equalsIgnoreCase(terminalName));
				}
			});

			// This 404 is thrown inside the outer try, but WebApplicationException is not among
			// the types caught below, so it reaches the client unchanged.
			if((terminals == null) || (terminals.size() <= 0)) {
				logger.error(" No terminals in sercice. ciscoProvider = {}, ciscoAddress = {}", new Object[]{ciscoProvider, ciscoAddress});
				throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity("No terminals in service").build());
			}

			CiscoTerminal ciscoTerminal = terminals.iterator().next();
			// A failure in connect is logged and answered with INTERNAL_SERVER_ERROR, so no 201
			// response is returned for it.
			try {
				ciscoCall.connect(ciscoTerminal, ciscoAddress, dialedDigits);
			} catch (Exception e) {
				logger.error(HttpAppender.HTTP_CRITICAL, "Call issues. address = {}, dialedDigits = {}, error = {}, cause = {}", new Object[]{address, dialedDigits, e.getMessage(), e.getCause()});
				throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
			}

			// The Connection is built only for the response body; this method does not save it
			// through connectionDao.
			Connection connection = new Connection();
			connection.setAddressId(address.getId());
			connection.setUserId(address.getTerminal().getUserId());
			connection.setId(ciscoCallUUID.toString());

			URI uri = uriInfo.getBaseUriBuilder().
					path("/call").
					path(String.valueOf(ciscoCallUUID.toString())).
					build();
			return Response.created(uri).
					entity(connection).
					build();
		} catch (IllegalArgumentException | UriBuilderException| ResourceUnavailableException | InvalidStateException | PrivilegeViolationException | MethodNotSupportedException e) {
			// The listed exceptions from call creation and URI building become 500 with the
			// exception as cause. A failure inside connect is already mapped by the inner catch
			// above.
			logger.error(HttpAppender.HTTP_CRITICAL, "Exception caught placing a call. currentUser = {}, dialedDigits = {}, error = {}, cause = {}", new Object[]{address, dialedDigits, e.getMessage(), e.getCause()});
			throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
		}
	}


	// Loads the DIAL rules of the current user's group and applies them in the collection's order.
	// Each matching rule rewrites the digits, and the next rule is tested against the rewritten
	// value, not the original. Example: if the first rule matches and rewrites the input, a second
	// rule that would have matched only the original input no longer applies. With no rules, the
	// input comes back unchanged. placeCall, directTransferCall, redirectCall, consultParty and
	// consultConferenceParty use it; redirectToVoicemail does not.
	private String processDialRules(String dialedDigits){
		final User user = getCurrentUser();
		String modifiedDialRule = 
				transactionTemplate.execute(new TransactionCallback<String>(){
					@Override
					public String doInTransaction(TransactionStatus transactionStatus){
						Collection<Rule> rule = ruleDao.findAllByTypeAndGroupId(RuleType.DIAL, user.getGroupId());
						String dialedDigitsModified = dialedDigits;
						// Without this lock, another request could call setRule between this
						// thread's setRule and its match or transform calls, so these digits would
						// be checked or rewritten with the wrong rule.
						synchronized(ruleProcessor) {
						for(Rule dr : rule) {
							ruleProcessor.setRule(dr);
							if(ruleProcessor.isMatchWithCriteria(dialedDigitsModified)){
								dialedDigitsModified = ruleProcessor.transformNumber(dialedDigitsModified);								
							}							
						}
						}
						return dialedDigitsModified;
					}
				});

		return modifiedDialRule;
	}

	@Override
	@DELETE
	@Path("/{id}")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions(value = {@Description(value = "Ends a call", target = "method"),
			@Description(value = "Request", target = "request"), 
			@Description(value = "Response", target = "response")
	})
	public Response endCall(final @Description("The call id") @PathParam("id") String id) {
		logger.info("endCall invoked. id = {}", new Object[]{id});
		final User currentUser = getCurrentUser();

		if(connectionRegistry.containsKey(id)) {
			ConnectionInfo connectionInfo = connectionRegistry.get(id);

			CiscoTerminalConnection ciscoTerminalConnection = null;
			try{
				ciscoTerminalConnection = getCiscoTerminalConnection(currentUser, connectionInfo);
			}catch(WebApplicationException e){
				return Response.status(Response.Status.CONFLICT).entity("In Remote Use").build();
			}

			logger.debug("ciscoTerminalConnection = {}",ciscoTerminalConnection);   
			logger.debug("connectionInfo = {}",connectionInfo);        

			if(!currentUser.getAuthorities().contains(Role.ROLE_ADMIN) && !currentUser.getId().equals(connectionInfo.getUserId())) {
				logger.warn("Unauthorized access to call. id = {}, currentUser = {}", new Object[]{id, currentUser});
				throw new WebApplicationException(Response.Status.FORBIDDEN);
			} 

			try {
				// The call is reached through the terminal connection's Connection, so drop acts
				// on the Call as a whole rather than on this terminal's leg alone.
				CiscoCall ciscoCall = (CiscoCall) ciscoTerminalConnection.getConnection().getCall();	
				ciscoCall.drop();
			} catch (Exception e) {
				Object[] paramArray = { currentUser, connectionInfo,
						e.getMessage(), e.getCause() };
				logger.error(
						HttpAppender.HTTP_CRITICAL,
						"Exception caught while ending a call. currentUser = {}, connectionInfo = {}, error = {}, cause = {}",
						paramArray);
				// Any failure in the lookup or in drop becomes 500 with the original exception
				// kept as cause.
				throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
			}

			return Response.status(Response.Status.OK).build();           
		} else {
			logger.error(HttpAppender.HTTP_CRITICAL, "Unknown connection. id = {}", new Object[]{id});
			throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity("Unknown call").build());
		}                      
	}	


	@Override
	@PUT
	@Path("/{id}/answer")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions(value = {@Description(value = "Answers a call", target = "method"),
			@Description(value = "Request", target = "request"), 
			@Description(value = "Response", target = "response")
	})
	public void answerCall(final @Description("The call id") @PathParam("id") String id) {
		logger.info("answerCall invoked. id = {}", new Object[]{id});
		final User currentUser = getCurrentUser();

		if(connectionRegistry.containsKey(id)) {
			ConnectionInfo connectionInfo = connectionRegistry.get(id);
			CiscoTerminalConnection ciscoTerminalConnection = getCiscoTerminalConnection(currentUser, connectionInfo);

			logger.debug("ciscoTerminalConnection = {}",ciscoTerminalConnection);   
			logger.debug("connectionInfo = {}",connectionInfo);        

			if(!currentUser.getAuthorities().contains(Role.ROLE_ADMIN) && !currentUser.getId().equals(connectionInfo.getUserId())) {
				logger.warn("Unauthorized access to call. id = {}, currentUser = {}", new Object[]{id, currentUser});
				throw new WebApplicationException(Response.Status.FORBIDDEN);
			} 

			try {
				ciscoTerminalConnection.answer();
			} catch (Exception e) {
				Object[] paramArray = { currentUser,connectionInfo,
						e.getMessage(), e.getCause() };
				logger.error(
						HttpAppender.HTTP_CRITICAL,
						"Exception caught while answering a call. currentUser = {}, connectionInfo = {}, error = {}, cause = {}",
						paramArray);
				throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
			}


			return;

		} else {
			logger.error(HttpAppender.HTTP_CRITICAL, "Unknown connection. id = {}", new Object[]{id});
			throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity("Unknown call").build());
		}	
	}

	@Override
	@PUT
	@Path("/{id}/voicemail/{address}")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions(value = {@Description(value = "Redirects a call to voicemail", target = "method"),
			@Description(value = "Request", target = "request"), 
			@Description(value = "Response", target = "response")
	})
	public Response redirectToVoicemail(final @Description("The call id") @PathParam("id") String id,
			final @Description("The address to get the voice mail.") @PathParam("address") String address) {
		logger.info("redirectToVoicemail invoked. id = {}", new Object[]{id});
		final User currentUser = getCurrentUser();

		if(connectionRegistry.containsKey(id)) {
			ConnectionInfo connectionInfo = connectionRegistry.get(id);
			CiscoTerminalConnection ciscoTerminalConnection = null;
			try{
				ciscoTerminalConnection = getCiscoTerminalConnection(currentUser, connectionInfo);
			}catch(WebApplicationException e){
				return Response.status(Response.Status.CONFLICT).entity("In Remote Use").build();
			}

			logger.debug("ciscoTerminalConnection = {}",ciscoTerminalConnection);   
			logger.debug("connectionInfo = {}",connectionInfo);        

			if(!currentUser.getAuthorities().contains(Role.ROLE_ADMIN) && !currentUser.getId().equals(connectionInfo.getUserId())) {
				logger.warn("Unauthorized access to call. id = {}, currentUser = {}", new Object[]{id, currentUser});
				throw new WebApplicationException(Response.Status.FORBIDDEN);
			} 

			try {

				// The configuration is fetched per request with the user's external token. A
				// failure there falls into the catch below and gives 500.
				ConfigsProxy.ConfigsOperator configsOperator = configsProxy.getConfigs(currentUser.getExternalToken());
				HashMap<String,String> config = configsOperator.getConfig();

				String voiceMailTransferPrefix = config.get("VoicemailTransferPrefix");
				String voiceMailbox = address;
				// Example: prefix "8" and address "2001" give "82001". A null, empty or
				// whitespace-only prefix leaves "2001" as given. A non-blank prefix is
				// concatenated untrimmed.
				if(voiceMailTransferPrefix != null && !voiceMailTransferPrefix.trim().equals("")){
					voiceMailbox = voiceMailTransferPrefix + address;
				}

				logger.debug("voiceMailbox = {}",voiceMailbox); 
				
				CallControlTerminalConnection callControlTerminalConnection = ciscoTerminalConnection;
				
				// 99: held
				if(callControlTerminalConnection.getCallControlState() == 99) {
					callControlTerminalConnection.unhold();
				}

				CiscoCall ciscoCall = (CiscoCall) callControlTerminalConnection.getConnection().getCall();
			  
				// Making this terminal connection the transfer controller ties the single-step
				// transfer to the user's own leg. transfer(String) then moves the call to the
				// mailbox number.
				ciscoCall.setTransferController(callControlTerminalConnection);
				ciscoCall.transfer(voiceMailbox);            

			} catch (Exception e) {
				Object[] paramArray = { currentUser,address,
						e.getMessage(), e.getCause() };
				logger.error(
						HttpAppender.HTTP_CRITICAL,
						"Exception caught while transfering a call to voicemail. currentUser = {}, address = {}, error = {}, cause = {}",
						paramArray);
				throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
			}

			return Response.status(Response.Status.OK).build();           
		} else {
			logger.error(HttpAppender.HTTP_CRITICAL, "Unknown connection. id = {}", new Object[]{id});
			throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity("Unknown call").build());
		}
	}	


	@Override
	@PUT
	@Path("/{id}/hold")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions(value = {@Description(value = "Holds a call", target = "method"),
			@Description(value = "Request", target = "request"), 
			@Description(value = "Response", target = "response")
	})
	public Response holdCall(final @Description("The call id") @PathParam("id") String id) {
		logger.info("holdCall invoked. id = {}", new Object[]{id});
		final User currentUser = getCurrentUser();

		if(connectionRegistry.containsKey(id)) {
			ConnectionInfo connectionInfo = connectionRegistry.get(id);
			CiscoTerminalConnection ciscoTerminalConnection = null;
			try{
				ciscoTerminalConnection = getCiscoTerminalConnection(currentUser, connectionInfo);
			}catch(WebApplicationException e){
				return Response.status(Response.Status.CONFLICT).entity("In Remote Use").build();
			}

			logger.debug("ciscoTerminalConnection = {}",ciscoTerminalConnection);   
			logger.debug("connectionInfo = {}",connectionInfo);        

			if(!currentUser.getAuthorities().contains(Role.ROLE_ADMIN) && !currentUser.getId().equals(connectionInfo.getUserId())) {
				logger.warn("Unauthorized access to call. id = {}, currentUser = {}", new Object[]{id, currentUser});
				throw new WebApplicationException(Response.Status.FORBIDDEN);
			} 

			try {
				CallControlTerminalConnection callControlTerminalConnection = ciscoTerminalConnection;
				callControlTerminalConnection.hold();  
			} catch (Exception e) {
				Object[] paramArray = { currentUser, connectionInfo,
						e.getMessage(), e.getCause() };
				logger.error(
						HttpAppender.HTTP_CRITICAL,
						"Exception caught while holding a call. currentUser = {}, connectionInfo = {}, error = {}, cause = {}",
						paramArray);
				throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
			}

			return Response.status(Response.Status.OK).build();           
		} else {
			logger.error(HttpAppender.HTTP_CRITICAL, "Unknown connection. id = {}", new Object[]{id});
			throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity("Unknown call").build());
		}
	}


	@Override
	@PUT
	@Path("/{id}/unhold")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions(value = {@Description(value = "Holds a call", target = "method"),
			@Description(value = "Request", target = "request"), 
			@Description(value = "Response", target = "response")
	})
	public Response unholdCall(final @Description("The call id") @PathParam("id") String id) {
		logger.info("unholdCall invoked. id = {}", new Object[]{id});
		final User currentUser = getCurrentUser();

		if(connectionRegistry.containsKey(id)) {
			ConnectionInfo connectionInfo = connectionRegistry.get(id);
			CiscoTerminalConnection ciscoTerminalConnection = null;
			try{
				ciscoTerminalConnection = getCiscoTerminalConnection(currentUser, connectionInfo);
			}catch(WebApplicationException e){
				return Response.status(Response.Status.CONFLICT).entity("In Remote Use").build();
			}

			logger.debug("ciscoTerminalConnection = {}",ciscoTerminalConnection);   
			logger.debug("connectionInfo = {}",connectionInfo);        

			if(!currentUser.getAuthorities().contains(Role.ROLE_ADMIN) && !currentUser.getId().equals(connectionInfo.getUserId())) {
				logger.warn("Unauthorized access to call. id = {}, currentUser = {}", new Object[]{id, currentUser});
				throw new WebApplicationException(Response.Status.FORBIDDEN);
			} 
			CallControlTerminalConnection callControlTerminalConnection = ciscoTerminalConnection;
			try {
				callControlTerminalConnection.unhold();
			} catch (Exception e) {
				logger.error(" Exception caught while unholding a call. currentUser = {}, error = {}, cause = {}", new Object[]{currentUser, e.getMessage(), e.getCause()});
				Object[] paramArray = { 
						currentUser,
						connectionInfo,
						e.getMessage(), e.getCause() };
				logger.error(
						HttpAppender.HTTP_CRITICAL,
						"Exception caught while transfering or conferencing a call. currentUser = {},  connectionInfo = {}, error = {}, cause = {}",
						paramArray);
				throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
			}

			return Response.status(Response.Status.OK).build();           
		} else {
			logger.error(HttpAppender.HTTP_CRITICAL, "Unknown connection. id = {}", new Object[]{id});
			throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity("Unknown call").build());
		}
	}


	@Override
	@PUT
	@Path("/{id}/direct_transfer/{address}")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions(value = {@Description(value = "Transfers a call directly", target = "method"),
			@Description(value = "Request", target = "request"), 
			@Description(value = "Response", target = "response")
	})
	public Response directTransferCall(final @Description("The call id") @PathParam("id") String id,
			@Description("The address to transfer to") @PathParam("address") String address) {
		logger.info("directTransferCall invoked. id = {}, address = {}", new Object[]{id, address});
		final User currentUser = getCurrentUser();

		if(connectionRegistry.containsKey(id)) {
			ConnectionInfo connectionInfo = connectionRegistry.get(id);
			CiscoTerminalConnection ciscoTerminalConnection = null;
			try{
				ciscoTerminalConnection = getCiscoTerminalConnection(currentUser, connectionInfo);
			}catch(WebApplicationException e){
				return Response.status(Response.Status.CONFLICT).entity("In Remote Use").build();
			}
			// The line for the new call comes from the address registry via the call's address id,
			// so the second leg leaves from the same line as the original call.
			CiscoAddress ciscoAddress = addressRegistry.get(connectionInfo.getAddressId());


			logger.debug("ciscoTerminalConnection = {}",ciscoTerminalConnection);   
			logger.debug("connectionInfo = {}",connectionInfo);        

			if(!currentUser.getAuthorities().contains(Role.ROLE_ADMIN) && !currentUser.getId().equals(connectionInfo.getUserId())) {
				logger.warn("Unauthorized access to call. id = {}, currentUser = {}", new Object[]{id, currentUser});
				throw new WebApplicationException(Response.Status.FORBIDDEN);
			} 
			CallControlTerminalConnection callControlTerminalConnection = ciscoTerminalConnection;
			try {
				// 99: held
				if(callControlTerminalConnection.getCallControlState() == 99) {
					callControlTerminalConnection.unhold();
				}

				CiscoCall ciscoCall = (CiscoCall) callControlTerminalConnection.getConnection().getCall();

				// The new call is created on the provider that owns the user's terminal, which is
				// the same provider the original call runs on.
				CiscoProvider ciscoProvider = (CiscoProvider) ciscoTerminalConnection.getTerminal().getProvider();
				CiscoCall transferCall = (CiscoCall) ciscoProvider.createCall();

				address = processDialRules(address);

				// connect returns the connections of the new call. The transfer uses the call of
				// the first element, which is the new call itself, and joins it with the original
				// call.
				javax.telephony.Connection[] connection = transferCall.connect(ciscoTerminalConnection.getTerminal(), ciscoAddress, address);
				ciscoCall.transfer(connection[0].getCall());

			} catch (Exception e) {
				Object[] paramArray = { currentUser, connectionInfo,
						e.getMessage(), e.getCause() };
				logger.error(
						HttpAppender.HTTP_CRITICAL,
						"Exception caught while transfering a call. currentUser = {}, connectionInfo = {},  error = {}, cause = {}",
						paramArray);
				// Any failure in unhold, createCall, dial rules, connect or transfer, including a
				// null address from the registry, becomes 500.
				throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
			}

			return Response.status(Response.Status.OK).build();           
		} else {
			logger.error(HttpAppender.HTTP_CRITICAL, "Unknown connection. id = {}", new Object[]{id});
			throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity("Unknown call").build());
		}
	}


	@Override
	@PUT
	@Path("/{id}/redirect/{address}")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions(value = {@Description(value = "Redirects a call", target = "method"),
			@Description(value = "Request", target = "request"), 
			@Description(value = "Response", target = "response")
	})
	public Response redirectCall(final @Description("The call id") @PathParam("id") String id,
			@Description("The address to redirect to") @PathParam("address") String destinationAddress) {
		logger.info("redirectCall invoked. id = {}, destinationAddress = {}", new Object[]{id, destinationAddress});
		final User currentUser = getCurrentUser();

		if(connectionRegistry.containsKey(id)) {
			ConnectionInfo connectionInfo = connectionRegistry.get(id);
			CiscoTerminalConnection ciscoTerminalConnection = null;
			try{
				ciscoTerminalConnection = getCiscoTerminalConnection(currentUser, connectionInfo);
			}catch(WebApplicationException e){
				return Response.status(Response.Status.CONFLICT).entity("In Remote Use").build();
			}


			logger.debug("ciscoTerminalConnection = {}",ciscoTerminalConnection);   
			logger.debug("connectionInfo = {}",connectionInfo);        

			if(!currentUser.getAuthorities().contains(Role.ROLE_ADMIN) && !currentUser.getId().equals(connectionInfo.getUserId())) {
				logger.warn("Unauthorized access to call. id = {}, currentUser = {}", new Object[]{id, currentUser});
				throw new WebApplicationException(Response.Status.FORBIDDEN);
			} 

			try {
				CiscoConnection ciscoConnection = (CiscoConnection)ciscoTerminalConnection.getConnection();

				destinationAddress = processDialRules(destinationAddress);
				ciscoConnection.redirect(destinationAddress,2);
			} catch (Exception e) {
				// Because destinationAddress was reassigned above, these log lines show the
				// rewritten number whenever the failure happens after processDialRules.
				logger.error(" Exception caught while redirecting a call. currentUser = {}, destinationAddress= {}, error = {}, cause = {}", new Object[]{currentUser, destinationAddress, e.getMessage(), e.getCause()});
				Object[] paramArray = { currentUser, connectionInfo, destinationAddress,
						e.getMessage(), e.getCause() };
				logger.error(
						HttpAppender.HTTP_CRITICAL,
						"Exception caught placing a call. currentUser = {}, connectionInfo = {}, destinationAddress = {}, error = {}, cause = {}",
						paramArray);
				throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
			}

			return Response.status(Response.Status.OK).build();           
		} else {
			logger.error(HttpAppender.HTTP_CRITICAL, "Unknown connection. id = {}", new Object[]{id});
			throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity("Unknown call").build());
		}
	}


	@Override
	@PUT
	@Path("/{id}/transfer/{transferCallId}")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions(value = {@Description(value = "Transfers a call to another", target = "method"),
			@Description(value = "Request", target = "request"), 
			@Description(value = "Response", target = "response")
	})
	public Response transferCall(final @Description("The call id") @PathParam("id") String id,
			@Description("The call id of the call to transfer to") @PathParam("transferCallId") String transferCallId) {
		logger.info("transferCall invoked. id = {}, transferCallId = {}", new Object[]{id, transferCallId});
		final User currentUser = getCurrentUser();

		if(connectionRegistry.containsKey(id) && connectionRegistry.containsKey(transferCallId)) {
			ConnectionInfo connectionInfo = connectionRegistry.get(id);
			CiscoTerminalConnection ciscoTerminalConnection = null;
			try{
				ciscoTerminalConnection = getCiscoTerminalConnection(currentUser, connectionInfo);
			}catch(WebApplicationException e){
				return Response.status(Response.Status.CONFLICT).entity("In Remote Use").build();
			}

			ConnectionInfo transferCallConnectionInfo = connectionRegistry.get(transferCallId);
			// This second lookup is not wrapped, so a busy or unmatched leg of the other call
			// throws 409, while the same problem on the first call returns a 409 response.
			CiscoTerminalConnection transferCallCiscoTerminalConnection = getCiscoTerminalConnection(currentUser, transferCallConnectionInfo);


			logger.debug("ciscoTerminalConnection = {}",ciscoTerminalConnection);  
			logger.debug("connectionInfo = {}",connectionInfo);        
			logger.debug("transferCallCiscoTerminalConnection = {}",transferCallCiscoTerminalConnection); 
			logger.debug("transferCallConnectionInfo = {}",transferCallConnectionInfo); 

			// A non-admin must own both calls. Owning only one of them still gives 403.
			if(!currentUser.getAuthorities().contains(Role.ROLE_ADMIN) && (!currentUser.getId().equals(connectionInfo.getUserId()) || !currentUser.getId().equals(transferCallConnectionInfo.getUserId()))) {
				logger.warn("Unauthorized access to call. id = {}, currentUser = {}", new Object[]{id, currentUser});
				throw new WebApplicationException(Response.Status.FORBIDDEN);
			} 
			CallControlTerminalConnection callControlTerminalConnection = ciscoTerminalConnection;
			try {
				CiscoCall ciscoCall = (CiscoCall) callControlTerminalConnection.getConnection().getCall();
				CiscoCall consultCiscoCall = (CiscoCall) transferCallCiscoTerminalConnection.getConnection().getCall();

				ciscoCall.setTransferController(callControlTerminalConnection);

				// transfer(Call) joins the parties of the consult call with the original call
				// through the controller set just above.
				ciscoCall.transfer(consultCiscoCall);
			} catch (Exception e) {
				Object[] paramArray = { currentUser, connectionInfo, transferCallId,
						e.getMessage(), e.getCause() };
				logger.error(
						HttpAppender.HTTP_CRITICAL,
						"Exception caught while transfering or conferencing a call. currentUser = {},  connectionInfo = {}, transferCallId= {}, error = {}, cause = {}",
						paramArray);
				throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
			}

			return Response.status(Response.Status.OK).build();           
		} else {
			logger.error(HttpAppender.HTTP_CRITICAL, "Unknown connection. id = {}", new Object[]{id});
			throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity("Unknown call").build());
		}
	}



	@Override
	@PUT
	@Path("/{id}/consult/{address}")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions(value = {@Description(value = "Holds a call", target = "method"),
			@Description(value = "Request", target = "request"), 
			@Description(value = "Response", target = "response")
	})
	public Response consultParty(final @Description("The call id") @PathParam("id") String id,
			@Description("The address to transfer to") @PathParam("address") String address,
			final @Context UriInfo uriInfo) {
		logger.info("consultParty invoked. id = {}, address = {}", new Object[]{id, address});
		final User currentUser = getCurrentUser();

		if(connectionRegistry.containsKey(id)) {
			ConnectionInfo connectionInfo = connectionRegistry.get(id);
			CiscoTerminalConnection ciscoTerminalConnection = null;
			try{
				ciscoTerminalConnection = getCiscoTerminalConnection(currentUser, connectionInfo);
			}catch(WebApplicationException e){
				return Response.status(Response.Status.CONFLICT).entity("In Remote Use").build();
			}


			logger.debug("ciscoTerminalConnection = {}",ciscoTerminalConnection);   
			logger.debug("connectionInfo = {}",connectionInfo);        

			if(!currentUser.getAuthorities().contains(Role.ROLE_ADMIN) && !currentUser.getId().equals(connectionInfo.getUserId())) {
				logger.warn("Unauthorized access to call. id = {}, currentUser = {}", new Object[]{id, currentUser});
				throw new WebApplicationException(Response.Status.FORBIDDEN);
			} 

			CiscoProvider ciscoProvider = (CiscoProvider) ciscoTerminalConnection.getTerminal().getProvider();
			CallControlTerminalConnection callControlTerminalConnection = ciscoTerminalConnection;
			try {

				CiscoCall consultCall = (CiscoCall) ciscoProvider.createCall();
				UUID consultCallUUID = UUID.randomUUID();
				// The application object follows the same (address id, UUID) pairing as placeCall.
				// The UUID is reused for the Connection id and the Location URI below.
				consultCall.setObject(Pair.of(connectionInfo.getAddressId(), consultCallUUID));
				logger.debug("consultCall = {}",consultCall);   
				logger.debug("consultCallUUID = {}",consultCallUUID);   


				// 99: held
				if(callControlTerminalConnection.getCallControlState() == 99) {
					callControlTerminalConnection.unhold();
				}

				address = processDialRules(address);

				// Transfer is enabled on the consult call before consult, so the consult call can
				// take part in a later transfer such as the one transferCall makes.
				consultCall.setTransferEnable(true);
				consultCall.consult(callControlTerminalConnection, address);

				Connection connection = new Connection();
				connection.setAddressId(connectionInfo.getAddressId());
				connection.setUserId(connectionInfo.getUserId());
				connection.setId(consultCallUUID.toString());
				URI uri = uriInfo.getBaseUriBuilder().
						path("/call").
						path(String.valueOf(consultCallUUID.toString())).
						build();

				return Response.created(uri).
						entity(connection).
						build();
			} catch (Exception e) {
				Object[] paramArray = { currentUser, address, 
						connectionInfo, e.getMessage(), e.getCause() };
				logger.error(
						HttpAppender.HTTP_CRITICAL,
						"Exception caught while  consulting a party. currentUser = {}, address= {}, connectionInfo = {}, error = {}, cause = {}",
						paramArray);
				// Any failure, including one in dial rules or URI building, becomes 500. The
				// address logged is the rewritten one when rewriting had already finished.
				throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
			}

		} else {
			logger.error(HttpAppender.HTTP_CRITICAL, "Unknown connection. id = {}", new Object[]{id});
			throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity("Unknown call").build());
		}


	}


	@Override
	@PUT
	@Path("/{id}/constultconference/{address}")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions(value = {@Description(value = "Holds a call", target = "method"),
			@Description(value = "Request", target = "request"), 
			@Description(value = "Response", target = "response")
	})
	public Response consultConferenceParty(final @Description("The call id") @PathParam("id") String id,
			@Description("The address to transfer to") @PathParam("address") String address,
			final @Context UriInfo uriInfo) {

		logger.info("consultParty invoked. id = {}, address = {}", new Object[]{id, address});
		final User currentUser = getCurrentUser();

		if(connectionRegistry.containsKey(id)) {
			ConnectionInfo connectionInfo = connectionRegistry.get(id);
			CiscoTerminalConnection ciscoTerminalConnection = null;
			try{
				ciscoTerminalConnection = getCiscoTerminalConnection(currentUser, connectionInfo);
			}catch(WebApplicationException e){
				return Response.status(Response.Status.CONFLICT).entity("In Remote Use").build();
			}

			logger.debug("ciscoTerminalConnection = {}",ciscoTerminalConnection);   
			logger.debug("connectionInfo = {}",connectionInfo);        

			if(!currentUser.getAuthorities().contains(Role.ROLE_ADMIN) && !currentUser.getId().equals(connectionInfo.getUserId())) {
				logger.warn("Unauthorized access to call. id = {}, currentUser = {}", new Object[]{id, currentUser});
				throw new WebApplicationException(Response.Status.FORBIDDEN);
			} 

			CiscoProvider ciscoProvider = (CiscoProvider) ciscoTerminalConnection.getTerminal().getProvider();
			CallControlTerminalConnection callControlTerminalConnection = ciscoTerminalConnection;
			try {
				CiscoCall callMaster = (CiscoCall) callControlTerminalConnection.getConnection().getCall();
				UUID consultCallUUID = UUID.randomUUID();

				try{

					CiscoCall callCreateNew = (CiscoCall) ciscoProvider.createCall();
					// The UUID is attached before either attempt, so the id returned in the
					// response is the one on the new call whichever branch succeeds.
					callCreateNew.setObject(Pair.of(connectionInfo.getAddressId(), consultCallUUID));
					try{

						callCreateNew.conference(callMaster);

					}catch(Exception e){
						// Direct conference failed: consult the party, then conference it into the master call
						logger.debug("Creating consultCall = {}",callCreateNew);    	
						// Fallback path: the user's own terminal connection is used both as the
						// consult origin and, when needed, as conference controller.
						TerminalConnection terminalNewCreated = callControlTerminalConnection;
						// The controller is set only when the master call has none. Conference is
						// enabled on the new call only in that case.
						if(callMaster.getConferenceController() == null){
							logger.debug("No conference controller = {}",callMaster);    
							callMaster.setConferenceController(terminalNewCreated);                       
							callCreateNew.setConferenceEnable(true);                       
						}

						address = processDialRules(address);		                
						callCreateNew.consult(terminalNewCreated, address);
						callMaster.conference(callCreateNew);

					}     
				}catch(PlatformException pe){
					// A PlatformException from either attempt becomes 400 here. The outer catch
					// then catches this WebApplicationException as well and, because of the
					// instanceof check below, throws it again as 400. Checked exceptions from
					// createCall bypass this catch and end as 500.
					throw new WebApplicationException(pe, Response.status(Response.Status.BAD_REQUEST).build());
				}

				// Reached when either the direct conference or the consult-and-conference fallback
				// succeeds.
				Connection connection = new Connection();
				connection.setAddressId(connectionInfo.getAddressId());
				connection.setUserId(connectionInfo.getUserId());
				connection.setId(consultCallUUID.toString());
				URI uri = uriInfo.getBaseUriBuilder().
						path("/call").
						path(String.valueOf(consultCallUUID.toString())).
						build();

				return Response.created(uri).
						entity(connection).
						build();
			}catch (Exception e) {
				Object[] paramArray = { currentUser, address, 
						connectionInfo, e.getMessage(), e.getCause() };
				logger.error(
						HttpAppender.HTTP_CRITICAL,
						"Exception caught while  consulting conference party. currentUser = {}, address= {}, connectionInfo = {}, error = {}, cause = {}",
						paramArray);

				// Keeps the 400 chosen above. Only exceptions that are not WebApplicationException
				// become 500.
				if(e instanceof WebApplicationException){
					throw new WebApplicationException(e, Response.status(Response.Status.BAD_REQUEST).build());
				}

				throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());				
			}

		} else {
			logger.error(HttpAppender.HTTP_CRITICAL, "Unknown connection. id = {}", new Object[]{id});
			throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity("Unknown call").build());
		}


	}



	@Override
	@PUT
	@Path("/{id}/conference")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions(value = {@Description(value = "Conference a list of calls into another", target = "method"),
			@Description(value = "Request", target = "request"), 
			@Description(value = "Response", target = "response")
	})
	public Response conferenceCall(final @Description("The call id") @PathParam("id") String id,
			@Description("List of ids of calls to conference") List<String> conferenceCallIds) {
		logger.info("conferenceCall invoked. id = {}, conferenceCallIds = {}", new Object[]{id, conferenceCallIds});
		final User currentUser = getCurrentUser();

		if(connectionRegistry.containsKey(id)) {
			ConnectionInfo connectionInfo = connectionRegistry.get(id);
			CiscoTerminalConnection ciscoTerminalConnection = null;
			try{
				ciscoTerminalConnection = getCiscoTerminalConnection(currentUser, connectionInfo);
			}catch(WebApplicationException e){
				return Response.status(Response.Status.CONFLICT).entity("In Remote Use").build();
			}
			logger.debug("ciscoTerminalConnection = {}",ciscoTerminalConnection);  
			logger.debug("connectionInfo = {}",connectionInfo);        

			if(!currentUser.getAuthorities().contains(Role.ROLE_ADMIN) && !currentUser.getId().equals(connectionInfo.getUserId())) {
				logger.warn("Unauthorized access to call. id = {}, currentUser = {}", new Object[]{id, currentUser});
				throw new WebApplicationException(Response.Status.FORBIDDEN);
			} 

			@SuppressWarnings("unchecked")
			Collection<CiscoCall> conferenceCiscoCalls = CollectionUtils.collect(conferenceCallIds, new Transformer() {	 
				public Object transform(Object input) {
					String conferenceCallId = (String)input;
					if(connectionRegistry.containsKey(conferenceCallId)){
						ConnectionInfo conferenceCallConnectionInfo = connectionRegistry.get(conferenceCallId);
						CiscoTerminalConnection conferenceCallCiscoTerminalConnection = getCiscoTerminalConnection(currentUser, conferenceCallConnectionInfo);
						logger.debug("conferenceCallCiscoTerminalConnection = {}",conferenceCallCiscoTerminalConnection); 
						logger.debug("conferenceCallConnectionInfo = {}",conferenceCallConnectionInfo); 

						if(!currentUser.getAuthorities().contains(Role.ROLE_ADMIN) && !currentUser.getId().equals(conferenceCallConnectionInfo.getUserId())) {
							logger.warn("Unauthorized access to call. conferenceCallId = {}, currentUser = {}", conferenceCallId, currentUser);
							throw new WebApplicationException(Response.Status.FORBIDDEN);
						} 

						return conferenceCallCiscoTerminalConnection.getConnection().getCall();
					} else {
						logger.warn("Call not found. conferenceCallId = {}", conferenceCallId);
						throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity("Unknown call").build());
					}
				}
			}, new ArrayList<CiscoCall>());

			logger.debug("conferenceCiscoCalls = {}",conferenceCiscoCalls); 

			CiscoProvider ciscoProvider = (CiscoProvider) ciscoTerminalConnection.getTerminal().getProvider();
			CallControlTerminalConnection callControlTerminalConnection = ciscoTerminalConnection;
			CiscoCall ciscoCall = (CiscoCall) callControlTerminalConnection.getConnection().getCall();
			try {
				// The first attempt conferences a freshly created call with the original call. The
				// collected calls are passed only in the fallback, where the original call gets a
				// conference controller if it has none and then takes the collected calls.
				CiscoCall callCreateNew = (CiscoCall) ciscoProvider.createCall();
				try{
					callCreateNew.conference(ciscoCall);
				}catch(Exception e){
					logger.debug("Creating Conference Controller = {}",callCreateNew);    	
					if(ciscoCall.getConferenceController() == null){
						logger.debug("No conference controller = {}",ciscoCall);    
						ciscoCall.setConferenceController(callControlTerminalConnection);
					}
					// Example: with ids "b" and "c", the fallback calls conference with a
					// two-element array holding the calls of b and c, in the list's order.
					ciscoCall.conference(conferenceCiscoCalls.toArray(new CiscoCall[conferenceCiscoCalls.size()]));
				}
			} catch (Exception e) {
				Object[] paramArray = { currentUser, conferenceCallIds, 
						connectionInfo, e.getMessage(), e.getCause() };
				logger.error(
						HttpAppender.HTTP_CRITICAL,
						"Exception caught while conference Call. currentUser = {}, conferenceCallIds= {}, connectionInfo = {}, error = {}, cause = {}",
						paramArray);
				throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
			}

			return Response.status(Response.Status.OK).build();           
		} else {
			logger.error(HttpAppender.HTTP_CRITICAL, "Unknown connection. id = {}", new Object[]{id});
			throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity("Unknown call").build());
		}
	}	

	@Override
	@PUT
	@Path("/{id}/park")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions(value = {@Description(value = "Parks a call", target = "method"),
			@Description(value = "The parked call", target = "return"),
			@Description(value = "Request", target = "request"), 
			@Description(value = "Response", target = "response")
	})
	public ParkedCall parkCall(final @Description("The call id") @PathParam("id") String id) {
		logger.info("parkCall invoked. id = {}", new Object[]{id});
		final User currentUser = getCurrentUser();

		if(connectionRegistry.containsKey(id)) {
			ConnectionInfo connectionInfo = connectionRegistry.get(id);
			CiscoTerminalConnection ciscoTerminalConnection = null;
			try{
				ciscoTerminalConnection = getCiscoTerminalConnection(currentUser, connectionInfo);
			}catch(WebApplicationException e){
				throw new WebApplicationException(Response.status(
						Response.Status.CONFLICT).entity("In Remote Use").build());
			}

			logger.debug("ciscoTerminalConnection = {}",ciscoTerminalConnection);  
			logger.debug("connectionInfo = {}",connectionInfo);        

			if(!currentUser.getAuthorities().contains(Role.ROLE_ADMIN) && !currentUser.getId().equals(connectionInfo.getUserId())) {
				logger.warn("Unauthorized access to call. id = {}, currentUser = {}", new Object[]{id, currentUser});
				throw new WebApplicationException(Response.Status.FORBIDDEN);
			} 
			CiscoConnection ciscoConnection = (CiscoConnection)ciscoTerminalConnection.getConnection();     
			try {
				CallControlConnectionCapabilities callControlConnectionCapabilities = (CallControlConnectionCapabilities) ciscoConnection.getCapabilities();
				// A connection whose capabilities deny parking gives 409. A held leg gives 400.
				// Both are thrown inside the try but are not among the caught types, so they reach
				// the client unchanged.
				if(!callControlConnectionCapabilities.canPark()) {
					logger.warn("The call cannot be parked. callControlConnectionCapabilities = {}", ToStringBuilder.reflectionToString(callControlConnectionCapabilities));
					throw new WebApplicationException(Response.status(Response.Status.CONFLICT).build());
				} else {
					// 99: held
					if(ciscoTerminalConnection.getCallControlState() == 99) {
						throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).build());
					} else {
						// park returns the number the call is parked on. Only that number and the
						// provider id are filled in the returned ParkedCall.
						String parkDn = ciscoConnection.park();
						ParkedCall parkedCall = new ParkedCall();
						parkedCall.setProviderId(connectionInfo.getProviderId());
						parkedCall.setParkDn(parkDn);
						return parkedCall;
					}                    
				}
			} catch (InvalidStateException | PrivilegeViolationException | ResourceUnavailableException | InvalidArgumentException e) {
				Object[] paramArray = { currentUser,
						connectionInfo, e.getMessage(), e.getCause() };
				logger.error(
						HttpAppender.HTTP_CRITICAL,
						"Exception caught trying to park call. currentUser = {}, connectionInfo = {}, error = {}, cause = {}",
						paramArray);
				// The listed JTAPI exceptions give 409 without attaching the cause.
				throw new WebApplicationException(Response.status(Response.Status.CONFLICT).build());
			}

		} else {
			logger.error(HttpAppender.HTTP_CRITICAL, "Unknown connection. id = {}", new Object[]{id});
			throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity("Unknown call").build());
		}
	}

	// Picks the parked call up on the given Address's line. The terminal is found by the Address's
	// terminal id and the line by the Address id. If either is missing the answer is 404, and a
	// failing unPark gives 500.
	@Override
	public void unparkCall(Address address, String parkDn, UriInfo uriInfo) {
		logger.info("unparkCall invoked. address = {}, parkDn = {}", new Object[]{address, parkDn});

		CiscoTerminal ciscoTerminal = terminalRegistry.get(address.getTerminalId());
		CiscoAddress ciscoAddress = addressRegistry.get(address.getId());

		if((ciscoTerminal != null) && (ciscoAddress != null)) {
			try {                
				ciscoTerminal.unPark(ciscoAddress, parkDn);
			} catch (Exception e) {
				Object[] paramArray = { address,
						parkDn, e.getMessage(), e.getCause() };
				logger.error(
						HttpAppender.HTTP_CRITICAL,
						"Exception caught while unparking a call. address = {},  parkDn = {}, error = {}, cause = {}",
						paramArray);
				throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
			}
		} else {
			logger.warn("Uninitialized provider, terminal or address. ciscoTerminal = {}, ciscoAddress = {}",ciscoTerminal, ciscoAddress);
			throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity("Uninitialized provider, terminal or address").build());
		}
	}

	@Override
	@GET
	@Path("/history")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions(value = {@Description(value = "Lists the call history", target = "method"),
			@Description(value = "call history", target = "return"),
			@Description(value = "Request", target = "request"), 
			@Description(value = "Response", target = "response")
	})
	@Transactional(readOnly = true)
	public CallHistory getCallHistory() {
		logger.info("get CallHistory invoked");
		final User currentUser = getCurrentUser();

		CallHistory callHistory = callHistoryProxy.getCallHistory(currentUser.getExternalId(), currentUser.getExternalToken());
		return callHistory;
	}


	@Override
	@GET
	@Path("/emergency/history")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions(value = {@Description(value = "Lists the call history", target = "method"),
			@Description(value = "call history", target = "return"),
			@Description(value = "Request", target = "request"), 
			@Description(value = "Response", target = "response")
	})
	@Transactional(readOnly = true)
	public CallHistory getEmergencyCallHistory() {
		logger.info("get CallHistory invoked");
		final User currentUser = getCurrentUser();

		CallHistory callHistory = callHistoryProxy.getEmergencyCallHistory(currentUser.getGroupId(), currentUser.getExternalToken());
		return callHistory;
	}


	@Override
	@GET
	@Path("/hunt")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions(value = {@Description(value = "Hunt groups", target = "method"),
			@Description(value = "Hunt groups", target = "return"),
			@Description(value = "Request", target = "request"), 
			@Description(value = "Response", target = "response")
	})
	@Transactional(readOnly = true)
	public HuntPilotList getHunt() {
		logger.info("Queue Calls invoked");
		final User currentUser = getCurrentUser();
		Group grp = null;
		ArrayList<HuntsPilot> ArrayHuntPilot = new ArrayList<HuntsPilot>();
		try {
			grp = groupRepository.findOne(currentUser.getGroupId());
		}catch (Exception e) {
			logger.error(" There was an error getting hunt pilot config from db" + e.getMessage());
		}
		if(grp != null && grp.getQueueHuntPilotNumbers() != null) {
			// Example: queue server URL "Q" with numbers "100,200" gives the keys "Q:100" and
			// "Q:200". The parts are not trimmed, so "100, 200" would look up "Q: 200". Keys
			// absent from the registry are skipped.
			String [] ArrayHPN = grp.getQueueHuntPilotNumbers().split(",");
			for (String hpn : ArrayHPN) {
				String key = grp.getQueueServerURL()+":"+hpn;
				if(huntRegistry.containsKey(key)){
					ArrayHuntPilot.addAll(huntRegistry.get(key));			
				}
			}
		}
		return new HuntPilotList(ArrayHuntPilot);
	}

	@Override
	@POST
	@Path("/hunt/{status}")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions(value = {@Description(value = "Hunt groups", target = "method"),
			@Description(value = "Boolean indicating the success", target = "return"),
			@Description(value = "Request", target = "request"), 
			@Description(value = "Response", target = "response")
	})
	@Transactional(readOnly = true)
	public boolean setHunt(final @Description("The status to be changed") @PathParam("status") String status) {
		logger.info("Status change hunt invoked");
		final User currentUser = getCurrentUser();

		return huntsPilotProxy.setHuntPilot(
				currentUser.getGroupId(), currentUser.getExternalToken(), status);
	}

	@Override
	@GET
	@Path("/ping")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions(value = {@Description(value = "Requests about server status", target = "method"),
			@Description(value = "Request", target = "request"),
			@Description(value = "Response", target = "response")
	})
	public boolean getPing() {
		logger.info("getPing invoked.");
		User currentUser = getCurrentUser();

		logger.debug("user = {}", currentUser.getUsername());

		return true;
	}

	// Precondition: an authentication is present and its principal is a User. Every endpoint
	// relies on this for its ownership and admin checks.
	private User getCurrentUser() {
		return (User)SecurityContextHolder.getContext().getAuthentication().getPrincipal();
	}

	// These setters replace the field references that each request reads, which allows wiring
	// without field injection.
	public void setAddressDao(AddressDao addressDao) {
		this.addressDao = addressDao;
	}


	public void setProviderRegistry(Hashtable<Long, CiscoProvider> providerRegistry) {
		this.providerRegistry = providerRegistry;
	}


	public void setTerminalRegistry(Hashtable<Long, CiscoTerminal> terminalRegistry) {
		this.terminalRegistry = terminalRegistry;
	}

	public void setAddressRegistry(Hashtable<Long, CiscoAddress> addressRegistry) {
		this.addressRegistry = addressRegistry;
	}

	public void setConnectionRegistry(Hashtable<String, ConnectionInfo> connectionRegistry) {
		this.connectionRegistry = connectionRegistry;
	}

	public void setParkedCallRegistry(Hashtable<String, ParkedCall> parkedCallRegistry) {
		this.parkedCallRegistry = parkedCallRegistry;
	}


	public void setHuntRegistry(Hashtable<String, ArrayList<HuntsPilot>> huntRegistry) {
		this.huntRegistry = huntRegistry;
	}


	public void setConnectionDao(ConnectionDao connectionDao) {
		this.connectionDao = connectionDao;
	}

	public void setPlatformTransactionManager(
			PlatformTransactionManager platformTransactionManager) {
		this.platformTransactionManager = platformTransactionManager;
	}

	// Replaces the shared processor. processDialRules locks whichever instance the field holds at
	// the moment it runs.
	public void setDialRuleProcessor(RuleProcessor ruleProcessor) {
		this.ruleProcessor = ruleProcessor;
	}

	// Returns the first terminal connection of the call whose terminal name matches the user's
	// device, ignoring case. Example: with device "DeskA" and legs on "deska" and "DeskB", the
	// "deska" leg is chosen. A matched leg in state 100 or 101 gives 409, and so does finding no
	// match; both carry the same "In Remote Use" body, so callers can't tell the two cases apart.
	private CiscoTerminalConnection getCiscoTerminalConnection(
			User currentUser, ConnectionInfo connectionInfo) {
		List<CiscoTerminalConnection> connections = connectionInfo.getTerminalConnections();
		CiscoTerminalConnection ciscoTerminalConnection = null;
		for(CiscoTerminalConnection connection : connections){
			if(connection.getTerminal().getName().equalsIgnoreCase(currentUser.getDevice())){
				ciscoTerminalConnection = connection;
				break;
			}
		}
		if(ciscoTerminalConnection != null){
			CallControlTerminalConnection monitoredCallControlTerminalConnection = ciscoTerminalConnection;
			// 100 (bridged) and 101 (in use) mean the line is being used by another device
			if(monitoredCallControlTerminalConnection.getCallControlState() == 100 || 
					monitoredCallControlTerminalConnection.getCallControlState() == 101){
				Object [] paramArray = {currentUser, ciscoTerminalConnection,monitoredCallControlTerminalConnection.getCallControlState()};
				logger.error(HttpAppender.HTTP_NORMAL,
						"ciscoTerminalConnection is in REMOT USE. user:{} ,ciscoTerminalConnection:{}, CallControlState:{}",paramArray);
				throw new WebApplicationException(Response.status(
						Response.Status.CONFLICT).entity("In Remote Use").build());
			}else{
				logger.debug("Getting the device to establish the operation: {}",ciscoTerminalConnection);
				return ciscoTerminalConnection;
			}
		}
		else{
			logger.error(" ciscoTerminalConnection is NULL: {}",ciscoTerminalConnection);
			throw new WebApplicationException(Response.status(
					Response.Status.CONFLICT).entity("In Remote Use").build());
		}

	}

	@SuppressWarnings("unused")
	private CiscoTerminalConnection getMonitoredCiscoTerminalConnection(
			User currentUser, ConnectionInfo connectionInfo) {
		List<CiscoTerminalConnection> connections = connectionInfo.getTerminalConnections();
		CiscoTerminalConnection ciscoTerminalConnection = connections.get(0);
		for(CiscoTerminalConnection connection : connections){
			if(connection.getTerminal().getName().equals(currentUser.getDevice())){
				ciscoTerminalConnection = connection;
				break;
			}
		}
		logger.debug("Getting the device with monitored line to establish the operation: {}",ciscoTerminalConnection);
		return ciscoTerminalConnection;
	}

	@SuppressWarnings("unused")
	private CiscoTerminalConnection getSharedLineCiscoTerminalConnection(
			User currentUser, ConnectionInfo connectionInfo) {
		List<CiscoTerminalConnection> connections = connectionInfo.getTerminalConnections();
		CiscoTerminalConnection sharedLineCiscoTerminalConnection = connections.get(0);
		for(CiscoTerminalConnection connection : connections){
			if(connection.getTerminal().getName().equals(currentUser.getDevice())){
				continue;
			}else{
				sharedLineCiscoTerminalConnection = connection;
				CallControlTerminalConnection sharedLineCallControlTerminalConnection = sharedLineCiscoTerminalConnection;
				if(sharedLineCallControlTerminalConnection.getCallControlState() == 100 || sharedLineCallControlTerminalConnection.getCallControlState() == 101){
					continue;
				}else{
					break;
				}
			}
		}
		logger.debug("Getting the device with shared line to establish the operation: {}",sharedLineCiscoTerminalConnection);
		return sharedLineCiscoTerminalConnection;
	}
}
