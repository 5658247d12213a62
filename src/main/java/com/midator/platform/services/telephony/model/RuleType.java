/*
 * Two rule kinds, DIRECTORY and DIAL; nothing here gives them behaviour.
 */
package com.midator.platform.services.telephony.model;

public enum RuleType {
	DIRECTORY, DIAL
}
