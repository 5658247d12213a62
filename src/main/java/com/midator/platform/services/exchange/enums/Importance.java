package com.midator.platform.services.exchange.enums;

/**
 * Presents the importance facets for <see cref="EmailMessageSchema.Importance"
 * />.
 *
 */
public enum Importance {
	/**
	 * Low importance.
	 */
	LOW,
	/**
	 * Normal importance.
	 */
	NORMAL,
	/**
	 * High importance.
	 */
	HIGH,
	/**
	 * None
	 */
	NONE
}
