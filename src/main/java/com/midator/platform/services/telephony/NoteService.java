package com.midator.platform.services.telephony;

/**
 * API for interacting with note service
 */
public interface NoteService {

	/**
	 * Deletes the address note
	 *
	 * @param id the note id to delete
	 */
	public void deleteAddressNote(Long id);

	/**
	 * Deletes the call note
	 *
	 * @param id the note id to delete
	 */
	public void deleteCallNote(Long id);

}
