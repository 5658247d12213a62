package com.midator.platform.services.exchange.enums;

/**
 * Specifies the message flags for an e-mail message.
 *
 */
public enum MessageFlag {

	/**
	 * The message is an associated item.
	 */
	ASSOCIATED,

	/**
	 * The message is from the current user.
	 */
	FROM_ME,

	/**
	 * Indicates if the e-mail message has attachments.
	 */
	HAS_ATTACHMENT,

	/**
	 * A non-read receipt is pending for this e-mail message.
	 */
	NON_READ_REPORT_PENDING,

	/**
	 * Origin from the Internet.
	 */
	ORIGIN_INTERNET,

	/**
	 * Miscellaneous origin.
	 */
	ORIGIN_MISC_EXTERNAL,

	/**
	 * Origin X400.
	 */
	ORIGIN_X400,
 /**
	 * The message is read.
	 */
	READ,
 /**
	 * The message should be resent to its recipients.
	 */
	RESEND,
 /**
	 * A read receipt is pending for this e-mail message.
	 */
	READ_REPORT_PENDING,
 /**
	 * The message has been submitted.
	 */
	SUBMIT,
 /**
	 * The message is unmodified.
	 */
	UNMODIFIED,
 /**
	 * The message has not yet been sent.
	 */
	UNSENT;
}
