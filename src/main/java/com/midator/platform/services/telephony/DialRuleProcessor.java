/*
 * Declares one hook that turns an address id and dialed digits into a digit string.
 */
package com.midator.platform.services.telephony;

public interface DialRuleProcessor {
	String processDialedDigits(Long addressId, String dialedDigits);
}
