/*
 * Enforces session rules on each JAX-RS request that CXF handles. It reads the resolved resource
 * class and method from the current exchange and decides from the RequireSession and IgnoreSession
 * annotations whether a session is needed. It takes the session UUID from the FP-UUID header,
 * looks it up in the shared session cache and compares the session's user with the principal in
 * SecurityContextHolder. Requests that need a session but lack a live, matching one are aborted
 * with 401. Stale sessions are torn down through logout, which clears the cache entry, posts a
 * SessiontExpiredEvent and logs the user out remotely.
 */
package com.midator.platform.services.security.cxf;

import com.midator.platform.acoserver.proxy.user.UserProxy;
import com.midator.platform.services.common.security.cxf.IgnoreSession;
import com.midator.platform.services.common.security.cxf.RequireSession;
import com.midator.platform.services.security.AcoAfterLoginProcessing;
import com.midator.platform.services.security.event.SessiontExpiredEvent;
import com.midator.platform.services.security.model.SessionInfo;
import com.midator.platform.services.security.model.User;
import com.google.common.eventbus.EventBus;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.Response;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheStoreHelper;
import net.sf.ehcache.Element;
import net.sf.ehcache.store.Store;

import org.apache.cxf.jaxrs.model.ClassResourceInfo;
import org.apache.cxf.jaxrs.model.OperationResourceInfo;
import org.apache.cxf.jaxrs.utils.JAXRSUtils;
import org.apache.cxf.message.Exchange;
import org.apache.cxf.message.Message;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.core.context.SecurityContextHolder;

public class SessionRequestHandler implements ContainerRequestFilter {

    private final Logger logger = LoggerFactory.getLogger(SessionRequestHandler.class);

    /**
     * Header carrying the session UUID; only its first value is read.
     */
    private static final String FP_UUID_HEADER_NAME = "FP-UUID";

    /**
     * Session store keyed by UUID with SessionInfo values, the same qualified cache that
     * AuthenticationSessionProcessingFilter reads.
     */
    @Autowired
    @Qualifier("sessionCache")
    private Cache sessionCache;

    @Autowired
    private EventBus eventBus;

    @Autowired
    private UserProxy userProxy;

    @Autowired
    private AcoAfterLoginProcessing acoAfterLoginProcessing;

    @Override
    public void filter(ContainerRequestContext context) {

        Message message = JAXRSUtils.getCurrentMessage();
        ClassResourceInfo classResourceInfo = message.getExchange().get(OperationResourceInfo.class).getClassResourceInfo();
        logger.debug("handleRequest invoked. message = {}, classResourceInfo = {}", message, classResourceInfo);

        UUID uuid = null;
        Exchange exchange = message.getExchange();
        Message inMessage = exchange.getInMessage();
        List<String> fpUuidHeaderValues = null;
        Element element = null;
        SessionInfo sessionInfo = null;

        // These flags record how far the lookup got, so the decision below and logout can act on
        // each stage separately.
        boolean isUUIDPresent = false;
        boolean isSessionRequiredForApiRequested = false;
        boolean isKeyInCache = false;
        boolean isExpired = false;
        boolean isSessionInfoPresent = false;

        OperationResourceInfo operationResourceInfo = exchange.get(OperationResourceInfo.class);
        // Without a matched operation there are no annotations to check, so the request passes
        // untouched.
        if (operationResourceInfo == null) {
            return;
        }
        
        Class<?> serviceClass = classResourceInfo.getServiceClass();
        Method methodToInvoke = operationResourceInfo.getMethodToInvoke();


        // Decide from the class and method annotations whether the requested API needs a session.

        if (serviceClass.getAnnotation(RequireSession.class) != null &&
            methodToInvoke.getAnnotation(IgnoreSession.class) == null) {
            // A class-level RequireSession covers every method unless the method opts out with
            // IgnoreSession. An annotated class with a plain method gives true; with an
            // IgnoreSession method it gives false.
            isSessionRequiredForApiRequested = true;
        }
        // Without the class annotation, a method-level RequireSession alone makes the session
        // required.
        if (serviceClass.getAnnotation(RequireSession.class) == null &&
            methodToInvoke.getAnnotation(RequireSession.class) != null) {
            isSessionRequiredForApiRequested = true;
        }

        Map<String, List<String>> headers = (Map<String, List<String>>) inMessage.get(Message.PROTOCOL_HEADERS);
        // Look for a session UUID in the header
        if (headers != null && headers.size() > 0 && headers.containsKey(FP_UUID_HEADER_NAME)) {
            fpUuidHeaderValues = headers.get(FP_UUID_HEADER_NAME);
            // Only the first header value counts; a null or empty first value leaves isUUIDPresent
            // false.
            if (fpUuidHeaderValues != null && fpUuidHeaderValues.size() > 0 && !"".equals(fpUuidHeaderValues.get(0)) && fpUuidHeaderValues.get(0) != null) {
                // A value that is not a valid UUID makes UUID.fromString throw
                // IllegalArgumentException, which this filter does not catch.
                uuid = UUID.fromString(fpUuidHeaderValues.get(0));

                isUUIDPresent = true;
            }
        }

        User user = null;
        try {
            // Any failure here leaves user null instead of failing the request. Examples are no
            // authentication (NullPointerException) or a principal that is not a User
            // (ClassCastException).
            user = (User) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        } catch (Exception e) {
            logger.debug("User not found: uuid = {} ", uuid);
        }

        if ( isUUIDPresent ) {
            // The element is read straight from the underlying store instead of through Cache.get,
            // and expiry is then tested explicitly with isExpired.
            Store stCache = new CacheStoreHelper(sessionCache).getStore();
            isKeyInCache = sessionCache.isKeyInCache(uuid);
            if ( isKeyInCache ) {
                element = stCache.get(uuid);
                isExpired = sessionCache.isExpired(element);
                // A key can be present with a null value; isSessionInfoPresent then stays false
                // and the session counts as invalid below.
                if ( element != null && element.getObjectValue() != null ) {
                    sessionInfo = (SessionInfo)element.getObjectValue();
                    isSessionInfoPresent = true;
                }
            }
        }

        if ( isSessionRequiredForApiRequested ) {
            if ( isUUIDPresent ) {
                if ( !isKeyInCache || isExpired || !isSessionInfoPresent ) {
                    // A UUID that is unknown, expired or empty is torn down before the 401, so the
                    // stale cache entry and remote login do not linger.
                    logout(user, sessionInfo, uuid, element, isUUIDPresent, isKeyInCache);
                    context.abortWith(Response.status(Response.Status.UNAUTHORIZED).build());
                    return;
                } else {
                    // The entry is touched before ownership is checked, so a mismatched request
                    // still records an access.
                    updateStatisticCache(uuid);
                    // The session must belong to the authenticated principal; a missing principal
                    // or a different user id gives 401 without logging anyone out.
                    if ( sessionInfo == null || user == null || ! sessionInfo.getUserId().equals(user.getId()) )
                    {
                        logger.warn("Session / user mismatch. sessionInfo = {}, user = {}", sessionInfo, user);
                        context.abortWith(Response.status( Response.Status.UNAUTHORIZED ).build());
                        return;
                    }
                }
            } else {
                logger.warn("Missing session uuid header. message = {}", message);
                context.abortWith(Response.status( Response.Status.UNAUTHORIZED ).build());
                return;
            }
        } else {
            // Logout is a special case
            if ( methodToInvoke.getName().equals("logout") ) {
                // Methods named logout run teardown even on session-free APIs, provided there is
                // no cached session info or its user id matches the principal. For example, a UUID
                // not in the cache still posts the event and logs out the principal.
                if ( sessionInfo == null || ( user != null && sessionInfo.getUserId().equals(user.getId()) ) ) {
                    logout(user, sessionInfo, uuid, element, isUUIDPresent, isKeyInCache);
                } else {
                    logger.warn("Session / user mismatch on logout. sessionInfo = {}, user = {}", sessionInfo, user);
                }
            }

        }

    }

    /**
     * Runs up to three independent steps chosen by the flags: remove the cache element, publish a
     * SessiontExpiredEvent for the UUID, and log out remotely. The remote logout prefers the
     * principal's email and external token over the session's. Always returns true, and callers
     * ignore it.
     */
    private boolean logout(User user, SessionInfo sessionInfo, UUID uuid, Element element, boolean isUUIDPresent, boolean isKeyInCache)
    {
        if (isKeyInCache) {
            sessionCache.removeElement(element);
        }
        if (isUUIDPresent) {
            final SessiontExpiredEvent sessiontExpiredEvent = new SessiontExpiredEvent(uuid, "Unknown session uuid.");
            eventBus.post(sessiontExpiredEvent);
        }
        if (user != null) {
                userProxy.logoutUser(user.getEmail(), user.getExternalToken());
                acoAfterLoginProcessing.removeUserAndTerminalsAndAddresses(user.getEmail());
        } else if (sessionInfo != null ) {
            userProxy.logoutUser(sessionInfo.getEmail(), sessionInfo.getExternalToken());
            acoAfterLoginProcessing.removeUserAndTerminalsAndAddresses(sessionInfo.getEmail());
        }

        return true;
    }

    /**
     * Calls Cache.get only for its side effect of recording an access on the session entry; the
     * returned element is discarded and the method always returns true.
     */
    private boolean updateStatisticCache(UUID uuid)
    {
        try {
            sessionCache.get(uuid);
        } catch (IllegalArgumentException iae) {
            logger.error(" Error accesing sessionCache with {} ", uuid.toString());
        }
        // update the last api request on user session


        return true;
    }

    /**
     * Replaces the injected session cache.
     */
    public void setSessionCache( Cache sessionCache ) {
        this.sessionCache = sessionCache;
    }
}
