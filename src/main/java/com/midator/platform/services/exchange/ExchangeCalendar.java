package com.midator.platform.services.exchange;

import com.midator.platform.presence.service.status.FreeBusyStatus;
import com.midator.platform.services.exchange.enums.LegacyFreeBusy;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Date;

/**
 * The free/busy window asked of Exchange and the status a cached answer gives for now.
 */
public final class ExchangeCalendar {

	/**
	 * An event starting within this many minutes makes the mailbox GOINGTOBUSY.
	 */
	static final int GOING_TO_BUSY_MINUTES = 15;

	private ExchangeCalendar() {
	}

	/**
	 * Start of the window: midnight UTC today.
	 */
	public static Date getUTCStartDateTime() {
		// For example, at 23:30 UTC the start is 00:00 UTC that day and the end is 00:00 two days
		// later, a 48-hour window.
		return Date.from(LocalDate.now(ZoneOffset.UTC).atStartOfDay().toInstant(ZoneOffset.UTC));
	}

	/**
	 * End of the window: midnight UTC after tomorrow, so that events early tomorrow are known
	 * late today.
	 */
	public static Date getUTCEndDateTime() {
		return Date.from(LocalDate.now(ZoneOffset.UTC).plusDays(2).atStartOfDay().toInstant(ZoneOffset.UTC));
	}

	/**
	 * The status of a mailbox now:
	 * <ul>
	 * <li>NONE when there is no answer (null: not in the cache), the address is unknown to Exchange
	 * or Exchange answered the mailbox with an error;</li>
	 * <li>UNAVAILABLE during an out-of-office event, BUSY during a busy or tentative one (out of
	 * office wins over busy, busy over tentative);</li>
	 * <li>GOINGTOBUSY when such an event starts within {@value #GOING_TO_BUSY_MINUTES} minutes;</li>
	 * <li>AVAILABLE otherwise.</li>
	 * </ul>
	 * The subject is that of the deciding event ("" when none). Event times are instants, so the
	 * time zone name the callers pass (the zone the calendar was asked in) does not change the
	 * result.
	 */
	public static FreeBusyStatusSubject calculateFreeBusyStatusForCurrentTime(FreeBusyResponseWrapper response, String timeZone) {
		// A missing view is treated the same as no answer.
		if (response == null || response.isEmailNotFound() || response.isError() || response.getFreeBusyView() == null) {
			return new FreeBusyStatusSubject(FreeBusyStatus.NONE, "");
		}
		long now = System.currentTimeMillis();
		// The product is computed in long: 15 minutes is 900000 ms.
		long soon = now + GOING_TO_BUSY_MINUTES * 60000L;
		CalendarEventWrapper current = null;
		CalendarEventWrapper next = null;
		for (CalendarEventWrapper event : response.getFreeBusyView().getCalendarEvents()) {
			int weight = weight(event.getBusyType());
			// Event types other than out of office, busy and tentative, and events missing either
			// time, never affect the status.
			if (weight == 0 || event.getStartTime() == null || event.getEndTime() == null) {
				continue;
			}
			long start = event.getStartTime().getTime();
			long end = event.getEndTime().getTime();
			// Start is inclusive and end exclusive: an event starting now counts, while one ending
			// exactly now does not.
			if (start <= now && now < end) {
				// The heaviest current event wins; on a tie, the first one in list order stays.
				if (current == null || weight > weight(current.getBusyType())) {
					current = event;
				}
			} else if (start > now && start <= soon) {
				if (next == null || start < next.getStartTime().getTime()) {
					next = event;
				}
			}
		}
		// A current event beats any upcoming one, so BUSY is reported even if an out-of-office
		// event starts within minutes.
		if (current != null) {
			FreeBusyStatus status = current.getBusyType() == LegacyFreeBusy.OUT_OF_OFFICE ? FreeBusyStatus.UNAVAILABLE : FreeBusyStatus.BUSY;
			return new FreeBusyStatusSubject(status, subject(current));
		}
		if (next != null) {
			return new FreeBusyStatusSubject(FreeBusyStatus.GOINGTOBUSY, subject(next));
		}
		return new FreeBusyStatusSubject(FreeBusyStatus.AVAILABLE, "");
	}

	/**
	 * How strongly an event books the mailbox; 0 for events that leave it free.
	 */
	private static int weight(LegacyFreeBusy busyType) {
		if (busyType == null) {
			return 0;
		}
		switch (busyType) {
		case OUT_OF_OFFICE:
			return 3;
		case BUSY:
			return 2;
		case TENTATIVE:
			return 1;
		default:
			return 0;
		}
	}

	private static String subject(CalendarEventWrapper event) {
		return event.getSubject() == null ? "" : event.getSubject();
	}
}
