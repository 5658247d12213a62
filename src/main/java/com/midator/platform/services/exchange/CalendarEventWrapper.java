package com.midator.platform.services.exchange;

import com.midator.platform.services.exchange.enums.LegacyFreeBusy;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * One calendar event of a free/busy view: its time span, how it books the mailbox and, when the
 * server shows details, its subject.
 */
public class CalendarEventWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Date startTime;
	private final Date endTime;
	private final LegacyFreeBusy busyType;
	private final String subject;

	/**
	 * The Dates are stored as given, not copied; they must not be changed afterwards because
	 * equals and hashCode read them.
	 */
	public CalendarEventWrapper(Date startTime, Date endTime, LegacyFreeBusy busyType, String subject) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.busyType = busyType;
		this.subject = subject;
	}

	public Date getStartTime() {
		return startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public LegacyFreeBusy getBusyType() {
		return busyType;
	}

	/**
	 * Null when the reply carried no event details.
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * Value equality over all four fields, subject included, so a renamed event makes the cached
	 * answer differ.
	 */
	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof CalendarEventWrapper)) {
			return false;
		}
		CalendarEventWrapper that = (CalendarEventWrapper) other;
		return Objects.equals(startTime, that.startTime) && Objects.equals(endTime, that.endTime)
				&& busyType == that.busyType && Objects.equals(subject, that.subject);
	}

	@Override
	public int hashCode() {
		return Objects.hash(startTime, endTime, busyType, subject);
	}

	@Override
	public String toString() {
		return "CalendarEvent[" + startTime + " - " + endTime + ", " + busyType + ", " + subject + "]";
	}
}
