/*
 * REST resource mounted at /address that lists, reads, creates, updates and deletes telephony
 * addresses, and starts call actions from a chosen address. Reads use the Spring-managed
 * transactions from @Transactional. Create, update and delete instead run their DAO work inside
 * the programmatic transactionTemplate built in afterPropertiesSet. Each builds its event while
 * still inside that transaction, then posts it on the shared EventBus after execute returns. For
 * every per-address endpoint, a caller without ROLE_ADMIN may act only on addresses whose
 * terminal's userId equals their own id. The call endpoints hand the checked address to
 * callService, which produces the response.
 */
package com.midator.platform.services.telephony;

import com.midator.platform.acoserver.proxy.note.NoteProxy;
import com.midator.platform.acoserver.proxy.user.UserPreferenceProxy;
import com.midator.platform.mongo.repository.OperatorRepository;
import com.midator.platform.presence.service.status.model.StatusEntry;
import com.midator.platform.presence.service.status.persistence.StatusDao;
import com.midator.platform.services.common.security.cxf.RequireSession;
import com.midator.platform.services.note.model.Notes;
import com.midator.platform.services.security.model.Role;
import com.midator.platform.services.security.model.User;
import com.midator.platform.services.telephony.model.Address;
import com.midator.platform.services.telephony.model.Addresses;
import com.midator.platform.services.telephony.model.Terminal;
import com.midator.platform.services.telephony.model.events.AddressAddedEvent;
import com.midator.platform.services.telephony.model.events.AddressRemovedEvent;
import com.midator.platform.services.telephony.model.events.AddressUpdatedEvent;
import com.midator.platform.services.telephony.persistence.AddressDao;
import com.midator.platform.services.telephony.persistence.TerminalDao;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.google.common.eventbus.EventBus;

import java.net.URI;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;

import javax.annotation.PostConstruct;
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
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.jaxrs.model.wadl.Description;
import org.apache.cxf.jaxrs.model.wadl.Descriptions;
import org.apache.cxf.jaxrs.model.wadl.DocTarget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

@Path("/address")
@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
@Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
@Description(value = "Address service", target = "resource")
@Service("addressService")
@RequireSession
public class AddressServiceImpl implements AddressService {

    private final Logger logger = LoggerFactory.getLogger(AddressServiceImpl.class);

    @Autowired
    private AddressDao addressDao;
    
    @Autowired
    private TerminalDao terminalDao;
    
    @Autowired
    private CallService callService;
    
    @Autowired
    private EventBus eventBus;
    
    @Autowired
    private PlatformTransactionManager platformTransactionManager;
    
    // Live CiscoAddress objects keyed by the same id that addressDao uses. Only callVoiceMailPilot
    // reads this table, and an id missing from it makes that endpoint answer 404.
    @Autowired
    private Hashtable<Long, CiscoAddress> addressRegistry;

    @Autowired
    private UserPreferenceProxy userPreferenceProxy;
    
    @Autowired
    private NoteProxy noteProxy;
    
    @Autowired
    private StatusDao statusDao;
    
    
    
    private OperatorRepository operatorRepository;
    
    // Built once in afterPropertiesSet and shared by the add, update and delete endpoints. It
    // stays null until that method has run.
    private TransactionTemplate transactionTemplate;
    
    // Runs after field injection, so platformTransactionManager is already set.
    // PROPAGATION_REQUIRED joins a transaction already open on the calling thread or starts a new
    // one, and it is explicitly read-write because these callbacks insert, update and delete.
    @PostConstruct
    public void afterPropertiesSet() {
        DefaultTransactionDefinition transactionDefinition = new DefaultTransactionDefinition();
        transactionDefinition.setPropagationBehavior(DefaultTransactionDefinition.PROPAGATION_REQUIRED);
        transactionDefinition.setReadOnly(false);
        
        this.transactionTemplate = new TransactionTemplate(platformTransactionManager, transactionDefinition);
    }
    
    @Override
    @GET
    @Path("/")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Descriptions({
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Lists all addresses", target = DocTarget.METHOD),
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "All addresses", target = DocTarget.RETURN),
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Request", target = DocTarget.REQUEST),
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Response", target = DocTarget.RESPONSE)
    })
    @Transactional(readOnly=true)
    public Addresses getAddresses() {
        logger.info("getAddresses invoked");
        
        User currentUser = getCurrentUser();
        Collection<Address> addresses = null;
        
        // Admins receive every stored address. Any other user gets only the addresses found for
        // their user id.
        if (currentUser.getAuthorities().contains(Role.ROLE_ADMIN))
            addresses = addressDao.findAll();
        else
            addresses = addressDao.findByUserId(currentUser.getId());
        
        // Declared outside the loop and reassigned for each address, so no preferences carry over
        // unless an address's own lookup fails before reassignment.
        HashMap<String, String> userPreferenceMap = null;
        
        for (Address address : addresses) {
        	// check to see if the address has a note
            try {
            	// Notes are looked up by the address name with the type "LINE". A null result, an
            	// empty list or an exception leaves hasNote unchanged.
            	Notes notes = this. noteProxy.getNotes(address.getName(), "LINE");
            	if (notes != null && notes.getNotes().size() > 0) {
            		address.setHasNote(true);
            	}
            } catch (Exception e) {
            	// ignored, the address is returned without note information
            }
            // get the presence of the address
            try {
	            // Presence is keyed by four values: the address name as the number, the terminal's
	            // name, the terminal's real provider id, and the simple class name "Address".
	            StatusEntry statusEntry = statusDao.findByNumberAndDeviceNameAndProviderIdAndType(
	            		address.getName(),
	            		address.getTerminal().getName(), 
	            		address.getTerminal().getRealProviderId(),
	            		Address.class.getSimpleName());
	            
	            // If no status entry is found, statusEntry is null and this line throws into the
	            // catch below. That skips the color and label lookups too, so the address keeps
	            // all three at their prior values.
	            address.setStatus(statusEntry.getStatus());
	            
	            // get any preference (e.g. color, label, etc) associated with the "address" object.
	            userPreferenceMap = userPreferenceProxy.getUserPreferenceByTypeAndIdentifier(address.getName());
	            // Only the "color" and "label" keys are read. A key absent from the map sets the
	            // field to null.
	            address.setColor(userPreferenceMap.get("color"));
	            address.setLabel(userPreferenceMap.get("label"));
            } catch (Exception e) {
            	// ignored, the address is returned without status and preferences
            }
        }

        // Each address has been enriched in place, so the wrapper holds the same objects the DAO
        // returned.
        return new Addresses(addresses);
    }

    @Override
    @GET
    @Path("/{id : \\d+}")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Descriptions({
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Requests an address for a given id", target = DocTarget.METHOD),
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "The requested address", target = DocTarget.RETURN),
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Request", target = DocTarget.REQUEST),
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Response", target = DocTarget.RESPONSE)
    })
    @Transactional(readOnly=true)
    public Address getAddress(@org.apache.cxf.jaxrs.model.wadl.Description(value = "The id of the address") @PathParam("id") Long id) {
        logger.info("getAddress invoked. id = {}", id);
        
        User currentUser = getCurrentUser();
        
        Address address = addressDao.findOne(id);
        
        if (address != null) {
            // Ownership rule repeated by every per-address endpoint: a non-admin whose id differs
            // from the terminal's userId gets 403. The check runs only after a successful lookup,
            // so an unknown id gives 404 rather than 403.
            if (!currentUser.getAuthorities().contains(Role.ROLE_ADMIN) && !address.getTerminal().getUserId().equals(currentUser.getId()))
                throw new WebApplicationException(Status.FORBIDDEN);
            
            return address;
        }
        
        // Reached only when findOne returned null.
        throw new WebApplicationException(Status.NOT_FOUND);
    }
    
    @Override
    @POST
    @Path("/")
    @PreAuthorize("hasRole('ROLE_ADMIN')")
    @Descriptions({
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Adds an address", target = DocTarget.METHOD),
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "The persisted instance of the address", target = DocTarget.RETURN),
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Request", target = DocTarget.REQUEST),
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Response", target = DocTarget.RESPONSE)
    })
    public Response addAddress(@org.apache.cxf.jaxrs.model.wadl.Description(value = "The address") com.midator.platform.services.telephony.model.web.Address address, @Context UriInfo uriInfo) {
        logger.info("addAddress invoked. address = {}", address);
        
        // Runs before any transaction opens, so an empty name or missing terminal id is rejected
        // with 400 without touching the database.
        validateAddress(address);
        
        // The insert and the terminal lookup run in one transaction. A runtime exception thrown in
        // the callback rolls it back and propagates, so no event is posted for a failed create.
        AddressAddedEvent addressAddedEvent = transactionTemplate.execute(new TransactionCallback<AddressAddedEvent>() {
            
            public AddressAddedEvent doInTransaction(TransactionStatus status) {
                Terminal terminal = terminalDao.findOne(address.getTerminalId());
                
                if (terminal != null) {
                    Address newAddress = new Address();
                    // Copies matching bean properties from the web model. It skips id so the
                    // stored record gets its id from the DAO, and skips terminalId because the
                    // entity instead holds the Terminal object set on the next line.
                    BeanUtils.copyProperties(address, newAddress, new String[] {"id", "terminalId"});
                    newAddress.setTerminal(terminal);
                    
                    addressDao.create(newAddress);
                    
                    AddressAddedEvent addressAddedEvent = new AddressAddedEvent(newAddress);
                    // The event carries the terminal owner's id, not the caller's. Only admins can
                    // reach this endpoint.
                    addressAddedEvent.setUserId(terminal.getUserId());
                    
                    return addressAddedEvent;
                } else {
                    // Being a runtime exception inside the callback, this rolls the transaction
                    // back and reaches the client as 404 with the body "Unknown terminal".
                    throw new WebApplicationException(Response.status(Status.NOT_FOUND).entity("Unknown terminal").build());
                }
            }
        });
        
        eventBus.post(addressAddedEvent);
        
        // The location names the stored address; the body echoes the request object.
        URI uri = uriInfo.getBaseUriBuilder().path("/address").path(String.valueOf(addressAddedEvent.getAddress().getId())).build();
        // Answers 201. For example, a stored id of 42 yields a Location of the base URI followed
        // by /address/42.
        return Response.created(uri).entity(address).build();
    }

    @Override
    @PUT
    @Path("/{id : \\d+}")
    @PreAuthorize("hasRole('ROLE_ADMIN')")
    @Descriptions({
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Updates an existing address", target = DocTarget.METHOD),
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "The updated instance of the address", target = DocTarget.RETURN),
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Request", target = DocTarget.REQUEST),
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Response", target = DocTarget.RESPONSE)
    })
    public Address updateAddress(@org.apache.cxf.jaxrs.model.wadl.Description(value = "The id of the address") @PathParam("id") Long id, @org.apache.cxf.jaxrs.model.wadl.Description(value = "The address") com.midator.platform.services.telephony.model.web.Address address) {
        logger.info("updateAddress invoked. id = {}, address = {}", id, address);
        
        // The same 400 checks as addAddress apply, so a full body with name and terminalId is
        // required even for partial changes.
        validateAddress(address);
        
        AddressUpdatedEvent addressUpdatedEvent = transactionTemplate.execute(new TransactionCallback<AddressUpdatedEvent>() {
            
            public AddressUpdatedEvent doInTransaction(TransactionStatus status) {
                // The load, the overwrite and the update all happen in one transaction, so a
                // failure anywhere rolls back the whole change.
                Address existingAddress = addressDao.findOne(id);
                
                if (existingAddress != null) {
                    // Shallow snapshot of the stored state, taken before the next copy overwrites
                    // existingAddress. This lets the event carry both old and new values; nested
                    // objects such as the terminal are shared, not duplicated.
                    Address oldAddress = new Address();
                    BeanUtils.copyProperties(existingAddress, oldAddress);
                    
                    // Skipping id means the path id, not any id in the body, decides which record
                    // changes. terminalId is skipped as well, so the entity's terminal is not
                    // taken from the body.
                    BeanUtils.copyProperties(address, existingAddress, new String[] {"id", "terminalId"});
                    addressDao.update(existingAddress);
                    
                    AddressUpdatedEvent addressUpdatedEvent = new AddressUpdatedEvent(existingAddress, oldAddress);
                    // As on create, the event's user is the owner of the address's terminal.
                    addressUpdatedEvent.setUserId(existingAddress.getTerminal().getUserId());
                    
                    return addressUpdatedEvent;
                }
                // Thrown inside the callback, this rolls back the transaction and answers 404.
                throw new WebApplicationException(Status.NOT_FOUND);
            }
        });
        
        // Posted only after execute returns normally, so listeners see only updates that did not
        // throw.
        eventBus.post(addressUpdatedEvent);
        
        // Returns the entity as modified in the transaction, not a fresh read.
        return addressUpdatedEvent.getAddress();
    }
    
    @Override
    @DELETE
    @Path("/{id : \\d+}")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Descriptions({
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Deletes an existing address", target = DocTarget.METHOD),
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Request", target = DocTarget.REQUEST),
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Response", target = DocTarget.RESPONSE)
    })
    public void deleteAddress(@org.apache.cxf.jaxrs.model.wadl.Description(value = "The id of the address") @PathParam("id") Long id) {
        logger.info("deleteAddress invoked. id = {}", id);
        
        // Captured before the transaction and declared final so the anonymous callback can read
        // it. It is also used for the event after the callback returns.
        final User currentUser = getCurrentUser();
        
        Address deletedAddress = transactionTemplate.execute(new TransactionCallback<Address>() {

            @Override
            public Address doInTransaction(TransactionStatus status) {
                Address address = addressDao.findOne(id);
                
                if (address != null) {
                    // The ownership check runs inside the transaction, just before the delete, so
                    // a 403 also rolls back and leaves the address in place.
                    if (!currentUser.getAuthorities().contains(Role.ROLE_ADMIN) && !address.getTerminal().getUserId().equals(currentUser.getId())) {
                        throw new WebApplicationException(Status.FORBIDDEN);
                    }
                    addressDao.delete(address);
                    
                    // The removed entity leaves the transaction only to build the removal event
                    // below.
                    return address;
                } else {
                    throw new WebApplicationException(Status.NOT_FOUND);
                }
            }
        });
        
        AddressRemovedEvent addressRemovedEvent = new AddressRemovedEvent(deletedAddress);
        // Here the event's user is the caller, whereas the add and update events use the terminal
        // owner. The two differ when an admin deletes another user's address.
        addressRemovedEvent.setUserId(currentUser.getId());
        eventBus.post(addressRemovedEvent);
    }

    @Override
    @PUT
    @Path("/{id : \\d+}/call/{dialedDigits}")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Descriptions({
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Places a call with the address", target = DocTarget.METHOD),
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "A partial representation of a connection", target = DocTarget.RETURN),
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Request", target = DocTarget.REQUEST),
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Response", target = DocTarget.RESPONSE)
    })
    @Transactional(readOnly=true)
    public Response placeCall(@org.apache.cxf.jaxrs.model.wadl.Description(value = "The id of the address") @PathParam("id") Long id,
                          @org.apache.cxf.jaxrs.model.wadl.Description(value = "The number to dial") @PathParam("dialedDigits") String dialedDigits, @Context UriInfo uriInfo) {
        logger.info("placeCall invoked. id = {}, dialedDigits = {}", id, dialedDigits);
        
        User currentUser = getCurrentUser();
        Address address = addressDao.findOne(id);
        
        if (address != null) {
            if (!currentUser.getAuthorities().contains(Role.ROLE_ADMIN) && !address.getTerminal().getUserId().equals(currentUser.getId()))
                throw new WebApplicationException(Status.FORBIDDEN);
            
            // The dialed digits pass through unchanged. The partial connection response comes
            // straight from callService.
            return callService.placeCall(address, dialedDigits, uriInfo);
        }
        
        throw new WebApplicationException(Status.NOT_FOUND);
    }
    
    @Override
    @PUT
    @Path("/emergency/{id : \\d+}/call/{dialedDigits}")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Descriptions({
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Places a call with the address", target = DocTarget.METHOD),
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "A partial representation of a connection", target = DocTarget.RETURN),
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Request", target = DocTarget.REQUEST),
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Response", target = DocTarget.RESPONSE)
    })
    @Transactional(readOnly=true)
    public Response placeEmergencyCall(@org.apache.cxf.jaxrs.model.wadl.Description(value = "The id of the address") @PathParam("id") Long id,
                          @org.apache.cxf.jaxrs.model.wadl.Description(value = "The number to dial") @PathParam("dialedDigits") String dialedDigits, @Context UriInfo uriInfo) {
        logger.info("placeEmergencyCall invoked. id = {}, dialedDigits = {}", id, dialedDigits);
        
        User currentUser = getCurrentUser();
        Address address = addressDao.findOne(id);
        
        if (address != null) {
            if (!currentUser.getAuthorities().contains(Role.ROLE_ADMIN) && !address.getTerminal().getUserId().equals(currentUser.getId()))
                throw new WebApplicationException(Status.FORBIDDEN);
            
            // Goes through the same callService.placeCall as placeCall. Only the path under
            // /emergency and the log message differ.
            Response response = callService.placeCall(address, dialedDigits, uriInfo);
            return response;
        }
        
        throw new WebApplicationException(Status.NOT_FOUND);
    }
    
    @Override
    @PUT
    @Path("/{id : \\d+}/voicemail")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Descriptions({
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Places a call to the address' voice mail pilot", target = DocTarget.METHOD),
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "A partial representation of a connection", target = DocTarget.RETURN),
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Request", target = DocTarget.REQUEST),
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Response", target = DocTarget.RESPONSE)
    })
    @Transactional(readOnly=true)
    public Response callVoiceMailPilot(@org.apache.cxf.jaxrs.model.wadl.Description(value = "The id of the address") @PathParam("id") Long id, @Context UriInfo uriInfo) {
        logger.info("callVoiceMailPilot invoked. id = {}", id);
        
        User currentUser = getCurrentUser();
        Address address = addressDao.findOne(id);
        // Looked up before any check. Both this entry and the stored address must exist for the
        // call to proceed.
        CiscoAddress ciscoAddress = addressRegistry.get(id);
        
        // Missing either the stored address or the live registry entry gives 404, and that is
        // decided before ownership is checked.
        if (address != null && ciscoAddress != null) {
            if (!currentUser.getAuthorities().contains(Role.ROLE_ADMIN) && !address.getTerminal().getUserId().equals(currentUser.getId()))
                throw new WebApplicationException(Status.FORBIDDEN);
            
            try {
                // The pilot number is read from the live CiscoAddress at call time. Any exception
                // here, including one thrown by callService, is rewrapped with status 500.
                return callService.placeCall(address, ciscoAddress.getVoiceMailPilot(), uriInfo);
            } catch (Exception e) {
                throw new WebApplicationException(e, Status.INTERNAL_SERVER_ERROR);
            }
        }
        
        throw new WebApplicationException(Status.NOT_FOUND);
    }

    @Override
    @PUT
    @Path("/{id : \\d+}/unpark")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Descriptions({
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Unparks a call with the given address/terminal", target = DocTarget.METHOD),
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "A partial representation of a connection", target = DocTarget.RETURN),
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Request", target = DocTarget.REQUEST),
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Response", target = DocTarget.RESPONSE)
    })
    @Transactional(readOnly=true)
    public void unparkCall(@org.apache.cxf.jaxrs.model.wadl.Description(value = "The id of the address") @PathParam("id") Long id, @org.apache.cxf.jaxrs.model.wadl.Description(value = "The park number") String parkDn, @Context UriInfo uriInfo) {
        logger.info("unparkCall invoked. id = {}, parkDn = {}", id, parkDn);
        
        User currentUser = getCurrentUser();
        Address address = addressDao.findOne(id);
        
        if (address != null) {
            if (!currentUser.getAuthorities().contains(Role.ROLE_ADMIN) && !address.getTerminal().getUserId().equals(currentUser.getId()))
                throw new WebApplicationException(Status.FORBIDDEN);
            
            // parkDn is the only unannotated parameter, so JAX-RS fills it from the request body
            // rather than the path.
            callService.unparkCall(address, parkDn, uriInfo);
            // Returning here is what keeps a found address from falling through to the 404 below.
            return;
        }
        
        throw new WebApplicationException(Status.NOT_FOUND);
    }
    
    /* ------------Injected dependencies setters. ------------ */

    public void setAddressDao(AddressDao addressDao) {
        // Plain setters exist for six of the nine autowired fields. The preference proxy, note
        // proxy and status DAO can only be set through field injection.
        this.addressDao = addressDao;
    }

    public void setTerminalDao(TerminalDao terminalDao) {
        this.terminalDao = terminalDao;
    }
    
    public void setCallService(CallService callService) {
        this.callService = callService;
    }
    
    public void setEventBus(EventBus eventBus) {
        this.eventBus = eventBus;
    }
    
    public void setPlatformTransactionManager(PlatformTransactionManager platformTransactionManager) {
        // Replacing the manager after startup does not rebuild transactionTemplate, which keeps
        // the manager it was built with in afterPropertiesSet.
        this.platformTransactionManager = platformTransactionManager;
    }

    public void setAddressRegistry(Hashtable<Long, CiscoAddress> addressRegistry) {
        this.addressRegistry = addressRegistry;
    }
    
    private void validateAddress(com.midator.platform.services.telephony.model.web.Address address) {
        
        // StringUtils.isEmpty rejects both null and "", but a name made only of spaces passes.
        if (StringUtils.isEmpty(address.getName())) {
            throw new WebApplicationException(Response.status(Status.BAD_REQUEST).entity("empty name").build());
        }
        
        // Only presence is checked here. Whether the terminal exists is decided later, and only
        // addAddress looks it up and answers 404 for an unknown one.
        if (address.getTerminalId() == null) {
            throw new WebApplicationException(Response.status(Status.BAD_REQUEST).entity("missing terminal id").build());
        }
    }
    
    private User getCurrentUser() {
        // Requires an authenticated context whose principal is this platform's User. Otherwise the
        // cast throws ClassCastException, or the call fails with NullPointerException when no
        // authentication is set.
        return (User) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
    }

}
