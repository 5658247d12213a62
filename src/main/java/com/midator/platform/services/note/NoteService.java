/*
 * Declares note operations for directory, address and call notes, each with add, get, update and
 * delete, plus two methods that report, for a collection of speed-dial or directory entries,
 * whether matching notes exist. The add methods return a JAX-RS Response so an implementation can
 * set the created location, while the get methods return a Notes collection found by a number or
 * an address id.
 */
package com.midator.platform.services.note;

import com.midator.platform.services.axl_query.model.DirectoryEntry;
import com.midator.platform.services.note.model.Note;
import com.midator.platform.services.note.model.Notes;
import com.midator.platform.services.speeddial.model.SpeedDialEntry;

import java.util.Collection;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

public interface NoteService {
    /////////////////////////////////////////////////////
    //  Directory note's operations
    /////////////////////////////////////////////////////
    Response addDirectoryNote(Note note, UriInfo uriInfo);
    /**
     * Notes are found by a note type string together with a telephone number, not by a note id.
     */
    Notes getDirectoryNotes(String noteType, String number);
    Note updateDirectoryNote(String noteType, String id, Note note);
    void deleteDirectoryNote(String noteType, String id);
    /////////////////////////////////////////////////////
    //  Address note's operations
    /////////////////////////////////////////////////////
    Response addAddressNote(Note note, UriInfo uriInfo);
    Notes getAddressNotes(Long addressId);
    Note updateAddressNote(String id, Note note);
    void deleteAddressNote(String id);
    /////////////////////////////////////////////////////
    //  Call note's operations
    /////////////////////////////////////////////////////
    Response addCallNote(Note note, UriInfo uriInfo);
    Notes getCallNotes(Long addressId);
    Note updateCallNote(String id, Note note);
    void deleteCallNote(String id);
    /////////////////////////////////////////////////////
    //  Note's state operations
    /////////////////////////////////////////////////////

    void retrieveSpeedDialStatusNote(Long id, Collection<SpeedDialEntry> speedDialEntries);
    /**
     * Reports note presence per entry rather than returning it, so the result reaches callers
     * through side effects.
     */
    void retrieveDirectoryStatusNote(Collection<DirectoryEntry> entries);
}
