/*
 * Returns a WebApplicationException's own response unchanged after logging it at warn level, so
 * the status, headers and body set where it was thrown reach the client.
 */
package com.midator.platform.exceptions;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebApplicationExceptionMapper implements ExceptionMapper<WebApplicationException> {

    private final Logger logger = LoggerFactory.getLogger(WebApplicationExceptionMapper.class);

    @Override
    public Response toResponse(WebApplicationException exception) {

        logger.warn("WebApplicationException intercepted", exception);

        return exception.getResponse();
    }
}
