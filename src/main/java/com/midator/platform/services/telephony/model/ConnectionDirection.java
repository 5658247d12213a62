package com.midator.platform.services.telephony.model;

/**
 * Direction of a connection.
 *
 */
public enum ConnectionDirection{

    INCOMING,

    OUTGOING,

	/**
	 * Kept for calls whose direction is neither incoming nor outgoing.
	 */
	UNDEFINED

}
