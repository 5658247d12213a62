package com.midator.platform.services.exchange;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The free/busy view of one mailbox: its calendar events in the requested window.
 */
public class FreeBusyViewWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ArrayList<CalendarEventWrapper> calendarEvents;

	public FreeBusyViewWrapper(List<CalendarEventWrapper> calendarEvents) {
		// The list is copied, so later changes to the caller's list do not reach the cached view.
		// A null list throws NullPointerException.
		this.calendarEvents = new ArrayList<CalendarEventWrapper>(calendarEvents);
	}

	/**
	 * Never null; empty when the mailbox has no events in the window or could not be read.
	 */
	public List<CalendarEventWrapper> getCalendarEvents() {
		// Returns the internal list, not a copy; changing it changes this view's equality and
		// hash.
		return calendarEvents;
	}

	@Override
	public boolean equals(Object other) {
		return this == other
				|| other instanceof FreeBusyViewWrapper && calendarEvents.equals(((FreeBusyViewWrapper) other).calendarEvents);
	}

	@Override
	public int hashCode() {
		return calendarEvents.hashCode();
	}

	@Override
	public String toString() {
		return calendarEvents.toString();
	}
}
