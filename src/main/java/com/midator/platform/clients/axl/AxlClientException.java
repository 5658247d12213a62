/*
 * Checked exception thrown by every AxlClient method. Its constructors pass the message, the cause
 * and the suppression and stack-trace flags straight through to Exception.
 */
package com.midator.platform.clients.axl;

public class AxlClientException extends Exception {
    private static final long serialVersionUID = 1L;

    public AxlClientException() {
        super();
    }

    public AxlClientException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public AxlClientException(String message, Throwable cause) {
        super(message, cause);
    }

    public AxlClientException(String message) {
        super(message);
    }

    public AxlClientException(Throwable cause) {
        super(cause);
    }
}
