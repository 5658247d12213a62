package com.midator.platform.exceptions;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;

/**
 * Turns a JAX-RS handled exception into the response it already carries.
 */
public class DataAccessExceptionMapper implements ExceptionMapper<DataAccessException> {

    private final Logger logger = LoggerFactory.getLogger(DataAccessExceptionMapper.class);

    @Override
    public Response toResponse(DataAccessException exception) {

        logger.warn("DataAccessException intercepted", exception);

        // Every data access failure is reported as 409 Conflict with a generic message
        // as the body; the class goes out in a response header.
        return Response.status(Response.Status.CONFLICT).entity("Data access error")
                .header("X-Exception-Class", exception.getClass()).build();
    }


}
