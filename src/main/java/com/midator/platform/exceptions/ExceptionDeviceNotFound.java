package com.midator.platform.exceptions;

/**
 * The exception that is thrown when the device is no found
 */

public class ExceptionDeviceNotFound extends Exception{


    /**
     * Exception with no message, for a device that is not found.
     */
    public ExceptionDeviceNotFound() {
        super();
    }

    public ExceptionDeviceNotFound(String message) {
        super(message);
    }
}
