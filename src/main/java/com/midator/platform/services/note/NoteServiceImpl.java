/*
 * Exposes note create, read, update and delete over JAX-RS under /note for directory, line and
 * call notes, storing them through NoteProxy and announcing each successful change on a Guava
 * EventBus. Every write follows the same order: validate or look up the note, check the caller's
 * rights against the Spring Security principal, stamp timestamps and operator, call the proxy,
 * turn a null or false result into a 500, and only then post a typed event carrying the user id
 * and a public flag. Line and call notes are keyed by the name of an Address loaded through
 * AddressDao, so a note added for an address id is found again through that same id. The two
 * status methods compare one batch of stored notes against a collection of entries and post one
 * NoteStateEvent per entry.
 */
package com.midator.platform.services.note;

import com.midator.platform.acoserver.proxy.note.NoteProxy;
import com.midator.platform.services.axl_query.model.DirectoryEntry;
import com.midator.platform.services.common.security.cxf.RequireSession;
import com.midator.platform.services.note.model.Note;
import com.midator.platform.services.note.model.NoteType;
import com.midator.platform.services.note.model.Notes;
import com.midator.platform.services.note.model.events.AddressNoteAddedEvent;
import com.midator.platform.services.note.model.events.AddressNoteRemovedEvent;
import com.midator.platform.services.note.model.events.AddressNoteUpdatedEvent;
import com.midator.platform.services.note.model.events.CallNoteAddedEvent;
import com.midator.platform.services.note.model.events.CallNoteRemovedEvent;
import com.midator.platform.services.note.model.events.CallNoteUpdatedEvent;
import com.midator.platform.services.note.model.events.DirectoryNoteAddedEvent;
import com.midator.platform.services.note.model.events.DirectoryNoteRemovedEvent;
import com.midator.platform.services.note.model.events.DirectoryNoteUpdatedEvent;
import com.midator.platform.services.note.model.events.NoteStateEvent;
import com.midator.platform.services.security.model.User;
import com.midator.platform.services.speeddial.model.SpeedDialEntry;
import com.midator.platform.services.telephony.model.Address;
import com.midator.platform.services.telephony.persistence.AddressDao;
import com.google.common.eventbus.EventBus;

import java.net.URI;
import java.util.Collection;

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
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.jaxrs.model.wadl.Description;
import org.apache.cxf.jaxrs.model.wadl.Descriptions;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * All resource paths below are relative to /note, and bodies are read and written as JSON or XML.
 */
@Path("/note")
@Produces({"application/json", "application/xml"})
@Consumes({"application/json", "application/xml"})
@Description(value = "Note service", target = "resource")
@Service("noteService")
@RequireSession
public class NoteServiceImpl implements NoteService{
    private final Logger logger = LoggerFactory.getLogger(NoteServiceImpl.class);

    // Turns an address id into an Address whose name serves as the telephone number under which
    // line and call notes are stored and searched.
    @Autowired
    private AddressDao addressDao;

    // Receives every added, updated, removed and state event; the methods post only after the
    // proxy reports success, so a failed store never produces an event.
    @Autowired
    private EventBus eventBus;

    // Note store used by every operation; lookups take an id or number plus a note type string,
    // and this class treats a null save result or a false update or delete result as failure.
    @Autowired
    private NoteProxy noteProxy;

    // Runs once after injection and only logs, so no state depends on it.
    @PostConstruct
    public void afterPropertiesSet() throws Exception {
        this.logger.info("Initializing note service");

        this.logger.info("Done initializing note service");
    }

    /////////////////////////////////////////////////////
    //  Directory note's operations
    /////////////////////////////////////////////////////

    @POST
    @PreAuthorize("hasRole('ROLE_USER')")
    @Descriptions({@Description(value = "Add a directory note", target = "method"),
            @Description(value = "The directory note", target = "return"),
            @Description(value = "Request", target = "request"),
            @Description(value = "Response", target = "response")})
    public Response addDirectoryNote(Note note, @Context UriInfo uriInfo) {
        // Answers POST /note itself because the method adds no path of its own; unlike the line
        // and call variants it does not set the note type, so the body must carry one or
        // validateNote rejects it with 400.
        this.logger.info("addDirectoryNote invoked. directoryNote = {}", note);

        validateNote(note);
        User currentUser = getCurrentUser();

        // One UTC instant is used for both created and lastModified, so a new note starts with
        // equal values.
        DateTime dateTime = DateTime.now(DateTimeZone.UTC);
        note.setCreated(dateTime);
        note.setLastModified(dateTime);
        // The caller's external id becomes the operator id, which the update and delete methods
        // later compare against to guard private notes.
        note.setOperatorId(currentUser.getExternalId());
        // The proxy's returned note replaces the request object, so the response body, the event
        // and the Location all use the stored id.
        note = noteProxy.saveNote(note);

        // Failure is checked before the event is built, so listeners never hear of a note that was
        // not stored.
        if(note == null) {
            throw new WebApplicationException(
                    Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                            .entity("processing note")
                            .build());
        }

        DirectoryNoteAddedEvent noteAddedEvent = new DirectoryNoteAddedEvent(note);
        noteAddedEvent.setUserId(currentUser.getId());
        // The public flag is the inverse of the note's private flag, telling listeners whether the
        // change concerns a note other users may see.
        noteAddedEvent.setPublic(!note.getPrivate());

        eventBus.post(noteAddedEvent);

        // Location is the base URI followed by note/directorynote/{id}; for stored id 42 the path
        // ends in note/directorynote/42.
        URI uri = uriInfo.getBaseUriBuilder().path("note").path("directorynote").path(
                String.valueOf(note.getId())).build();

        return Response.created(uri)
                .entity(note)
                .build();
    }

    @GET
    @Path("/{noteType}/{number}/temp")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Descriptions({@Description(value = "Retrieves a directory note", target = "method"),
            @Description(value = "The directory note", target = "return"),
            @Description(value = "Request", target = "request"),
            @Description(value = "Response", target = "response")})
    @Transactional(readOnly = true)
    public Notes getDirectoryNotes(@Description("The note type") @PathParam("noteType") String noteType,
                                         @Description("The telephonenumber of the dir") @PathParam("number") String number) {
        // Returns every note of the given type stored under the telephone number from the path;
        // the proxy takes the number first, then the type.
        this.logger.info("getDirectoryNote invoked. id = {}", number);

        if (number != null) {
            return noteProxy.getNotes(number, noteType);
        } else {
            throw new WebApplicationException(
                    Response.status(Response.Status.NOT_FOUND)
                            .entity("Unknown directory note")
                            .build());
        }
    }

    @PUT
    @Path("/{noteType}/{id}")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Descriptions({@Description(value = "Updates a call note", target = "method"),
            @Description(value = "The updated call note", target = "return"),
            @Description(value = "Request", target = "request"),
            @Description(value = "Response", target = "response")})
    public Note updateDirectoryNote(@Description("The note type") @PathParam("noteType") String noteType,
                                    @Description("The id of the call note") @PathParam("id") String id,
                                    @Description("The call note") Note note) {
        // JAX-RS prefers templates with more literal characters, so PUT /note/lines/{id} and
        // /note/call/{id} reach their own update methods and only other first segments arrive here
        // as noteType.
        this.logger.info("updateDirectoryNote invoked. id = {}, note = {}", id, note);

        User currentUser = getCurrentUser();
        // The stored note is fetched first; a missing one gives 404, and its private flag and
        // operator decide access.
        Note noteToUpdate = noteProxy.getNote(id, noteType);
        if (noteToUpdate != null) {
            // A private note may be changed only by its operator: a caller whose external id
            // differs gets 403, while a public note can be edited by any ROLE_USER.
            if (noteToUpdate.getPrivate() && !currentUser.getExternalId().equals(noteToUpdate.getOperatorId()))
                throw new WebApplicationException(Response.status(Response.Status.FORBIDDEN).build());
            // Id, operator and type come from the stored note, not the request body, so a client
            // cannot move a note to another owner or type; every other field is taken from the
            // body as sent.
            note.setId(noteToUpdate.getId());
            note.setOperatorId(noteToUpdate.getOperatorId());
            note.setNoteType(noteToUpdate.getNoteType());
            // A property copy of the stored note is taken before the update, so the event can
            // carry both the old and the new values.
            Note oldNote = new Note();
            BeanUtils.copyProperties(noteToUpdate, oldNote);
            note.setLastModified(DateTime.now(DateTimeZone.UTC));
            // A false result becomes a 500 and no update event is posted.
            boolean success = noteProxy.updateNote(note);
            if (!success)
                throw new WebApplicationException(Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                        .entity("processing note")
                        .build());

            DirectoryNoteUpdatedEvent noteUpdatedEvent = new DirectoryNoteUpdatedEvent(note, oldNote);
            noteUpdatedEvent.setUserId(currentUser.getId());
            noteUpdatedEvent.setPublic(!note.getPrivate());

            eventBus.post(noteUpdatedEvent);

            return note;
        } else throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity("Unknown note").build());
    }

    @DELETE
    @Path("/{noteType}/{id}")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Descriptions({@Description(value = "Deletes directory note", target = "method"),
            @Description(value = "Request", target = "request"),
            @Description(value = "Response", target = "response")})
    public void deleteDirectoryNote(@Description("The note type") @PathParam("noteType") String noteType,
                                    @Description("The id of the call note") @PathParam("id") String id) {
        this.logger.info("deleteCallNote invoked. id = {}", id);

        User currentUser = getCurrentUser();
        Note note = null;

        // Guards run in the same order as in update: 404 if absent, 403 for someone else's private
        // note, 500 if the proxy refuses, and only then the removal event.
        note = noteProxy.getNote(id, NoteType.DIRECTORY.toString());

        if (note != null) {
            if (note.getPrivate() && !currentUser.getExternalId().equals(note.getOperatorId()))
                throw new WebApplicationException(Response.status(Response.Status.FORBIDDEN).build());

            boolean isSuccess = noteProxy.deleteNote(note);

            if (!isSuccess)
                throw new WebApplicationException(Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                        .entity("processing note")
                        .build());

            // The event carries the note as it was loaded before deletion.
            DirectoryNoteRemovedEvent noteRemovedEvent = new DirectoryNoteRemovedEvent(note);
            noteRemovedEvent.setUserId(currentUser.getId());
            noteRemovedEvent.setPublic(!note.getPrivate());

            eventBus.post(noteRemovedEvent);
        } else
            throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity("Unknown call note").build());
    }

    /////////////////////////////////////////////////////
    //  Line note's operations
    /////////////////////////////////////////////////////

    @POST
    @Path("/lines")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Descriptions({@Description(value = "Add address note", target = "method"),
            @Description(value = "The address note", target = "return"),
            @Description(value = "Request", target = "request"),
            @Description(value = "Response", target = "response")})
    public Response addAddressNote(Note note, @Context UriInfo uriInfo) {
        // Handles POST /note/lines and forces type LINE before validation, so any type in the body
        // is overwritten and the type check in validateNote always passes here.
        this.logger.info("addDirectoryNote invoked. directoryNote = {}", note);

        note.setNoteType(NoteType.LINE.toString());
        validateNote(note);
        User currentUser = getCurrentUser();

        DateTime dateTime = DateTime.now(DateTimeZone.UTC);
        note.setCreated(dateTime);
        note.setLastModified(dateTime);
        // The operator is set server-side from the session, so an operator id sent in the body is
        // ignored.
        note.setOperatorId(currentUser.getExternalId());
        note = noteProxy.saveNote(note);

        if(note == null) {
            throw new WebApplicationException(
                    Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                            .entity("processing note")
                            .build());
        }

        AddressNoteAddedEvent noteAddedEvent = new AddressNoteAddedEvent(note);
        noteAddedEvent.setUserId(currentUser.getId());
        noteAddedEvent.setPublic(!note.getPrivate());

        eventBus.post(noteAddedEvent);

        // Location ends in note/addressnote/{id} built from the stored note's id.
        URI uri = uriInfo.getBaseUriBuilder().path("note").path("addressnote").path(
                String.valueOf(note.getId())).build();

        return Response.created(uri)
                .entity(note)
                .build();
    }

    @GET
    @Path("/lines/{id}")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Descriptions({@Description(value = "Retrieves address note", target = "method"),
            @Description(value = "The address note", target = "return"),
            @Description(value = "Request", target = "request"),
            @Description(value = "Response", target = "response")})
    @Transactional(readOnly = true)
    public Notes getAddressNotes(@Description("The addressId of the call note") @PathParam("id") Long addressId) {
        this.logger.info("getAddressNotes invoked. address = {}", addressId);

        // The path id is an address id, not a note id; notes are stored under the address name, so
        // that name becomes the lookup number with type LINE, and an unknown address gives 404.
        Address address = addressDao.findOne(addressId);
        if (address != null) {
            return noteProxy.getNotes(address.getName(), NoteType.LINE.toString());
        } else {
            throw new WebApplicationException(
                    Response.status(Response.Status.NOT_FOUND)
                            .entity("Unknown address")
                            .build());
        }
    }

    @PUT
    @Path("/lines/{id}")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Descriptions({@Description(value = "Updates address note", target = "method"),
            @Description(value = "The updated line note", target = "return"),
            @Description(value = "Request", target = "request"),
            @Description(value = "Response", target = "response")})
    public Note updateAddressNote(@Description("The id of the line note") @PathParam("id") String id,
                                  @Description("The line note") Note note) {
        this.logger.info("updateDirectoryNote invoked. id = {}, note = {}", id, note);

        User currentUser = getCurrentUser();
        // The lookup is limited to type LINE, and access, field merging and event order follow the
        // directory update.
        Note noteToUpdate = noteProxy.getNote(id, NoteType.LINE.toString());
        if (noteToUpdate != null) {
            if (noteToUpdate.getPrivate() && !currentUser.getExternalId().equals(noteToUpdate.getOperatorId()))
                throw new WebApplicationException(Response.status(Response.Status.FORBIDDEN).build());
            note.setId(noteToUpdate.getId());
            note.setOperatorId(noteToUpdate.getOperatorId());
            note.setNoteType(noteToUpdate.getNoteType());
            Note oldNote = new Note();
            BeanUtils.copyProperties(noteToUpdate, oldNote);
            note.setLastModified(DateTime.now(DateTimeZone.UTC));
            boolean success = noteProxy.updateNote(note);
            if (!success)
                throw new WebApplicationException(Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                        .entity("processing note")
                        .build());

            AddressNoteUpdatedEvent noteUpdatedEvent = new AddressNoteUpdatedEvent(note, oldNote);
            noteUpdatedEvent.setUserId(currentUser.getId());
            noteUpdatedEvent.setPublic(!note.getPrivate());

            eventBus.post(noteUpdatedEvent);

            return note;
        } else throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity("Unknown note").build());
    }

    @DELETE
    @Path("/lines/{id}")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Descriptions({@Description(value = "Deletes address note", target = "method"),
            @Description(value = "Request", target = "request"),
            @Description(value = "Response", target = "response")})
    public void deleteAddressNote(@Description("The id of the address note") @PathParam("id") String id) {
        User currentUser = getCurrentUser();
        Note note = null;

        // Same guard sequence as the directory delete, with the lookup limited to type LINE.
        note = noteProxy.getNote(id, NoteType.LINE.toString());

        if (note != null) {
            if (note.getPrivate() && !currentUser.getExternalId().equals(note.getOperatorId()))
                throw new WebApplicationException(Response.status(Response.Status.FORBIDDEN).build());

            boolean isSuccess = noteProxy.deleteNote(note);

            if (!isSuccess)
                throw new WebApplicationException(Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                        .entity("processing note")
                        .build());

            AddressNoteRemovedEvent addressNoteRemovedEvent = new AddressNoteRemovedEvent(note);
            addressNoteRemovedEvent.setUserId(currentUser.getId());
            addressNoteRemovedEvent.setPublic(!note.getPrivate());

            eventBus.post(addressNoteRemovedEvent);
        } else
            throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity("Unknown call note").build());
    }

    /////////////////////////////////////////////////////
    //  Call note's operations
    /////////////////////////////////////////////////////

    @POST
    @Path("/call")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Descriptions({@Description(value = "Add call note", target = "method"),
            @Description(value = "The call note", target = "return"),
            @Description(value = "Request", target = "request"),
            @Description(value = "Response", target = "response")})
    @Transactional(readOnly = true)
    public Response addCallNote(Note note, @Context UriInfo uriInfo) {
        this.logger.info("addCallNote invoked. callNote = {}", note);

        // Type CALL is forced before validation, so validateNote only needs to check the text
        // here.
        note.setNoteType(NoteType.CALL.toString());
        validateNote(note);
        User currentUser = getCurrentUser();

        note.getAddressId();

        DateTime dateTime = DateTime.now(DateTimeZone.UTC);
        note.setCreated(dateTime);
        note.setLastModified(dateTime);
        note.setOperatorId(currentUser.getExternalId());

        // The address id from the body is resolved and its name copied into telephoneNumber, the
        // key that getCallNotes later searches by.
        Address address = addressDao.findOne(note.getAddressId());
        note.setTelephoneNumber(address.getName());
        note = noteProxy.saveNote(note);

        if(note == null) {
            throw new WebApplicationException(
                    Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                            .entity("processing note")
                            .build());
        }

        CallNoteAddedEvent noteAddedEvent = new CallNoteAddedEvent(note);
        noteAddedEvent.setUserId(currentUser.getId());
        noteAddedEvent.setPublic(!note.getPrivate());

        eventBus.post(noteAddedEvent);

        // Location ends in note/callnote/{id} built from the stored note's id.
        URI uri = uriInfo.getBaseUriBuilder().path("note").path("callnote").path(
                String.valueOf(note.getId())).build();

        return Response.created(uri)
                .entity(note)
                .build();
    }

    @GET
    @Path("/call/{id}")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Descriptions({@Description(value = "Retrieves address note", target = "method"),
            @Description(value = "The address note", target = "return"),
            @Description(value = "Request", target = "request"),
            @Description(value = "Response", target = "response")})
    @Transactional(readOnly = true)
    public Notes getCallNotes(@Description("The callId / connectionId of the call note") @PathParam("id") Long addressId) {
        this.logger.info("getCallNotes invoked. address = {}", addressId);

        // Call notes are found through the address name with type CALL; for address id 7 whose
        // name is 1001, this returns the CALL notes stored under 1001.
        Address address = addressDao.findOne(addressId);
        if (address != null) {
            return noteProxy.getNotes(address.getName(), NoteType.CALL.toString());
        } else {
            throw new WebApplicationException(
                    Response.status(Response.Status.NOT_FOUND)
                            .entity("Unknown call")
                            .build());
        }
    }

    @PUT
    @Path("/call/{id}")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Descriptions({@Description(value = "Updates call note", target = "method"),
            @Description(value = "The updated call note", target = "return"),
            @Description(value = "Request", target = "request"),
            @Description(value = "Response", target = "response")})
    public Note updateCallNote(@Description("The id of the call note") @PathParam("id") String id,
                               @Description("The call note") Note note) {
        this.logger.info("updateCallNote invoked. id = {}, note = {}", id, note);

        User currentUser = getCurrentUser();
        // The lookup is limited to type CALL, and the rest mirrors the other update methods.
        Note noteToUpdate = noteProxy.getNote(id, NoteType.CALL.toString());
        if (noteToUpdate != null) {
            if (noteToUpdate.getPrivate() && !currentUser.getExternalId().equals(noteToUpdate.getOperatorId()))
                throw new WebApplicationException(Response.status(Response.Status.FORBIDDEN).build());
            note.setId(noteToUpdate.getId());
            note.setOperatorId(noteToUpdate.getOperatorId());
            note.setNoteType(noteToUpdate.getNoteType());
            Note oldNote = new Note();
            BeanUtils.copyProperties(noteToUpdate, oldNote);
            note.setLastModified(DateTime.now(DateTimeZone.UTC));
            boolean success = noteProxy.updateNote(note);
            if (!success)
                throw new WebApplicationException(Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                        .entity("processing note")
                        .build());

            CallNoteUpdatedEvent noteUpdatedEvent = new CallNoteUpdatedEvent(note, oldNote);
            noteUpdatedEvent.setUserId(currentUser.getId());
            noteUpdatedEvent.setPublic(!note.getPrivate());

            eventBus.post(noteUpdatedEvent);

            return note;
        } else throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity("Unknown note").build());
    }

    @DELETE
    @Path("/call/{id}")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Descriptions({@Description(value = "Deletes call note", target = "method"),
            @Description(value = "Request", target = "request"),
            @Description(value = "Response", target = "response")})
    public void deleteCallNote(@Description("The id of the call note") @PathParam("id") String id) {
        User currentUser = getCurrentUser();
        Note note = null;

        // Same guard sequence as the other deletes, with the lookup limited to type CALL.
        note = noteProxy.getNote(id, NoteType.CALL.toString());

        if (note != null) {
            if (note.getPrivate() && !currentUser.getExternalId().equals(note.getOperatorId()))
                throw new WebApplicationException(Response.status(Response.Status.FORBIDDEN).build());

            boolean isSuccess = noteProxy.deleteNote(note);

            if (!isSuccess)
                throw new WebApplicationException(Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                        .entity("processing note")
                        .build());

            CallNoteRemovedEvent callNoteRemovedEvent = new CallNoteRemovedEvent(note);
            callNoteRemovedEvent.setUserId(currentUser.getId());
            callNoteRemovedEvent.setPublic(!note.getPrivate());

            eventBus.post(callNoteRemovedEvent);
        } else
            throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity("Unknown call note").build());
    }

    /////////////////////////////////////////////////////
    //  Note's state operations
    /////////////////////////////////////////////////////

    public void setEventBus(EventBus eventBus) { this.eventBus = eventBus; }

    //////////////////////////////////////////////
    //        Utility Functions
    //////////////////////////////////////////////

    private void validateNote(Note note) {
        // Rejects with 400, in this order, a null note, empty text and an empty note type;
        // StringUtils.isEmpty treats null and "" as empty but not whitespace, so text " " passes.
        if (note == null)
            throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).entity("empty note").build());

        if (StringUtils.isEmpty(note.getText()))
            throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).entity("emtpty or missing text").build());

        if (StringUtils.isEmpty(note.getNoteType()))
            throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).entity("emtpty or missing note type").build());
    }

    private User getCurrentUser() {
        // Requires an authenticated request whose principal is a User; otherwise the cast throws
        // ClassCastException, or a null authentication throws NullPointerException.
        return (User) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
    }

    @Override
    public void retrieveSpeedDialStatusNote(Long id, Collection<SpeedDialEntry> entries) {
        User user = getCurrentUser();
        // All SPEEDDIAL notes for the user's external token are fetched once, and every entry is
        // then checked against that single batch instead of calling the proxy per entry.
        Notes notes = noteProxy.getNotesByType(user.getExternalToken(), "SPEEDDIAL");
        for (SpeedDialEntry speedDialEntry : entries) {
            // An entry counts as having a note if any stored note's telephone number equals the
            // entry number; with numbers 100 and 200 and one note under 200, the events report
            // false for 100 and true for 200, and an empty entry collection posts nothing.
            boolean hasNote = notes.getNotes().stream()
                    .anyMatch(note -> speedDialEntry.getNumber().equals(note.getTelephoneNumber()));
            // The event is keyed by the entry id and the type label, so listeners can tell
            // speed-dial and directory results apart.
            NoteStateEvent noteStateEvent = new NoteStateEvent(speedDialEntry.getId(), "SPEEDDIAL", hasNote);
            noteStateEvent.setUserId(user.getId());
            eventBus.post(noteStateEvent);
        }
    }

    @Override
    public void retrieveDirectoryStatusNote(Collection<DirectoryEntry> entries) {
        User user = getCurrentUser();
        // Same batch-then-match approach as the speed-dial method, using type DIRECTORY and each
        // entry's telephone number.
        Notes notes = noteProxy.getNotesByType(user.getExternalToken(), "DIRECTORY");
        for (DirectoryEntry directoryEntry : entries) {
            boolean hasNote = notes.getNotes().stream()
                    .anyMatch(note -> directoryEntry.getTelephoneNumber().equals(note.getTelephoneNumber()));
            // One event is posted per directory entry, each stamped with the current user's id.
            NoteStateEvent noteStateEvent = new NoteStateEvent(directoryEntry.getId(), "DIRECTORY", hasNote);
            noteStateEvent.setUserId(user.getId());
            eventBus.post(noteStateEvent);
        }
    }
}
