package com.midator.platform.services.exchange;

import com.midator.platform.presence.service.status.FreeBusyStatus;

/**
 * A mailbox's free/busy status at one moment and the subject of the event behind it.
 */
public class FreeBusyStatusSubject {

	private final FreeBusyStatus freeBusyStatus;
	private final String freeBusySubject;

	/**
	 * ExchangeCalendar passes "" rather than null when no event decides the status or the event
	 * has no subject.
	 */
	public FreeBusyStatusSubject(FreeBusyStatus freeBusyStatus, String freeBusySubject) {
		this.freeBusyStatus = freeBusyStatus;
		this.freeBusySubject = freeBusySubject;
	}

	public FreeBusyStatus getFreeBusyStatus() {
		return freeBusyStatus;
	}

	/**
	 * The event's subject; empty when no event decides the status or the event has no subject.
	 */
	public String getFreeBusySubject() {
		return freeBusySubject;
	}

	@Override
	public String toString() {
		// Quotes the subject, so for example BUSY "Review" prints like that, and an empty subject
		// shows as "".
		return freeBusyStatus + " \"" + freeBusySubject + "\"";
	}
}
