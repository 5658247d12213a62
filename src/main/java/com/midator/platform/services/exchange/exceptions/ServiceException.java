package com.midator.platform.services.exchange.exceptions;

/**
 * A failed call to the Exchange web services: a SOAP fault, an HTTP error (401, 5xx...), an
 * unreadable reply or a connection failure.
 */
public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String responseCode;
	private final String xmlMessage;

	/**
	 * @param responseCode the EWS response code (e.g. ErrorMailRecipientNotFound), "HTTP_401" style
	 *                     for an HTTP status without a SOAP fault, ErrorConnectionFailed when the
	 *                     server could not be reached
	 * @param xmlMessage   the reply body as received, or null
	 */
	public ServiceException(String message, String responseCode, String xmlMessage, Throwable cause) {
		// The cause is null for faults and HTTP errors read from a reply. It holds the underlying
		// exception for connection and parse failures.
		super(message, cause);
		this.responseCode = responseCode;
		this.xmlMessage = xmlMessage;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public String getXmlMessage() {
		return xmlMessage;
	}
}
