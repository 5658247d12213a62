package com.midator.platform.services.exchange.enums;

/**
 * Specifies the color that is displayed for a Note.
 *
 */
public enum NoteColor {
	/**
	 * Declaration order sets the ordinals: BLUE is 0 and NONE is 5.
	 */
	BLUE, GREEN, PINK, YELLOW, WHITE, NONE
}
