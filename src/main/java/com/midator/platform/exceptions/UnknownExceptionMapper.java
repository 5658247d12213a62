package com.midator.platform.exceptions;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fallback mapper for any exception not claimed by a more specific mapper.
 */
public class UnknownExceptionMapper implements ExceptionMapper<Exception> {

    private final Logger logger = LoggerFactory.getLogger(UnknownExceptionMapper.class);

    @Override
    public Response toResponse(Exception exception) {

        logger.warn("Exception intercepted", exception);

        // The body is a fixed text; the class, message and stack trace stay in the log.
        return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity("Internal Server Error")
                .build();

    }
}
