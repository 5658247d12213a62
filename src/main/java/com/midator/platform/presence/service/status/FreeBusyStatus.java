/*
 * Lists free/busy state values, including a NONE value.
 */
package com.midator.platform.presence.service.status;

public enum  FreeBusyStatus {

	UNAVAILABLE,
	AVAILABLE,
	BUSY,
	GOINGTOBUSY,
	NONE
}
