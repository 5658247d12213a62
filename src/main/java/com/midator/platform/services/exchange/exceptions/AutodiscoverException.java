package com.midator.platform.services.exchange.exceptions;

/**
 * Autodiscover answered with an error (Response/Error), gave no web service URL, or redirected
 * too often.
 */
public class AutodiscoverException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String code;
	private final String debugData;

	/**
	 * The code comes before the message here, while ServiceException takes the message first.
	 */
	public AutodiscoverException(String code, String message, String debugData) {
		super(message);
		this.code = code;
		this.debugData = debugData;
	}

	/**
	 * The ErrorCode of the reply (e.g. "500", "600"), or a name of this client's own for the
	 * other cases (NoEwsUrl, TooManyRedirects, InvalidResponse).
	 */
	public String getCode() {
		return code;
	}

	public String getDebugData() {
		return debugData;
	}
}
