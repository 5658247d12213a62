package com.midator.platform.services.note.model;

/**
 * What a note is about: a directory number, a line (address) or a call. The name is the note type
 * sent to the management server.
 */
public enum NoteType {
	/**
	 * The constant names are the values sent, so renaming one changes what the management server
	 * receives.
	 */
	DIRECTORY, LINE, CALL
}
