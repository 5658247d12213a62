package com.midator.platform.services.exchange.enums;

/**
 * Represents mailbox types returned by Exchange web service. [EWS]
 *
 */
public enum MailboxType {
	/**
	 * Mailbox
	 */
	MAILBOX,
	/**
	 * PublicDL
	 */
	PUBLIC_DISTRIBUTION_LIST,
	/**
	 * PrivateDL
	 */
	PRIVATE_DISTRIBUTION_LIST,
	/**
	 * Contact
	 */
	CONTACT,
	/**
	 * PublicFolder
	 */
	PUBLIC_FOLDER,
	/**
	 * OneOff
	 */
	ONE_OFF,

	/**
	 * GroupMailbox
	 */
	GROUP_MAILBOX,

	/**
	 * ImplicitContact
	 */
	IMPLICIT_CONTACT,
	/**
	 * None
	 */
	NONE
}
