package com.midator.platform.exceptions;

import java.util.Arrays;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

import org.apache.commons.lang3.StringUtils;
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

        // The body is a fixed text, but the class, message and first 128 characters of the stack
        // trace go out in headers.
        return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity("Internal Server Error")
                .header("X-Exception-Class", exception.getClass()).header("X-Exception-Message", exception.getMessage())
                .header("X-Exception-StackTrace", StringUtils.abbreviate(Arrays.toString(exception.getStackTrace()), 128)).build();

    }
}
