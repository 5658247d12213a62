package com.midator.platform.services.exchange.enums;

/**
 * Specifies last action taken on an e-mail message.
 *
 */
public enum LastVerbExecuted {
	/**
	 * Message was replied to.
	 */
	REPLY_TO_SENDER,
	/**
	 * Message was replied to all recipients.
	 */
	REPLY_TO_ALL,
	/**
	 * Message was forwarded.
	 */
	FORWARD,
	/**
	 * None
	 */
	NONE;
}
