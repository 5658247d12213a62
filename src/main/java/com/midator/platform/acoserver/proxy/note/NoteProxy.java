/*
 * Stores and fetches telephone-number notes on the ACO server for the signed-in user. Most public
 * methods take the current User from the Spring Security context for its external id, group id and
 * external token, then build a path under /api/notes and call the HttpClientConnector. Two
 * converters map JSON fields such as Id, Content and IsPublic to and from Note objects. Transport
 * and server errors are logged and become null, an empty Notes, or false. Errors raised outside
 * the try blocks, such as in getCurrentUser or the collection converter, reach the caller.
 */
package com.midator.platform.acoserver.proxy.note;

import com.midator.platform.acoserver.base.AcoServerClientException;
import com.midator.platform.acoserver.base.HttpClientConnector;
import com.midator.platform.services.note.model.Note;
import com.midator.platform.services.note.model.Notes;
import com.midator.platform.services.security.model.User;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

@Component("noteProxy")
public class NoteProxy {

    private final Logger logger = LoggerFactory.getLogger(NoteProxy.class);

    /**
     * Base address from the aco.server.url property; every endpoint here appends /api/notes to it.
     */
    @Value("${aco.server.url}")
    private String acoServerUrl;

    @Autowired
    private HttpClientConnector httpClientConnector;

    public Note getNote(String id, String noteType) {

        User user = getCurrentUser();

        logger.debug("getNotes");

        JSONObject noteResponse = null;
        Note note = new Note();
        try {
            String api_base = acoServerUrl + "/api/notes";

            // The path is externalId/groupId/id of the current user, so the note is looked up
            // within that user's group; deleteNote addresses notes the same way.
            String api = api_base + "/" + user.getExternalId() + "/" + user.getGroupId() + "/" + id;
            noteResponse = (JSONObject) httpClientConnector.get(api, user.getExternalToken());
        } catch (AcoServerClientException acoe) {
            logger.error(" There was an error retrieving notes by id from ACO Server: " + acoe.getMessage());
        } catch (Exception e) {
            logger.error(" There was an error retrieving notes by id from ACO Server: " + e.getMessage());
        }

        // No note when the server has none (or did not answer): the callers answer 404 on null.
        return noteResponse == null ? null : convertExternalNoteToNote(note, noteResponse);
    }

    public Notes getNotes(String id, String noteType) {

        User user = getCurrentUser();
        logger.debug("getNotes");

        JSONArray noteListResponse = null;
        try {
            String api_base = acoServerUrl + "/api/notes";

            String api = api_base + "/" + noteType;

            JSONObject userPreferencePropertiesJsonObj = new JSONObject();

            // The number to match goes in a JSON body, such as {"number": id}, sent by
            // getWithEntity rather than in the path.
            userPreferencePropertiesJsonObj.put("number", id);

            noteListResponse = (JSONArray) httpClientConnector.getWithEntity(api, userPreferencePropertiesJsonObj, user.getExternalToken());

        } catch (AcoServerClientException acoe) {
            logger.error(" There was an error retrieving notes from ACO Server: " + acoe.getMessage());
        } catch (Exception e) {
            logger.error(" There was an error retrieving notes from ACO Server: " + e.getMessage());
        }

        // This runs outside the try, so a malformed element in an otherwise good reply propagates
        // to the caller instead of giving an empty list.
        return convertExternalCollectionNotesToNotes(noteListResponse);
    }

    public Notes getNotes(String noteType) {

        User user = getCurrentUser();

        logger.debug("getNotes");

        JSONArray noteListResponse = null;
        try {
            String api_base = acoServerUrl + "/api/notes";
            String api = api_base + "/" + noteType;

            // Same request as the overload above, but with no body, so no number is sent.
            noteListResponse = (JSONArray) httpClientConnector.getWithEntity(api, null, user.getExternalToken());
        } catch (AcoServerClientException acoe) {
            logger.error(" There was an error retrieving notes by type from ACO Server: " + acoe.getMessage());
        } catch (Exception e) {
            logger.error(" There was an error retrieving notes by type from ACO Server: " + e.getMessage());
        }

        return convertExternalCollectionNotesToNotes(noteListResponse);
    }

    /**
     * Unlike the other readers, this needs no signed-in user: the token comes from the caller and
     * a plain GET with no body is sent.
     */
    public Notes getNotesByType(String userToken, String noteType) {

        logger.debug("getNotes");

        JSONArray noteListResponse = null;
        try {
            String api_base = acoServerUrl + "/api/notes";
            String api = api_base + "/" + noteType;

            noteListResponse = (JSONArray) httpClientConnector.get(api, userToken);
        } catch (AcoServerClientException acoe) {
            logger.error(" There was an error retrieving notes by type from ACO Server: " + acoe.getMessage());
        } catch (Exception e) {
            logger.error(" There was an error retrieving notes by type from ACO Server: " + e.getMessage());
        }

        return convertExternalCollectionNotesToNotes(noteListResponse);
    }

    public boolean hasNotes(String id, String noteType) {

        User user = getCurrentUser();

        logger.debug("getNotes");

        Boolean noteHasNoteResponse = null;
        boolean hasNote = false;
        try {
            String api_base = acoServerUrl + "/api/notes";

            String api = api_base + "/" + noteType + "/hasnote";
            JSONObject userPreferencePropertiesJsonObj = new JSONObject();

            userPreferencePropertiesJsonObj.put("number", id);

            noteHasNoteResponse = (Boolean) httpClientConnector.getWithEntity(api, userPreferencePropertiesJsonObj, user.getExternalToken());

            // A null reply counts as no note. Errors also leave false, so false means either no
            // note or a failed lookup.
            hasNote = noteHasNoteResponse != null ? noteHasNoteResponse.booleanValue() : false;

        } catch (AcoServerClientException acoe) {
            logger.error(" There was an error retrieving notes from ACO Server: " + acoe.getMessage());
        } catch (Exception e) {
            logger.error(" There was an error retrieving notes from ACO Server: " + e.getMessage());
        }

        return hasNote;
    }

    public Note saveNote(Note note) {

        User user = getCurrentUser();

        logger.debug("saveNote");

        // Built before the try, so a note without lastModified throws out of saveNote instead of
        // being logged.
        JSONObject noteJson = convertNoteToExternalNote(note, user);
        JSONObject noteResponse = null;
        boolean isSaved = false;
        try {
            String api_base = acoServerUrl + "/api/notes";

            noteResponse = (JSONObject) httpClientConnector.post(api_base, null, noteJson, user.getExternalToken());

            // A reply without an Id counts as not stored. On success the passed-in note itself is
            // filled from the reply and returned; otherwise null is returned.
            if (noteResponse != null && !noteResponse.isEmpty() && noteResponse.get("Id") != null) {
                isSaved = true;
            }
        } catch (AcoServerClientException acoe) {
            logger.error(" There was an error saving notes to ACO Server, {} " + acoe.getMessage(), note.toString());
        } catch (Exception e) {
            logger.error(" There was an error saving notes to ACO Server, {} " + e.getMessage(), note.toString());
        }

        return isSaved ? convertExternalNoteToNote(note, noteResponse) : null;
    }

    public boolean updateNote(Note note) {

        User user = getCurrentUser();

        logger.debug("updateNote");

        JSONObject noteJson = convertNoteToExternalNote(note, user);
        boolean isSuccess = false;
        try {
            String api_base = acoServerUrl + "/api/notes";
            String api = api_base + "/" + note.getId();
            // The reply must be a Boolean. A null reply fails unboxing into the primitive and,
            // like a cast failure, is caught and yields false.
            isSuccess = (Boolean) httpClientConnector.put(api, null, noteJson, user.getExternalToken());
        } catch (AcoServerClientException acoe) {
            logger.error(" There was an error updating notes to ACO Server, {} " + acoe.getMessage(), note.toString());
        } catch (Exception e) {
            logger.error(" There was an error updating notes to ACO Server, {} " + e.getMessage(), note.toString());
        }
        return isSuccess;
    }

    public boolean deleteNote(Note note) {

        User user = getCurrentUser();

        logger.debug("deleteNote");

        boolean isSuccess = false;
        try {
            String api_base = acoServerUrl + "/api/notes";

            String api = api_base + "/" + user.getExternalId() + "/" + user.getGroupId() + "/" + note.getId();
            // The reply is ignored, so success means only that the call did not throw; an empty
            // JSON object goes as the body.
            httpClientConnector.delete(api, null, new JSONObject(), user.getExternalToken());
            isSuccess = true;
        } catch (AcoServerClientException acoe) {
            logger.error(" There was an error deleting notes from ACO Server, {} : " + acoe.getMessage(), note.toString());
        } catch (Exception e) {
            logger.error(" There was an error deleting notes from ACO Server, {} : " + e.getMessage(), note.toString());
        }

        return isSuccess;
    }

    private JSONObject convertNoteToExternalNote(Note note, User user) {

        JSONObject noteJsonObj = new JSONObject();

        // Owner and operator both get the current user's external id, and the group always comes
        // from the user, not the note.
        noteJsonObj.put("GroupId", user.getGroupId());
        noteJsonObj.put("NoteOwnerId", user.getExternalId());
        noteJsonObj.put("OperatorId", user.getExternalId());

        noteJsonObj.put("Number", note.getTelephoneNumber());
        noteJsonObj.put("Content", note.getText());
        noteJsonObj.put("NoteType", note.getNoteType());
        // The server's flag is the inverse of the note's private flag.
        noteJsonObj.put("IsPublic", !note.getPrivate());

        // Called with no null check, so lastModified must be set; its toString form is sent.
        noteJsonObj.put("LastModified", note.getLastModified().toString());

        return noteJsonObj;
    }

    /**
     * Copies reply fields into the given note and returns that same note. A null or empty reply
     * leaves it unchanged.
     */
    private Note convertExternalNoteToNote(Note note, JSONObject jsonObject) {
        try {
            if (jsonObject != null && note != null && !jsonObject.isEmpty()) {
                // Read first, so a missing IsPublic fails the unboxing before any setter runs; the
                // note then comes back unchanged and the error is logged.
                boolean isPublic = (Boolean) jsonObject.get("IsPublic");

                String authorFirstName = (String) jsonObject.get("NoteOwnerFirstName");
                String authorLastName = (String) jsonObject.get("NoteOwnerLastName");
                String modifiedByFirstName = (String) jsonObject.get("OperatorFirstName");
                String modifiedByLastName = (String) jsonObject.get("OperatorLastName");
                String lastModified = (String) jsonObject.get("LastModified");

                note.setId((String) jsonObject.get("Id"));
                note.setText((String) jsonObject.get("Content"));
                note.setNoteType((String) jsonObject.get("NoteType"));
                note.setPrivate(!isPublic);
                note.setTelephoneNumber((String) jsonObject.get("Number"));
                note.setOperatorId((String) jsonObject.get("NoteOwnerId"));

                // The names are joined with a space, and a missing part appears as the text null;
                // for example, first name X with no last name gives "X null".
                note.setLastModifiedBy(modifiedByFirstName + " " + modifiedByLastName);

                // An absent or empty LastModified keeps the note's previous value. An unparseable
                // one throws after the other fields are set, which leaves the note partly updated.
                if (!StringUtils.isEmpty(lastModified)) {
                    note.setLastModified(DateTime.parse(lastModified));
                }

                note.setAuthor(authorFirstName + " " + authorLastName);
            }
        } catch (Exception e) {
            logger.error(" There was an error convert notes from ACO Server, notes = {}: " + e.getMessage(), jsonObject.toString());
        }

        return note;
    }

    private Notes convertExternalCollectionNotesToNotes(JSONArray noteResponseList) {

        Notes notes = new Notes();
        List<Note> noteList = new ArrayList();

        // A failed request leaves the response null; that yields an empty list
        if (noteResponseList != null) {
            for (Object object : noteResponseList) {

                JSONObject jsonObject = (JSONObject) object;
                Note note = new Note();

                // Same mapping as convertExternalNoteToNote, but on a fresh Note per element and
                // with no try, so a missing IsPublic or a bad LastModified aborts the whole list.
                boolean isPublic = (Boolean) jsonObject.get("IsPublic");

                String authorFirstName = (String) jsonObject.get("NoteOwnerFirstName");
                String authorLastName = (String) jsonObject.get("NoteOwnerLastName");
                String modifiedByFirstName = (String) jsonObject.get("OperatorFirstName");
                String modifiedByLastName = (String) jsonObject.get("OperatorLastName");
                String lastModified = (String) jsonObject.get("LastModified");

                note.setId((String) jsonObject.get("Id"));
                note.setText((String) jsonObject.get("Content"));
                note.setNoteType((String) jsonObject.get("NoteType"));
                note.setPrivate(!isPublic);
                note.setTelephoneNumber((String) jsonObject.get("Number"));
                note.setOperatorId((String) jsonObject.get("NoteOwnerId"));

                note.setLastModifiedBy(modifiedByFirstName + " " + modifiedByLastName);

                if (!StringUtils.isEmpty(lastModified)) {
                    note.setLastModified(DateTime.parse(lastModified));
                }

                note.setAuthor(authorFirstName + " " + authorLastName);

                noteList.add(note);
            }
        }

        notes.setNotes(noteList);

        return notes;
    }

    private User getCurrentUser() {
        // Assumes an authenticated principal of type User; otherwise this throws. Callers invoke
        // it before their try blocks, so the exception reaches their own callers.
        return (User) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
    }
}
