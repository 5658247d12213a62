package com.midator.platform.services.exchange;

import java.io.Serializable;
import java.util.Objects;

/**
 * The free/busy answer for one mailbox, as kept in the ewsCalendarCache (keyed by e-mail).
 * Equality is by value, so an unchanged answer is recognised as such.
 */
public class FreeBusyResponseWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Compared exactly, so case matters.
	 */
	static final String MAIL_RECIPIENT_NOT_FOUND = "ErrorMailRecipientNotFound";

	/**
	 * The only mutable field. Changing it changes equals and hashCode, so it must not change while
	 * the wrapper sits in a hash-based collection.
	 */
	private String email;
	private final String responseClass;
	private final String responseCode;
	private final FreeBusyViewWrapper freeBusyView;

	/**
	 * @param responseClass Success, Warning or Error
	 * @param responseCode  NoError, ErrorMailRecipientNotFound, ...
	 */
	public FreeBusyResponseWrapper(String email, String responseClass, String responseCode, FreeBusyViewWrapper freeBusyView) {
		this.email = email;
		this.responseClass = responseClass;
		this.responseCode = responseCode;
		this.freeBusyView = freeBusyView;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * True when the server could not resolve the address (ErrorMailRecipientNotFound).
	 */
	public boolean isEmailNotFound() {
		// Decided by the code alone, whatever the responseClass.
		return MAIL_RECIPIENT_NOT_FOUND.equals(responseCode);
	}

	/**
	 * True when the server answered this mailbox with ResponseClass Error.
	 */
	boolean isError() {
		// Case-sensitive. Warning does not count as an error here.
		return "Error".equals(responseClass);
	}

	public FreeBusyViewWrapper getFreeBusyView() {
		return freeBusyView;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof FreeBusyResponseWrapper)) {
			return false;
		}
		FreeBusyResponseWrapper that = (FreeBusyResponseWrapper) other;
		// Email is part of equality, so the same view for another address is a different answer.
		return Objects.equals(email, that.email) && Objects.equals(responseClass, that.responseClass)
				&& Objects.equals(responseCode, that.responseCode) && Objects.equals(freeBusyView, that.freeBusyView);
	}

	@Override
	public int hashCode() {
		return Objects.hash(email, responseClass, responseCode, freeBusyView);
	}

	@Override
	public String toString() {
		return "FreeBusyResponse[" + email + ", " + responseClass + ", " + responseCode + ", " + freeBusyView + "]";
	}
}
