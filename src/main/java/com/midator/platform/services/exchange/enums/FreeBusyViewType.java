package com.midator.platform.services.exchange.enums;

/**
 * Free/busy view asked for in GetUserAvailability, with its name on the wire.
 */
public enum FreeBusyViewType {
	/**
	 * Merged free/busy string plus the calendar events with their details.
	 */
	DETAILED_MERGED("DetailedMerged");

	private final String wireName;

	FreeBusyViewType(String wireName) {
		// The wire name goes verbatim into RequestedView, so it must keep the schema's spelling.
		this.wireName = wireName;
	}

	public String getWireName() {
		return wireName;
	}
}
