package com.midator.platform.services.exchange.enums;

/**
 * Represents a month of the year.
 *
 */
public enum Month {
	/**
	 * Ordinals run from JANUARY at 0 to DECEMBER at 11, with NONE last at 12.
	 */
	JANUARY, FEBRUARY, MARCH, APRIL, MAY, JUNE, JULY, AUGUST, SEPTEMBER, OCTOBER, NOVEMBER, DECEMBER, NONE
}
