package com.midator.platform.services.exchange.enums;

/**
 * Specifies the status of a meeting.
 *
 */
public enum MeetingStatus {
	/**
	 * The item is not a meeting.
	 */
	NON_MEETING,
	/**
	 * The item is a meeting.
	 */
	MEETING,
	/**
	 * The item is a meeting that has been received.
	 */
	RECEIVED,
	/**
	 * The item is a meeting that was canceled by the meeting organizer.
	 */
	CANCELED_ORGANIZER,
	/**
	 * The item is a meeting that was canceled by an attendee.
	 */
	CANCELED,
	/**
	 * The meeting status is not set.
	 */
	NONE
}
