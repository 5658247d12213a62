package com.midator.platform.services.common.util;

/**
 * Utility class to handle phone number stuff.
 *
 */
public final class TelephoneNumberUtil {
	
	/**
	 * Helper method to sanitize phones removing all the characters of a given string and leaving only the digits.
	 * @param c String to sanitize
	 * @return The string c with only digits
	 */
	public static String getOnlyDigits(String c) {
		// A null input is returned unchanged as null.
		if (c == null) return c;
		// Removes every non-digit, so "+1 (555) 010-99" becomes "155501099", and a string without
		// digits becomes "". Java's \d matches only ASCII 0-9 here.
		c = c.replaceAll("[^\\d]", "");
		return c;
	}
}
