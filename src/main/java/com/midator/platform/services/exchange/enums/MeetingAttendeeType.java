package com.midator.platform.services.exchange.enums;

/**
 * Represents the type of the meeting attendee.
 *
 */
public enum MeetingAttendeeType {
	/**
	 * The attendee is the organizer of the meeting.
	 */
	ORGANIZER,
	/**
	 * The attendee is required to attend the meeting.
	 */
	REQUIRED,
	/**
	 * The attendee is not required to attend the meeting, but is invited.
	 */
	OPTIONAL,
	/**
	 * The attendee is a room resource.
	 */
	ROOM,
	/**
	 * The attendee is a non-room resource.
	 */
	RESOURCE;
}
