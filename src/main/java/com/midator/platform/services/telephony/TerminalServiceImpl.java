/*
 * A REST resource for telephony terminals: it lists, reads, creates, updates and deletes terminal
 * records, and toggles Do Not Disturb on the live CiscoTerminal kept in an injected registry keyed
 * by terminal id. Reads and the DND toggle check ownership, letting admins see any terminal and
 * other users only those whose user id matches their own. Create, update and delete run their
 * database work in the programmatic transaction template built at startup and return an event
 * object from the callback. The event is posted to the EventBus only after the callback returns,
 * so a lookup failure inside it throws before any event is posted.
 */
package com.midator.platform.services.telephony;

import com.midator.platform.services.common.security.cxf.RequireSession;
import com.midator.platform.services.security.model.Role;
import com.midator.platform.services.security.model.User;
import com.midator.platform.services.security.persistence.UserDao;
import com.midator.platform.services.telephony.model.Provider;
import com.midator.platform.services.telephony.model.Terminal;
import com.midator.platform.services.telephony.model.Terminals;
import com.midator.platform.services.telephony.model.events.TerminalAddedEvent;
import com.midator.platform.services.telephony.model.events.TerminalRemovedEvent;
import com.midator.platform.services.telephony.model.events.TerminalUpdatedEvent;
import com.midator.platform.services.telephony.persistence.ProviderDao;
import com.midator.platform.services.telephony.persistence.TerminalDao;
import com.cisco.jtapi.extensions.CiscoTerminal;
import com.google.common.eventbus.EventBus;

import java.net.URI;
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
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

@Path("/terminal")
@Produces(value = {MediaType.APPLICATION_JSON,MediaType.APPLICATION_XML})
@Consumes(value = {MediaType.APPLICATION_JSON,MediaType.APPLICATION_XML})
@org.apache.cxf.jaxrs.model.wadl.Description(value = "Terminal service", target = DocTarget.RESOURCE)
@Service("terminalService")
@RequireSession
public class TerminalServiceImpl implements TerminalService {
    // Logging calls use SLF4J placeholders, so each argument's toString runs only when that level
    // is enabled.
    private final Logger logger = LoggerFactory.getLogger(TerminalServiceImpl.class);

    @Autowired
    private TerminalDao terminalDao;

    @Autowired
    private ProviderDao providerDao;

    @Autowired
    private UserDao userDao;

    @Autowired
    private AddressService addressService;

    // Live CiscoTerminal objects keyed by the same Long id as the Terminal rows; only setDndStatus
    // reads it, and an id missing here is reported as not found even when the database row exists.
    @Autowired
    private Hashtable<Long,CiscoTerminal> terminalRegistry;

    @Autowired
    private EventBus eventBus;

    // Read once in afterPropertiesSet; setting a new manager through the setter later does not
    // rebuild transactionTemplate.
    @Autowired
    private PlatformTransactionManager platformTransactionManager;

    // Null until afterPropertiesSet runs, so the create, update and delete methods depend on the
    // container having called it first.
    private TransactionTemplate transactionTemplate;


    /**
     * Region that manages transaction template to execute in code
     */
    @PostConstruct
    public void afterPropertiesSet(){
        // PROPAGATION_REQUIRED makes each execute call join a transaction already open on the
        // calling thread, or open and commit its own when there is none.
        DefaultTransactionDefinition transactionDefinition = new DefaultTransactionDefinition();
        transactionDefinition.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        transactionDefinition.setReadOnly(false);
        // The template holds no per-call state and is shared by all write methods.
        this.transactionTemplate = new TransactionTemplate(this.platformTransactionManager,transactionDefinition);
    }


    // An admin gets every terminal and anyone else only the terminals whose user id equals their
    // own, so a user with no terminals receives an empty Terminals wrapper.
    @Override
    @GET
    @Path("/")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Descriptions(value = {
            @org.apache.cxf.jaxrs.model.wadl.Description(value = "Lists all terminals", target = DocTarget.METHOD),
            @org.apache.cxf.jaxrs.model.wadl.Description(value = "All terminals", target = DocTarget.RETURN),
            @org.apache.cxf.jaxrs.model.wadl.Description(value = "Request", target = DocTarget.REQUEST),
            @org.apache.cxf.jaxrs.model.wadl.Description(value = "Response", target = DocTarget.RESPONSE)
    })
    @Transactional(readOnly = false)
    public Terminals getTerminals() {
        this.logger.info("getTerminals invoked");

        final User currentUser = getCurrentUser();

        Terminals terminals = null;

        // The role check looks for ROLE_ADMIN in the principal's authorities collection, the same
        // test the other ownership checks use.
        if( currentUser.getAuthorities().contains(Role.ROLE_ADMIN) ){
            terminals = new Terminals(terminalDao.findAll());
        }
        else{
            terminals = new Terminals(terminalDao.findByUserId(currentUser.getId()));
        }
        return terminals;
    }

    // The path regex accepts digits only, so a non-numeric id does not match this route at all.
    @Override
    @GET
    @Path("/{id : \\d+}")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Descriptions(value = {
            @org.apache.cxf.jaxrs.model.wadl.Description(value = "Requests a terminal for a given id", target = DocTarget.METHOD),
            @org.apache.cxf.jaxrs.model.wadl.Description(value = "The requested terminal", target = DocTarget.RETURN),
            @org.apache.cxf.jaxrs.model.wadl.Description(value = "Request", target = DocTarget.REQUEST),
            @org.apache.cxf.jaxrs.model.wadl.Description(value = "Response", target = DocTarget.RESPONSE)
    })
    @Transactional(readOnly = true)
    public Terminal getTerminal(
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "The id of the terminal")
        @PathParam(value = "id") final Long id
    ){
        this.logger.info("getTerminal invoked. id = {}",id);

        final User currentUser = getCurrentUser();

        final Terminal terminal = terminalDao.findOne(id);
        // The existence check comes before the ownership check, so an unknown id gives 404
        // whichever user asks.
        if( terminal == null ){ throw new WebApplicationException(Status.NOT_FOUND); }

        // Non-admins may read only their own terminal; for example, user 7 asking for a terminal
        // owned by user 9 gets 403.
        if( !currentUser.getAuthorities().contains(Role.ROLE_ADMIN) && !terminal.getUserId().equals(currentUser.getId()) ){
            throw new WebApplicationException(Status.FORBIDDEN);
        }

        return terminal;
    }




    // Only admins may create terminals; the request body is a web model carrying providerId and
    // userId, which are resolved to a real provider and user before the entity is built.
    @Override
    @POST
    @Path("/")
    @PreAuthorize("hasRole('ROLE_ADMIN')")
    @Descriptions(value = {
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Adds a terminal", target = DocTarget.METHOD),
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "The persisted instance of the terminal", target = DocTarget.RETURN),
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Request", target = DocTarget.REQUEST),
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Response", target = DocTarget.RESPONSE)
    })
    public Response addTerminal(
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "The address")
        final com.midator.platform.services.telephony.model.web.Terminal terminal
        ,final @Context UriInfo uriInfo
    ){
        this.logger.info("addTerminal invoked. terminal = {}",terminal);

        // Passing TRUE also requires a provider id, so the body is rejected with 400 before any
        // transaction or lookup when name, user id or provider id is missing.
        TerminalServiceImpl.this.validateTerminal(terminal, Boolean.TRUE);


        TerminalAddedEvent terminalAddedEvent = this.transactionTemplate.execute(new TransactionCallback<TerminalAddedEvent>() {
            @Override
            public TerminalAddedEvent doInTransaction(TransactionStatus status) {
                // The provider and user lookups run inside the transaction, and either miss throws
                // 404 with a plain-text reason, which aborts the callback so nothing is created or
                // posted.
                final Provider provider = providerDao.findOne(terminal.getProviderId());
                if( provider==null ){
                    throw new WebApplicationException(
                            Response.status(Response.Status.NOT_FOUND)
                                    .entity("Unknown provider")
                                    .build()
                    );
                }
                final User user = userDao.findOne(terminal.getUserId());
                if( user==null ){
                    throw new WebApplicationException(
                            Response
                                    .status(Status.NOT_FOUND)
                                    .entity("Unknown user")
                                    .build()
                    );
                }

                final Terminal newTerminal = new Terminal();
                // Copies every matching property except the three listed; the id is left to
                // terminalDao.create, and the provider and user are set from the loaded entities
                // below rather than from raw request ids.
                BeanUtils.copyProperties(terminal,newTerminal,new String[]{"id","providerId","userId"});

                newTerminal.setProvider(provider);
                newTerminal.setUserId(user.getId());
                terminalDao.create(newTerminal);

                // The event's user id is the one from the request body, which here equals the
                // loaded user's id.
                TerminalAddedEvent terminalAddedEvent = new TerminalAddedEvent(newTerminal);
                terminalAddedEvent.setUserId(terminal.getUserId());
                return terminalAddedEvent;
            }
        });

        eventBus.post(terminalAddedEvent);


        // Reads the id from the created entity, which relies on terminalDao.create having assigned
        // it; for id 42 the Location header is the base URI followed by /terminal/42.
        final URI uri = uriInfo.getBaseUriBuilder().path("/terminal").path(String.valueOf(terminalAddedEvent.getTerminal().getId())).build();
        // The body echoes the request object rather than newTerminal, so it carries whatever id
        // the client sent, not the generated one.
        return Response.created(uri).entity(terminal).build();
    }

    // Only admins may update; the provider cannot be changed here, because providerId is excluded
    // from the copy and never looked up.
    @Override
    @PUT
    @Path("/{id : \\d+}")
    @PreAuthorize("hasRole('ROLE_ADMIN')")
    @Descriptions(value = {
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Updates an existing terminal", target = DocTarget.METHOD),
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "The updated instance of the terminal", target = DocTarget.RETURN),
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Request", target = DocTarget.REQUEST),
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Response", target = DocTarget.RESPONSE)
    })
    public Terminal updateTerminal(
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "The id of the terminal")
        @PathParam(value = "id") final Long id
        ,@org.apache.cxf.jaxrs.model.wadl.Description(value = "The terminal")
        final com.midator.platform.services.telephony.model.web.Terminal terminal
    ){
        this.logger.info("updateTerminal invoked. id = {}, terminal = {}",id,terminal);
        // FALSE skips the provider id check, but a non-empty name and a user id are still
        // required.
        TerminalServiceImpl.this.validateTerminal(terminal, Boolean.FALSE);


        TerminalUpdatedEvent terminalUpdatedEvent =  this.transactionTemplate.execute(new TransactionCallback<TerminalUpdatedEvent>() {
            @Override
            public TerminalUpdatedEvent doInTransaction(TransactionStatus status) {
                final Terminal existingTerminal = terminalDao.findOne(id);
                if( existingTerminal == null ){ throw new WebApplicationException(Status.NOT_FOUND); }

                User user = null;
                // The new user is loaded only when the request changes the owner; validateTerminal
                // has already made the request's user id non-null, so this equals call is safe.
                if( !terminal.getUserId().equals(existingTerminal.getUserId()) ){
                    user  = userDao.findOne(terminal.getUserId());
                    if( user == null ){
                        throw new WebApplicationException(Response
                                .status(Status.NOT_FOUND)
                                .entity("Unknown user")
                                .build()
                        );
                    }
                }

                // Snapshot of the row before it is overwritten, passed to the event as the
                // previous state; BeanUtils copies references, so nested objects such as the
                // provider are shared with existingTerminal.
                final Terminal oldTerminal = new Terminal();
                BeanUtils.copyProperties(existingTerminal,oldTerminal);

                // Overwrites every copyable field from the request except id, providerId and
                // userId, so fields the client leaves null become null on the stored terminal.
                BeanUtils.copyProperties(terminal,existingTerminal,new String[]{"id","providerId","userId"});

                // user is non-null only when the owner changed and the new user exists, so an
                // unchanged owner keeps its stored id.
                if( user!=null ){
                    existingTerminal.setUserId(user.getId());
                }

                terminalDao.update(existingTerminal);

                TerminalUpdatedEvent terminalUpdatedEvent = new TerminalUpdatedEvent(existingTerminal,oldTerminal);
                // Taken after the possible reassignment, so the event carries the new owner's id.
                terminalUpdatedEvent.setUserId(existingTerminal.getUserId());

                return terminalUpdatedEvent;
            }
        });

        eventBus.post(terminalUpdatedEvent);

        // Returns the entity as updated inside the transaction, after the event has been posted.
        return terminalUpdatedEvent.getTerminal();

    }

    // Any user may call this, but the callback lets non-admins delete only their own terminal.
    @Override
    @DELETE
    @Path("/{id : \\d+}")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Descriptions(value = {
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Deletes an existing terminal", target = DocTarget.METHOD),
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Request", target = DocTarget.REQUEST),
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Response", target = DocTarget.RESPONSE)
    })

    public void deleteTerminal(
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "The id of the terminal")
        @PathParam(value = "id") final Long id
    ){
        this.logger.info("deleteTerminal invoked. id = {}",id);
        // Read before the transaction so the anonymous callback can use it for the ownership
        // check.
        final User currentUser = getCurrentUser();

        Terminal deletedTerminal = this.transactionTemplate.execute(new TransactionCallback<Terminal>() {
            @Override
            public Terminal doInTransaction(TransactionStatus status) {
                final Terminal terminal = terminalDao.findOne(id);
                if( terminal != null ){
                    // A missing id gives 404 and a terminal owned by someone else gives 403;
                    // either exception aborts the callback before delete runs and before any event
                    // is built.
                    if( !currentUser.getAuthorities().contains(Role.ROLE_ADMIN) && !terminal.getUserId().equals(currentUser.getId()) ){
                        throw new WebApplicationException(Status.FORBIDDEN);
                    }
                    terminalDao.delete(terminal);
                    return terminal;
                }
                else{
                    throw new WebApplicationException(Status.NOT_FOUND);
                }
            }
        });

        TerminalRemovedEvent terminalRemovedEvent = new TerminalRemovedEvent(deletedTerminal);
        // Unlike add and update, the event's user id is the caller's id, not the id of the
        // terminal's owner.
        terminalRemovedEvent.setUserId(currentUser.getId());
        eventBus.post(terminalRemovedEvent);

    }

    // Flips the current DND flag rather than setting a value given by the client, so two calls
    // bring it back to where it started.
    @Override
    @PUT
    @Path("/{id : \\d+}/dnd")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Descriptions(value = {
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Sets the terminal Do Not Disturb status", target = DocTarget.METHOD),
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Request", target = DocTarget.REQUEST),
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "Response", target = DocTarget.RESPONSE)
    })
    @Transactional(readOnly = true)
    public void setDndStatus(
        @org.apache.cxf.jaxrs.model.wadl.Description(value = "The id of the terminal")
        @PathParam(value = "id") final Long id
    ){
        this.logger.info("setDndStatus invoked. id = {}",id);

        final User currentUser = getCurrentUser();

        // The database read serves only the 404 and ownership checks; the toggle itself acts on
        // the registry entry.
        final Terminal terminal = terminalDao.findOne(id);
        if( terminal == null ){ throw new WebApplicationException(Status.NOT_FOUND); }

        if( !currentUser.getAuthorities().contains(Role.ROLE_ADMIN) && !terminal.getUserId().equals(currentUser.getId()) ){
            throw new WebApplicationException(Status.FORBIDDEN);
        }

        final CiscoTerminal ciscoTerminal = terminalRegistry.get(id);
        if( ciscoTerminal!=null ){
            // state 1 means the terminal is in service
            if( 1==ciscoTerminal.getState() ){
                try {
                    // Reads and then writes in two separate calls, so a change made by someone
                    // else between them is overwritten by the flipped value.
                    final Boolean dndStatus = ciscoTerminal.getDNDStatus();
                    ciscoTerminal.setDNDStatus(!dndStatus);
                }
                catch(Exception e){
                    // Any failure while reading or setting DND is logged and reported to the
                    // client as 500.
                    this.logger.error(" Exception caught setting DND status. terminal = {}, error = {}, cause = {}",terminal,e.getMessage(),e.getCause());
                    throw new WebApplicationException(e,Status.INTERNAL_SERVER_ERROR);
                }
            }
            else{
                // A terminal that is out of service is only logged, and the call still returns
                // normally without changing DND.
                this.logger.warn("Terminal is not in service. id = {}, ciscoTerminal = {}",id,ciscoTerminal);
            }
        }
        else{
            // The row exists and the caller may use it, but with no live CiscoTerminal registered
            // for this id there is nothing to toggle.
            throw new WebApplicationException(Status.NOT_FOUND);
        }
    }




    // The principal must be a User instance for this cast to work, and every public method except
    // updateTerminal and addTerminal relies on it for ownership checks.
    private User getCurrentUser(){
        return (User)SecurityContextHolder.getContext().getAuthentication().getPrincipal();
    }

    public void setTerminalDao(TerminalDao terminalDao) {
        this.terminalDao = terminalDao;
    }

    public void setAddressService(AddressService addressService) {
        this.addressService = addressService;
    }

    public void setTerminalRegistry(Hashtable<Long, CiscoTerminal> terminalRegistry) {
        this.terminalRegistry = terminalRegistry;
    }

    public void setEventBus(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    public void setProviderDao(ProviderDao providerDao) {
        this.providerDao = providerDao;
    }

    public void setUserDao(UserDao userDao) {
        this.userDao = userDao;
    }

    public void setPlatformTransactionManager(PlatformTransactionManager platformTransactionManager) {
        this.platformTransactionManager = platformTransactionManager;
    }


    /*************************************** Validations **************************************************/
    private void validateTerminal(com.midator.platform.services.telephony.model.web.Terminal terminal, Boolean create){
        // Checks run in order and the first failure wins, so a body with an empty name and no user
        // id reports only the name; isEmpty treats null and the empty string alike, but a name of
        // spaces passes.
        if( StringUtils.isEmpty(terminal.getName())  ){
            throw new WebApplicationException(
                    Response
                            .status(Response.Status.BAD_REQUEST)
                            .entity("emtpty name")
                            .build()
            );
        }
        if( terminal.getUserId()==null ){
            throw new WebApplicationException(
                    Response
                            .status(Response.Status.BAD_REQUEST)
                            .entity("missing user id")
                            .build()
            );
        }
        // create is unboxed here, so callers must pass a non-null Boolean; both callers pass a
        // constant.
        if( create && terminal.getProviderId()==null ){
            throw new WebApplicationException(
                    Response
                            .status(Response.Status.BAD_REQUEST)
                            .entity("missing provider id")
                            .build()
            );
        }
    }

}
