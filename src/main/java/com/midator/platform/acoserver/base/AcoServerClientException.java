/*
 * Checked exception that HttpClientConnector throws when a service answers with an unexpected
 * status; each constructor only passes its arguments on to Exception.
 */
package com.midator.platform.acoserver.base;

public class AcoServerClientException extends Exception {

	private static final long serialVersionUID = 1L;

	public AcoServerClientException() {
	}

	/**
	 * Exposes Exception's protected constructor so callers can turn off suppression or stack-trace
	 * capture.
	 */
	public AcoServerClientException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public AcoServerClientException(String message, Throwable cause) {
		super(message, cause);
	}

	public AcoServerClientException(String message) {
		super(message);
	}

	public AcoServerClientException(Throwable cause) {
		super(cause);
	}

}
