package com.midator.platform.services.exchange.entities;

/**
 * One mailbox asked for in GetUserAvailability (sent as a required attendee).
 */
public class MailboxData {

	private final EmailAddress emailAddress;

	public MailboxData(String email) {
		// The address is wrapped as given. Service escapes it only when the request is built.
		this.emailAddress = new EmailAddress(email);
	}

	public EmailAddress getEmailAddress() {
		return emailAddress;
	}
}
