package com.midator.platform.services.exchange.enums;

/**
 * MAPI value types a named property is read as.
 */
public enum MapiPropertyType {
	BINARY,
	BOOLEAN,
	STRING,
	SYSTEM_TIME
}
