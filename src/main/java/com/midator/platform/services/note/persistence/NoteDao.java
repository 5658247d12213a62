package com.midator.platform.services.note.persistence;

import com.midator.platform.persistence.GenericDao;
import com.midator.platform.services.note.model.Note;

import java.util.Collection;

/**
 * A data access object for the Note class definition
 */
public interface NoteDao extends GenericDao<Note, Long> {

    /**
     * 
     * Finds a collection of notes by a specified userId, ePkid and note type 
     * @param authorUserId the userId
     * @param ePkid the ePkid
     * @param noteType note type qualifier.
     * @return Collection<Note> notes
     */
	public Collection<Note> findByAuthorIdEpkidAndNoteType(Long authorUserId, String ePkid, String noteType);
	
	/**
	 * Finds all notes with the given ePkid and note type, private or not, whoever the author is.
	 */
	public Collection<Note> findByEPkIdIdAndNoteType(String ePkid, String noteType);
	
    /**
     * 
     * Finds a collection of notes by note type
     * @param noteType note type qualifier.
     * @return Collection<Note> notes
     */
	public Collection<Note> findByNoteType(String noteType);

    /**
     * 
     * Finds a collection of notes by a specified telephone number and note type 
     * @param thelephoneNumber the telephone number
     * @param noteType note type qualifier.
     * @return Collection<Note> notes
     */
	public Collection<Note> findByThelephoneNumberAndNoteType(Long thelephoneNumber, String noteType);

	/**
	 * Finds all notes of the given type for an address id, with no author or privacy filter.
	 */
	public Collection<Note> findByAddressIdAndNoteType(Long addressId, String noteType);

	/**
	 * Like findByAddressIdAndNoteType, but returns only the author's own notes plus non-private
	 * notes from others.
	 */
	public Collection<Note> findByAuthorIdAndAddressIdAndNoteType(Long authorUserId, Long addressId, String noteType);

	/**
	 * Finds all notes of the given type for a call id, with no privacy filter.
	 */
	public Collection<Note> findByCallIdAndNoteType(String cscoCallId, String noteType);

	/**
	 * Returns only the author's own notes plus non-private notes for the call.
	 */
	public Collection<Note> findByAuthorIdAndCallIdAndNoteType(Long authorUserId, String callId, String noteType);

}
