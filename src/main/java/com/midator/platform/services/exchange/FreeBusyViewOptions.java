package com.midator.platform.services.exchange;

import com.midator.platform.services.exchange.enums.FreeBusyViewType;

import java.util.Date;

/**
 * The time window and view of a GetUserAvailability request.
 */
public class FreeBusyViewOptions {

	/**
	 * Length of one slot of the merged free/busy string.
	 */
	static final int MERGED_INTERVAL_MINUTES = 30;

	/**
	 * The constructor copies the Dates, so later changes to the caller's objects do not move the
	 * window. Null dates throw NullPointerException.
	 */
	private final Date startTime;
	private final Date endTime;
	private final FreeBusyViewType requestedView;

	public FreeBusyViewOptions(Date startTime, Date endTime, FreeBusyViewType requestedView) {
		this.startTime = new Date(startTime.getTime());
		this.endTime = new Date(endTime.getTime());
		this.requestedView = requestedView;
	}

	Date getStartTime() {
		return startTime;
	}

	Date getEndTime() {
		return endTime;
	}

	FreeBusyViewType getRequestedView() {
		return requestedView;
	}
}
