/*
 * Exposes a JAX-RS resource under /userpreference that stores and reads display preferences (line
 * colours and labels, theme and font, directory-source columns and pagination) by delegating each
 * call to UserPreferenceProxy. The class requires a session, and every endpoint requires
 * ROLE_ADMIN before its method runs. Write endpoints turn a false result from the proxy into an
 * HTTP 500 whose body is a short text message; on success they return nothing, which JAX-RS
 * answers with 204 No Content. Only the theme endpoint adds the current user's external id; the
 * others forward the body or path value unchanged.
 */
package com.midator.platform.services.telephony.user.preferences;

import com.midator.platform.acoserver.proxy.user.UserPreferenceProxy;
import com.midator.platform.services.common.security.cxf.RequireSession;
import com.midator.platform.services.security.model.User;
import com.midator.platform.services.telephony.AddressServiceImpl;

import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.cxf.jaxrs.model.wadl.Description;
import org.apache.cxf.jaxrs.model.wadl.Descriptions;
import org.apache.cxf.jaxrs.model.wadl.DocTarget;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;

@Path("/userpreference")
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Description(value = "User Preference service", target = DocTarget.RESOURCE)
@Service("userPreferenceService")
@RequireSession
public class UserPreferenceServiceImpl implements UserPreferenceService {

    // Injected by Spring; every endpoint calls it, so the resource cannot serve a request until it
    // is set.
    @Autowired
    public UserPreferenceProxy userPreferenceProxy;

    private final Logger logger = LoggerFactory.getLogger(AddressServiceImpl.class);

    // POST /userpreference/line/color binds the JSON or XML body to a string map and passes it to
    // the proxy as is, with no check of its keys here.
    @Override
    @POST
    @Path("/line/color")
    @PreAuthorize("hasRole('ROLE_ADMIN')")
    @Descriptions({ @Description(value = "Adds a color to a selected Line", target = DocTarget.METHOD),
            @Description(value = "The line to be added in server", target = DocTarget.RETURN), @Description(value = "Request", target = DocTarget.REQUEST),
            @Description(value = "Response", target = DocTarget.RESPONSE) })

    public void addColorLine(@Description(value = "The color") @RequestBody Map<String, String> userPreference) {
        logger.debug("addColorLine invoked. address.");
        boolean isSuccess = userPreferenceProxy.saveColorLine(
                userPreference);
        // The WebApplicationException carries a built Response, so the client receives status 500
        // with this text as the entity.
        if (!isSuccess) {
            throw new WebApplicationException(Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                    .entity("error saving color and line")
                    .build());
        }
    }

    // Takes the same body shape as addColorLine but is routed to the proxy's update call; the two
    // share the path /line/color and are told apart only by HTTP method.
    @Override
    @PUT
    @Path("/line/color")
    @PreAuthorize("hasRole('ROLE_ADMIN')")
    @Descriptions({ @Description(value = "Adds a color to a selected Line", target = DocTarget.METHOD),
            @Description(value = "The line to be added in server", target = DocTarget.RETURN), @Description(value = "Request", target = DocTarget.REQUEST),
            @Description(value = "Response", target = DocTarget.RESPONSE) })

    public void updateColorLine(@Description(value = "The color") @RequestBody Map<String, String> userPreference) {
        logger.debug("update ColorLine invoked. address.");
        boolean isSuccess = userPreferenceProxy.updateColorLine(
                userPreference);
        if (!isSuccess) {
            throw new WebApplicationException(Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                    .entity("error updating color and line")
                    .build());
        }
    }

    // POST /line/label sends the label map to saveLabelLine; the PUT method below shares the path
    // and calls updateLabelLine instead.
    @Override
    @POST
    @Path("/line/label")
    @PreAuthorize("hasRole('ROLE_ADMIN')")
    @Descriptions({ @Description(value = "Adds a label to a selected Line", target = DocTarget.METHOD),
            @Description(value = "The line to be added in server", target = DocTarget.RETURN), @Description(value = "Request", target = DocTarget.REQUEST),
            @Description(value = "Response", target = DocTarget.RESPONSE) })

    public void addLabelLine(@Description(value = "The label") @RequestBody Map<String, String> labelPreference) {
        logger.debug("addLabelLine invoked. address.");
        boolean isSuccess = userPreferenceProxy.saveLabelLine(
                labelPreference);
        if (!isSuccess) {
            throw new WebApplicationException(Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                    .entity("error adding label and line")
                    .build());
        }
    }

    @Override
    @PUT
    @Path("/line/label")
    @PreAuthorize("hasRole('ROLE_ADMIN')")
    @Descriptions({ @Description(value = "Edit label of the selected Line", target = DocTarget.METHOD),
            @Description(value = "The line to be added in server", target = DocTarget.RETURN), @Description(value = "Request", target = DocTarget.REQUEST),
            @Description(value = "Response", target = DocTarget.RESPONSE) })

    public void updateLabelLine(@Description(value = "The label") @RequestBody Map<String, String> labelPreference) {
        logger.debug("addColorLine invoked. address.");
        boolean isSuccess = userPreferenceProxy.updateLabelLine(
                labelPreference);
        if (!isSuccess) {
            throw new WebApplicationException(Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                    .entity("error updating label and line")
                    .build());
        }
    }

    // Unlike the line endpoints, this one needs an authenticated User principal, whose external id
    // is passed to the proxy together with the theme and font map.
    @Override
    @POST
    @Path("/theme")
    @PreAuthorize("hasRole('ROLE_ADMIN')")
    @Descriptions({ @Description(value = "Modified app theme and font", target = DocTarget.METHOD), @Description(value = "Request", target = DocTarget.REQUEST),
            @Description(value = "Response", target = DocTarget.RESPONSE) })
    public void addThemeAndFont(@Description(value = "The theme and font") @RequestBody Map<String, String> themeFontPreference) {
        // The user is read before logging and before the proxy call, so a request without a User
        // principal fails before anything is saved.
        User user = getCurrentUser();
        logger.debug("addThemeAndFont invoked. user = {}", user);
        boolean isSuccess = userPreferenceProxy.saveThemeAndLine(user.getExternalId(),
                themeFontPreference);
        if (!isSuccess) {
            throw new WebApplicationException(Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                    .entity("error adding theme and font")
                    .build());
        }
    }

    // The path segment is passed on as a string without parsing, so any value, numeric or not,
    // reaches the proxy unchanged.
    @Override
    @GET
    @Path("/ds/columns/hide/{columnIndex}")
    @PreAuthorize("hasRole('ROLE_ADMIN')")
    @Descriptions({ @Description(value = "Save hidden column the local AXL database", target = DocTarget.METHOD), @Description(value = "Request", target = DocTarget.REQUEST),
            @Description(value = "Response", target = DocTarget.RESPONSE) })
    public void columnhide(@Description(value = "The group id") @PathParam("columnIndex") String columnIndex) {
        logger.debug("Save hidden column preference");
        boolean isSuccess = userPreferenceProxy.columnhide(columnIndex);
        if (!isSuccess) {
            throw new WebApplicationException(Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                    .entity("error saving column as hide")
                    .build());
        }
    }

    // Handles the index the same way as columnhide, routed to the proxy's columnshow.
    @Override
    @GET
    @Path("/ds/columns/show/{columnIndex}")
    @PreAuthorize("hasRole('ROLE_ADMIN')")
    @Descriptions({ @Description(value = "Save hidden column the local AXL database", target = DocTarget.METHOD), @Description(value = "Request", target = DocTarget.REQUEST),
            @Description(value = "Response", target = DocTarget.RESPONSE) })
    public void columnshow(@Description(value = "The group id") @PathParam("columnIndex") String columnIndex) {
        logger.info("Save shown column preference");
        boolean isSuccess = userPreferenceProxy.columnshow(columnIndex);
        if (!isSuccess) {
            throw new WebApplicationException(Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                    .entity("error saving column as show")
                    .build());
        }
    }

    // Returns the proxy's JSONObject as the response entity. A null result is not turned into an
    // error here, and any exception from the proxy propagates to the framework's handling, unlike
    // getDirectorySourcePreferences.
    @Override
    @GET
    @Path("/ds/columns/all")
    @PreAuthorize("hasRole('ROLE_ADMIN')")
    @Descriptions({ @Description(value = "Save hidden column the local AXL database", target = DocTarget.METHOD), @Description(value = "Request", target = DocTarget.REQUEST),
            @Description(value = "Response", target = DocTarget.RESPONSE) })
    public JSONObject getColumnOptions() {
        logger.debug("Get all column preference");
        return userPreferenceProxy.getColumns();
    }

    @Override
    @GET
    @Path("/ds/preferences")
    @PreAuthorize("hasRole('ROLE_ADMIN')")
    @Descriptions({ @Description(value = "Save hidden column the local AXL database", target = DocTarget.METHOD), @Description(value = "Request", target = DocTarget.REQUEST),
            @Description(value = "Response", target = DocTarget.RESPONSE) })
    public JSONObject getDirectorySourcePreferences() {
        logger.info("Save hidden column");
        // Any exception from the proxy, checked or not, is wrapped with its cause into a 500
        // response that has no body.
        try {
            return userPreferenceProxy.getDirectorySourcePreferences();
        } catch (Exception e) {
            throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                    .build());
        }

    }

    // GET /ds/pagination/{value} forwards the value string unparsed; a false result from the proxy
    // becomes a 500.
    @Override
    @GET
    @Path("/ds/pagination/{value}")
    @PreAuthorize("hasRole('ROLE_ADMIN')")
    @Descriptions({ @Description(value = "Set pagination of directory source frame", target = DocTarget.METHOD), @Description(value = "Request", target = DocTarget.REQUEST),
            @Description(value = "Response", target = DocTarget.RESPONSE) })
    public void pagination(@Description(value = "The directory source pagination value") @PathParam("value") String value) {
        boolean isSuccess = userPreferenceProxy.pagination(value);
        if (!isSuccess) {
            throw new WebApplicationException(Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                    .entity("error saving pagination")
                    .build());
        }
    }

    // Reads the principal of the current request's authentication from Spring Security's
    // thread-bound context. With no authentication, getAuthentication returns null and the call
    // throws NullPointerException; a principal that is not a User, such as a plain string, throws
    // ClassCastException.
    private User getCurrentUser() {
        return (User) SecurityContextHolder.getContext()
                .getAuthentication()
                .getPrincipal();
    }
}
