package com.midator.platform.services.exchange.enums;

/**
 * Presents the availability of the attendee or room for the meeting.
 *
 */
public enum LegacyFreeBusy {
	/**
	 * The attendee or room is free for the meeting.
	 */
	FREE,
	/**
	 * The attendee or room is tentatively scheduled for other meetings during
	 * the meeting time.
	 */
	TENTATIVE,
	/**
	 * The attendee or room is busy in other meetings during the meeting time.
	 */
	BUSY,
	/**
	 * The attendee is out of the office during the meeting time.
	 */
	OUT_OF_OFFICE,
	/**
	 * No free/busy information is available for the attendee or room during
	 * the meeting time.
	 */
	NO_DATA,
	/**
	 * The meeting is scheduled in an offsite location.
	 */
	WORKING_ELSEWHERE,
	/**
	 * None
	 */
	NONE
}
