package com.midator.platform.services.exchange.enums;

/**
 * Standard MAPI property sets that named properties belong to.
 */
public enum StandardPropertySet {
	COMMON,
	TASK
}
