/*
 * Handles user administration and login over JAX-RS. The login endpoints take the principal
 * already placed in the Spring Security context and replace the stored user record with it. They
 * then evict every cached session for that email and add a fresh Ehcache entry keyed by a random
 * UUID. The admin endpoints list, read, create, update, enable, disable and delete users and
 * change roles and passwords. Every write goes through a TransactionTemplate that
 * afterPropertiesSet builds, so that method must run before any endpoint is used, and most writes
 * post a Guava EventBus event. SAML single logout builds OneLogin settings from the tenant's
 * relying-party registration and from a SAML token stored locally at login, which the store,
 * delete and retrieve methods manage.
 */
package com.midator.platform.services.security;

import com.midator.platform.acoserver.proxy.user.UserProxy;
import com.midator.platform.mongo.model.SSO;
import com.midator.platform.mongo.repository.SSORepository;
import com.midator.platform.services.common.security.cxf.IgnoreSession;
import com.midator.platform.services.common.security.cxf.RequireSession;
import com.midator.platform.services.security.model.AuthenticationResponse;
import com.midator.platform.services.security.model.Role;
import com.midator.platform.services.security.model.Roles;
import com.midator.platform.services.security.model.Saml2LocalAuthenticationToken;
import com.midator.platform.services.security.model.SessionInfo;
import com.midator.platform.services.security.model.User;
import com.midator.platform.services.security.model.Users;
import com.midator.platform.services.security.model.events.SessionInvalidatedEvent;
import com.midator.platform.services.security.model.events.UserAddedEvent;
import com.midator.platform.services.security.model.events.UserPasswordChangedEvent;
import com.midator.platform.services.security.model.events.UserRemovedEvent;
import com.midator.platform.services.security.model.events.UserStatusChangedEvent;
import com.midator.platform.services.security.model.events.UserUpdatedEvent;
import com.midator.platform.services.security.persistence.Saml2UserInfoDao;
import com.midator.platform.services.security.persistence.UserDao;
import com.midator.platform.services.security.utils.TokenUtils;
import com.google.common.eventbus.EventBus;
import com.onelogin.saml2.Auth;
import com.onelogin.saml2.exception.SettingsException;
import com.onelogin.saml2.settings.Saml2Settings;
import com.onelogin.saml2.settings.SettingsBuilder;

import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;
import net.sf.ehcache.search.Attribute;
import net.sf.ehcache.search.Query;
import net.sf.ehcache.search.Result;
import net.sf.ehcache.search.Results;

import org.apache.commons.codec.binary.Base64;
import org.apache.cxf.jaxrs.ext.MessageContext;
import org.apache.cxf.jaxrs.model.wadl.Description;
import org.apache.cxf.jaxrs.model.wadl.Descriptions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistration;
import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistrationRepository;
import org.springframework.security.saml2.provider.service.web.DefaultRelyingPartyRegistrationResolver;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

@Path("/us")
@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
@Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
@Description(value = "User service", target = "resource")
@Service("userService")
@RequireSession
public class UserServiceImpl implements UserService {

    private final Logger logger = LoggerFactory.getLogger(UserServiceImpl.class);

    @Autowired
    private UserDao userDao;

    // Encodes passwords in addUser and changePassword, so the stored row only ever receives the
    // encoded form from these paths.
    @Resource(name = "passwordEncoder")
    private PasswordEncoder passwordEncoder;

    // Receives user and session change events. Update, status, delete and password events are
    // posted inside the transaction callback, before commit, while UserAddedEvent is posted after
    // its transaction has finished.
    @Autowired
    private EventBus eventBus;

    // Maps a random UUID session token to a SessionInfo. Login searches it through the "email"
    // search attribute, which the cache configuration must define, or getSearchAttribute fails.
    @Autowired
    @Qualifier("sessionCache")
    private Cache sessionCache;

    @Autowired
    private PlatformTransactionManager platformTransactionManager;

    // Built once in afterPropertiesSet and shared by every programmatic transaction in this class;
    // it stays null until then.
    private TransactionTemplate transactionTemplate;

    @Autowired
    private AuthenticationManager authenticationManager;

    @Autowired
    private TokenUtils tokenUtils;

    // Called during login between deleting the old user row and reading it back by email, so the
    // new session is built from whatever record exists after this call.
    @Autowired
    private AcoAfterLoginProcessing acoAfterLoginProcessing;

    // Used only when the session cache rejects a new login entry, to log the user out with their
    // email and external token.
    @Autowired
    private UserProxy userProxy;

    // Looked up by tenant id during SAML logout, and only for the identity provider's logout
    // endpoint.
    @Autowired
    private SSORepository ssoRepository;

    // Holds the local SAML tokens (name id, session index, format and qualifiers) that a later
    // logout request needs.
    @Autowired
    private Saml2UserInfoDao saml2UserInfoDao;

    // Resolved per request, with the tenant id as the registration id, to supply entity ids,
    // credentials and endpoints for SAML logout.
    @Autowired
    private RelyingPartyRegistrationRepository acoRelyingPartyRegistrationRepository;

    // Runs after injection. Without it transactionTemplate stays null, and every write endpoint
    // and retrieveSamlInfo fail with a NullPointerException.
    @PostConstruct
    public void afterPropertiesSet() {
        DefaultTransactionDefinition transactionDefinition = new DefaultTransactionDefinition();
        // REQUIRED joins a transaction already open on the calling thread instead of starting a
        // new one, so callbacks share it when one exists.
        transactionDefinition.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        // One template serves both the writing callbacks and the lookup in retrieveSamlInfo, so it
        // must allow writes.
        transactionDefinition.setReadOnly(false);

        transactionTemplate = new TransactionTemplate(platformTransactionManager, transactionDefinition);
    }

    // Turns the authenticated principal into a session token. Fixed external-id values become HTTP
    // errors; otherwise the stored user is replaced, all earlier sessions for the email are
    // evicted and a new one is cached. It carries @IgnoreSession, so the class-wide session marker
    // does not apply to it.
    @Override
    @GET
    @Path("/authenticate")
    @Descriptions({@Description(value = "Authenticates a user", target = "method"),
    @Description(value = "The current logged in user", target = "return"),
    @Description(value = "Request", target = "request"),
    @Description(value = "Response", target = "response")})
    @IgnoreSession
    public AuthenticationResponse authenticate(@Context MessageContext context) {
        // The checks below read the principal's external id, and a few fixed values are turned
        // into HTTP errors before anything is stored or evicted.
        User user = getCurrentUser();
        logger.info("authenticate invoked. user = {}", user);
        // noCreditUser answers 402 Payment Required. Because it is checked first, a refused login
        // leaves the stored user and the cache untouched.
        if (user.getExternalId().equals("noCreditUser")) {
            throw new WebApplicationException(Response.status(Response.Status.PAYMENT_REQUIRED).entity("No Concurrent Licences available").build());
        }
        // licenseIssues answers 406 Not Acceptable.
        if (user.getExternalId().equals("licenseIssues")) {
            throw new WebApplicationException(Response.status(Response.Status.NOT_ACCEPTABLE).entity("Check License with Administrator").build());
        }
        // unauthorized_422 uses the raw status 422, since Response.Status has no constant for it.
        if (user.getExternalId().equals("unauthorized_422")) {
            throw new WebApplicationException(Response.status(422).entity("Too many tries").build());
        }
        // Three values map to 401. Here the literal is the receiver of equals, but the earlier
        // checks call equals on the external id itself, so a null external id throws a
        // NullPointerException before this line.
        if ("noExist".equals(user.getExternalId()) || "unauthorized".equals(user.getExternalId()) || "noConnection".equals(user.getExternalId())) {
            //The user has no valid credentials, so an error is returned
            throw new WebApplicationException(Response.status(401).entity("Unauthorized").build());
        }

        // An existing record with the same email is deleted, not merged. Its id is first copied
        // onto the principal as oldId, which is the only trace of the old row left on the object
        // passed to addUser.
        User userInSession = userDao.findOneByEmail(user.getEmail());
        if (userInSession != null) {
            user.setOldId(userInSession.getId());
            // The delete runs in its own transaction and repeats the lookup inside it. Any
            // exception is logged and swallowed, so a failed delete does not stop the login.
            transactionTemplate.execute(new TransactionCallbackWithoutResult() {
                protected void doInTransactionWithoutResult(TransactionStatus transactionStatus) {
                    try {
                        //Remove the previously stored user
                        User userInSn = userDao.findOneByEmail(user.getEmail());
                        userDao.delete(userInSn);

                    } catch (Exception e) {
                        logger.error(" Error removing user on authenticate user = {}, error = {}, cause = {}", new Object[]{user, e.getMessage(), e.getCause()});
                    }
                }
            });
        }
        // After this the row is read back by email, and the session takes id, roles, tokens, group
        // and tenant from that stored copy rather than from the principal. If no row exists by
        // then, the getId call below throws a NullPointerException.
        acoAfterLoginProcessing.addUser(user);
        userInSession = userDao.findOneByEmail(user.getEmail());

        //Remove all user prior sessions
        Attribute<String> userIdSearchAttribute = this.sessionCache.getSearchAttribute("email");
        Query query = this.sessionCache.createQuery().includeKeys()
                .includeAttribute(userIdSearchAttribute)
                .addCriteria(userIdSearchAttribute.eq(user.getEmail())).end();
        Results sessionQueryResults = query.execute();
        if (sessionQueryResults.size() > 0) {
            for (Result result : sessionQueryResults.all()) {
                this.sessionCache.remove(result.getKey());
                // The cast holds because sessions are put under UUID keys, as in the put below.
                eventBus.post(new SessionInvalidatedEvent((UUID) result.getKey()));
            }
        }
        //can add new ones
        UUID uuid = UUID.randomUUID();
        Long id = userInSession.getId();
        Set<Role> roles = userInSession.getRoles();
        String username = userInSession.getUsername();
        String email = userInSession.getEmail();
        String externalToken = userInSession.getExternalToken();
        String externalId = userInSession.getExternalId();
        String groupId = userInSession.getGroupId();
        String userTenantId = userInSession.getTenantId();
        // SessionInfo stores the UUID as well, alongside the fields copied from the stored row.
        Element element = new Element(uuid, new SessionInfo(uuid, id, roles, username, email, externalToken, externalId, groupId, userTenantId));
        try {
            // If the put throws, the external login is ended through the proxy with the same email
            // and external token, and the exception is rethrown. The caller gets no token, but the
            // stored user row from above remains.
            this.sessionCache.put(element);
        } catch (Exception e) {
            logger.error(" There was an error adding element to session cache {}, user = {}, error = {}, cause = {}", new Object[]{element.toString(), user, e.getMessage(), e.getCause()});
            userProxy.logoutUser(user.getEmail(), user.getExternalToken());
            throw e;
        }
        // Stays empty when no message context is injected. Otherwise getSession() creates an HTTP
        // session if none exists, so a servlet session id is returned.
        String requestSessionId = "";
        if (context != null) {

            HttpServletRequest request = context.getHttpServletRequest();
            requestSessionId = request.getSession().getId();
        }
        // The response pairs the cache token (the uuid string) with the servlet session id.
        // extensionMobility comes from the principal, not from the stored row.
        AuthenticationResponse authenticationResponse = new AuthenticationResponse(id, roles, uuid.toString(), requestSessionId, user.isExtensionMobility());

        return authenticationResponse;
    }

    // Follows the same flow as authenticate for a SAML login, with two differences. Only three
    // fixed values are checked, so noExist, unauthorized and noConnection are not turned into 401.
    // The servlet session id in the response is always empty, because no message context is taken.
    @Override
    public AuthenticationResponse samlAuthenticate() {
        User user = getCurrentUser();
        logger.info("samlAuthenticate invoked. user = {}", user);
        if (user.getExternalId().equals("noCreditUser")) {
            throw new WebApplicationException(Response.status(Response.Status.PAYMENT_REQUIRED).entity("No Concurrent Licences available").build());
        }
        if (user.getExternalId().equals("licenseIssues")) {
            throw new WebApplicationException(Response.status(Response.Status.NOT_ACCEPTABLE).entity("Check License with Administrator").build());
        }
        if (user.getExternalId().equals("unauthorized_422")) {
            throw new WebApplicationException(Response.status(422).entity("Too many tries").build());
        }

        // As in authenticate, the stored row is deleted and rebuilt through
        // acoAfterLoginProcessing, and all cached sessions for the email are evicted before the
        // new UUID session is added.
        User userInSession = userDao.findOneByEmail(user.getEmail());
        if (userInSession != null) {
            user.setOldId(userInSession.getId());
            transactionTemplate.execute(new TransactionCallbackWithoutResult() {
                protected void doInTransactionWithoutResult(TransactionStatus transactionStatus) {
                    try {
                        //Remove the previously stored user
                        User userInSn = userDao.findOneByEmail(user.getEmail());
                        userDao.delete(userInSn);

                    } catch (Exception e) {
                        logger.error(" Error removing user on authenticate user = {}, error = {}, cause = {}", new Object[]{user, e.getMessage(), e.getCause()});
                    }
                }
            });
        }
        acoAfterLoginProcessing.addUser(user);
        userInSession = userDao.findOneByEmail(user.getEmail());

        //Remove all user prior sessions
        Attribute<String> userIdSearchAttribute = this.sessionCache.getSearchAttribute("email");
        Query query = this.sessionCache.createQuery().includeKeys()
                .includeAttribute(userIdSearchAttribute)
                .addCriteria(userIdSearchAttribute.eq(user.getEmail())).end();
        Results sessionQueryResults = query.execute();
        if (sessionQueryResults.size() > 0) {
            for (Result result : sessionQueryResults.all()) {
                this.sessionCache.remove(result.getKey());
                eventBus.post(new SessionInvalidatedEvent((UUID) result.getKey()));
            }
        }
        //can add new ones
        UUID uuid = UUID.randomUUID();
        Long id = userInSession.getId();
        Set<Role> roles = userInSession.getRoles();
        String username = userInSession.getUsername();
        String email = userInSession.getEmail();
        String externalToken = userInSession.getExternalToken();
        String externalId = userInSession.getExternalId();
        String groupId = userInSession.getGroupId();
        String userTenantId = userInSession.getTenantId();

        Element element = new Element(uuid, new SessionInfo(uuid, id, roles, username, email, externalToken, externalId, groupId, userTenantId));
        try {
            this.sessionCache.put(element);
        } catch (Exception e) {
            logger.error(" There was an error adding element to session cache {}, user = {}, error = {}, cause = {}", new Object[]{element.toString(), user, e.getMessage(), e.getCause()});
            // If the session cannot be cached, the external login is ended the same way as in
            // authenticate and the exception is rethrown.
            userProxy.logoutUser(user.getEmail(), user.getExternalToken());
            throw e;
        }

        String requestSessionId = "";

        AuthenticationResponse authenticationResponse = new AuthenticationResponse(id, roles, uuid.toString(), requestSessionId, user.isExtensionMobility());

        return authenticationResponse;
    }

    // The body only logs. It removes nothing from the session cache and posts no event, so any
    // session cleanup lies outside this method.
    @Override
    @DELETE
    @Path("/session/{sessionId}")
    @PreAuthorize("hasRole('ROLE_USER')")
    @IgnoreSession
    @Descriptions({@Description(value = "Invalidates a session", target = "method"),
    @Description(value = "Request", target = "request"),
    @Description(value = "Response", target = "response")})
    public void logout(
            @Description("User id")
            @PathParam("sessionId") UUID sessionId) {
        logger.debug("Logout comes here after cleaning session");
    }

    // Builds a service-provider-initiated SAML logout request for the caller's tenant and returns
    // its redirect target as the response entity. The target is only computed when the request
    // carries a saml2Info header. Without the header, or after a library error, the response is
    // 200 with a null entity.
    @Override
    @GET
    @Path("/logout/saml/{sessionId}")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Descriptions({@Description(value = "Invalidates a session", target = "method"),
            @Description(value = "Request", target = "request"),
            @Description(value = "Response", target = "response")})
    public Response samlLogout(
            @Description("User id")
            @PathParam("sessionId") UUID sessionId, @Context MessageContext context) {
        logger.debug("Logout comes here after cleaning session");
        User user = getCurrentUser();
        // Both stay null without a message context, but the resolver and the header read below
        // dereference request, so this method needs a context.
        HttpServletRequest request = null;
        HttpServletResponse response = null;
        if (context != null) {
            request = context.getHttpServletRequest();
            response = context.getHttpServletResponse();
        }

        // The tenant id serves as the relying-party registration id and also as the SSO repository
        // key.
        String registrationId = user.getTenantId();

        SSO ssoconfig = ssoRepository.findOneByTenant(registrationId);

        // resolved against this request, as the SAML login resolves it: {baseUrl} in the URLs
        RelyingPartyRegistration relyingPartyRegistration = new DefaultRelyingPartyRegistrationResolver(
                acoRelyingPartyRegistrationRepository).resolve(request, registrationId);

        // OneLogin settings keys are filled from the resolved registration: SP entity id, first
        // signing credential and ACS location, IdP entity id, SSO location and first verification
        // certificate. The IdP logout URL comes from the SSO record.
        Map<String,Object> samlData = new HashMap<>();
        samlData.put("onelogin.saml2.debug", true);
        // Both the logout request and the logout response are marked as signed, with RSA-SHA256 as
        // the signature algorithm.
        samlData.put("onelogin.saml2.security.logoutrequest_signed", true);
        samlData.put("onelogin.saml2.security.logoutresponse_signed", true);
        samlData.put("onelogin.saml2.security.signature_algorithm", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
        samlData.put("onelogin.saml2.sp.entityid", relyingPartyRegistration.getEntityId());
        samlData.put("onelogin.saml2.security.want_xml_validation", true);
        // Only the first signing credential is used. With none configured, next() throws
        // NoSuchElementException.
        samlData.put("onelogin.saml2.sp.x509cert", relyingPartyRegistration.getSigningX509Credentials().iterator().next().getCertificate());
        samlData.put("onelogin.saml2.sp.privatekey", relyingPartyRegistration.getSigningX509Credentials().iterator().next().getPrivateKey());
        samlData.put("onelogin.saml2.sp.assertion_consumer_service.url", relyingPartyRegistration.getAssertionConsumerServiceLocation());
        samlData.put("onelogin.saml2.sp.assertion_consumer_service.binding", "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST");
        samlData.put("onelogin.saml2.sp.single_logout_service.binding", "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect");
        // The SP logout URL is built from the request's scheme and server name only, so a
        // non-default port is not carried into it. The tenant id becomes the last path segment.
        samlData.put("onelogin.saml2.sp.single_logout_service.url",
                request.getScheme() + "://" + request.getServerName()
                        + "/acow-webapp/logout/saml2/sso/" + registrationId);
        samlData.put("onelogin.saml2.sp.nameidformat", "urn:oasis:names:tc:SAML:2.0:nameid-format:transient");

        samlData.put("onelogin.saml2.idp.entityid", relyingPartyRegistration.getAssertingPartyDetails().getEntityId());
        samlData.put("onelogin.saml2.idp.single_sign_on_service.url", relyingPartyRegistration.getAssertingPartyDetails().getSingleSignOnServiceLocation());
        samlData.put("onelogin.saml2.idp.single_sign_on_service.binding, = urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect", "");
        samlData.put("onelogin.saml2.idp.single_logout_service.url",ssoconfig.getiDPLogoutEndPoint());
        samlData.put("onelogin.saml2.idp.single_logout_service.binding",
                "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect");
        // Only the first verification certificate of the asserting party is passed on.
        samlData.put("onelogin.saml2.idp.x509cert", relyingPartyRegistration.getAssertingPartyDetails()
                .getVerificationX509Credentials().iterator().next().getCertificate());

        SettingsBuilder builder = new SettingsBuilder();

        // fromValues reads the map, and build produces the Saml2Settings handed to Auth below.
        Saml2Settings settings = builder.fromValues(samlData).build();
        // The header holds Base64 of "email:sessionIndex". For example, a header decoding to
        // "E:S1" gives email E and session index S1. Only the first two colon-separated parts are
        // read.
        String samlInfoEncoded = request.getHeader("saml2Info");
        String target = null;
        if (samlInfoEncoded != null) {
            byte[] samlInfoDecoded = Base64.decodeBase64(samlInfoEncoded);
            // Decoded with the platform default charset.
            String saml2Info = new String(samlInfoDecoded);
            // A decoded value without a colon is rejected with 406. A value such as "E:" passes
            // this check, but split drops the trailing empty part, so reading info[1] throws
            // ArrayIndexOutOfBoundsException.
            if (!saml2Info.contains(":")) {
                throw new WebApplicationException(Response.status(Response.Status.NOT_ACCEPTABLE).entity("Invalid Credentials").build());
            }
            String[] info = saml2Info.split(":");
            String email = info[0];
            String sessionIndexFromLocal = info[1];
            // The header email must match the principal's email, ignoring case, or the request is
            // refused with 406. This ties the stored token looked up below to the caller's own
            // email.
            if (user.getEmail() == null || !user.getEmail().equalsIgnoreCase(email)) {
                throw new WebApplicationException(Response.status(Response.Status.NOT_ACCEPTABLE).entity("Invalid Credentials").build());
            }
            // Finds the token stored at SAML login for this email and session index. Its name id,
            // session index, format and qualifiers go into the logout request.
            Saml2LocalAuthenticationToken saml2LocalAuthenticationToken = retrieveSamlInfo(email,
                    sessionIndexFromLocal);
            try {
                // With stay set to true, the library returns the logout request URL instead of
                // redirecting the servlet response. That URL becomes the response entity, and "/"
                // is passed as the return-to value.
                Auth auth = new Auth(settings, request, response);
                target = auth.logout("/", saml2LocalAuthenticationToken.getNameId(), saml2LocalAuthenticationToken.getSessionIndex(), true,
                        saml2LocalAuthenticationToken.getNameIdFormat(), saml2LocalAuthenticationToken.getNameidNameQualifier(),
                        saml2LocalAuthenticationToken.getNameidSPNameQualifier());
                List<String> errors = auth.getErrors();
                // The stored token is deleted only when the library reports no errors. On errors
                // it stays, and the response still carries the target.
                if (errors.isEmpty()) {
                    logger.info("SSO Logout Success");
                    deleteSamlInfo(saml2LocalAuthenticationToken);
                } else {
                    for (String error : errors) {
                        logger.error("SSO Logout Error");
                    }
                }
                return Response.ok().entity(target).build();
            } catch (SettingsException e) {
                logger.error("SSO Setting Error: ", e);
            } catch (IOException e) {
                logger.error("SSO Could Read Config: ", e);
            } catch (Exception e) {
                logger.error("SSO General Exception: ", e);
            }
        }
        return Response.ok().entity(target).build();
    }

    // Admin only. Wraps every stored user in the Users container inside a read-only transaction.
    @Override
    @GET
    @Path("/user")
    @PreAuthorize("hasRole('ROLE_ADMIN')")
    @Descriptions({@Description(value = "Lists all users", target = "method"),
    @Description(value = "All users", target = "return"),
    @Description(value = "Request", target = "request"),
    @Description(value = "Response", target = "response")})
    @Transactional(readOnly = true)
    public Users getUsers() {
        logger.info("getUsers invoked");
        Users users = new Users(userDao.findAll());
        return users;
    }

    @Override
    @GET
    @Path("/role")
    @PreAuthorize("hasRole('ROLE_ADMIN')")
    @Descriptions({@Description(value = "Lists all roles", target = "method"),
    @Description(value = "All roles", target = "return"),
    @Description(value = "Request", target = "request"),
    @Description(value = "Response", target = "response")})
    @Transactional(readOnly = true)
    public Roles getRoles() {
        logger.info("getRoles invoked");
        // Roles are the enum constants, not read from storage, so this list changes only when the
        // Role enum changes.
        Roles roles = new Roles(Arrays.asList(Role.values()));
        return roles;
    }

    // Answers 404 when no row has the id. Otherwise the caller must have the row's username or
    // hold ROLE_ADMIN, or gets 403.
    @Override
    @GET
    @Path("/user/{id}")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Descriptions({@Description(value = "Requests a specific user for a given id", target = "method"),
    @Description(value = "The requested user", target = "return"),
    @Description(value = "Request", target = "request"),
    @Description(value = "Response", target = "response")})
    @Transactional(readOnly = true)
    public User getUser(
            @Description("User id")
            @PathParam("id") Long id) {
        logger.info("getUser invoked. id = {}", id);
        UserDetails userDetails = getCurrentUser();

        User user = userDao.findOne(id);
        if (user != null) {
            // Ownership compares usernames, not ids.
            if (!userDetails.getUsername().equals(user.getUsername()) && !userDetails.getAuthorities().contains(Role.ROLE_ADMIN)) {
                throw new WebApplicationException(Response.status(Response.Status.FORBIDDEN).build());
            }
            return user;
        }
        throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity("Unknown user").build());
    }

    // Validates the body, encodes the password and creates the row, then answers 201 Created with
    // a Location built from the new id.
    @Override
    @POST
    @Path("/user")
    @PreAuthorize("hasRole('ROLE_ADMIN')")
    @Descriptions({@Description(value = "Adds a user", target = "method"),
    @Description(value = "The persisted instance of the user", target = "return"),
    @Description(value = "Request", target = "request"),
    @Description(value = "Response", target = "response")})
    public Response addUser(
            @Description("The user")
            User user, @Context UriInfo uriInfo) {
        logger.info("addUser invoked. user = {}", user);
        validateUser(user);
        // The raw password is replaced by its encoded form on the same object before storage, so
        // the entity in the response carries the encoded value.
        String rawPassword = user.getPassword();
        String encodedPassword = passwordEncoder.encode(rawPassword);
        user.setPassword(encodedPassword);

        // The create transaction has finished by the time UserAddedEvent is posted.
        transactionTemplate.execute(new TransactionCallbackWithoutResult() {
            protected void doInTransactionWithoutResult(TransactionStatus transactionStatus) {
                userDao.create(user);
            }
        });
        eventBus.post(new UserAddedEvent(user));

        // The id is read from the user object after create has run.
        URI uri = uriInfo.getAbsolutePathBuilder().path("/user/" + String.valueOf(user.getId())).build(new Object[0]);
        return Response.created(uri).entity(user).build();
    }

    // The caller must be an admin, or must own the row and keep the same username in the body. A
    // 403 or 404 is thrown inside the transaction callback, and TransactionTemplate rolls back on
    // that runtime exception.
    @Override
    @PUT
    @Path("/user/{id}")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Descriptions({@Description(value = "Updates an existing user", target = "method"),
    @Description(value = "The updated instance of the user", target = "return"),
    @Description(value = "Request", target = "request"),
    @Description(value = "Response", target = "response")})
    public User updateUser(
            @Description("User id")
            @PathParam("id") final Long id,
            @Description("The user")
            final User user) {
        logger.info("updateUser invoked. id = {}, user = {}", id, user);
        final UserDetails userDetails = getCurrentUser();
        // validateUser also requires a non-empty password, so an update body must carry one even
        // though the copy below never writes the password.
        validateUser(user);

        User updatedUser = transactionTemplate.execute(new TransactionCallback<User>() {
            @Override
            public User doInTransaction(TransactionStatus transactionStatus) {
                User existingUser = userDao.findOne(id);
                if (existingUser != null) {
                    // Example: caller "bob" updating the row of "bob" with body username "bob"
                    // passes. The same call with body username "rob" is refused unless bob holds
                    // ROLE_ADMIN.
                    if (!((userDetails.getUsername().equals(existingUser.getUsername())) && (userDetails.getUsername().equals(user.getUsername())))
                            && !userDetails.getAuthorities().contains(Role.ROLE_ADMIN)) {
                        throw new WebApplicationException(Response.status(Response.Status.FORBIDDEN).build());
                    }
                    // Snapshot of the row before the copy; UserUpdatedEvent carries it together
                    // with the updated row.
                    User oldUser = new User();
                    BeanUtils.copyProperties(existingUser, oldUser);
                    // Admins overwrite every property except id and password, and other callers
                    // also keep roles and enabled unchanged. Properties are copied as given in the
                    // body, null values included.
                    BeanUtils.copyProperties(user, existingUser, userDetails.getAuthorities().contains(Role.ROLE_ADMIN)
                            ? new String[]{"id", "password"} : new String[]{"id", "password", "roles", "enabled"});
                    userDao.update(existingUser);
                    // Flushing before the event makes database errors surface before listeners
                    // run; the event is still posted before commit.
                    transactionStatus.flush();
                    eventBus.post(new UserUpdatedEvent(existingUser, oldUser));
                    return existingUser;
                }
                throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity("Unknown user").build());
            }
        });
        return updatedUser;
    }

    @Override
    @PUT
    @Path("/user/{id}/enable")
    @PreAuthorize("hasRole('ROLE_ADMIN')")
    @Descriptions({@Description(value = "Enables an existing user", target = "method"),
    @Description(value = "Request", target = "request"),
    @Description(value = "Response", target = "response")})
    public void enableUser(
            @Description("User id")
            @PathParam("id") Long id) {
        logger.info("enableUser invoked. id = {}", id);
        enableDisableUser(id, Boolean.valueOf(true));
    }

    @Override
    @PUT
    @Path("/user/{id}/disable")
    @PreAuthorize("hasRole('ROLE_ADMIN')")
    @Descriptions({@Description(value = "Enables an existing user", target = "method"),
    @Description(value = "Request", target = "request"),
    @Description(value = "Response", target = "response")})
    public void disableUser(
            @Description("User id")
            @PathParam("id") final Long id) {
        logger.info("disableUser invoked. id = {}", id);
        enableDisableUser(id, Boolean.valueOf(false));
    }

    // Shared by enableUser and disableUser. Sets the flag, updates, flushes and posts
    // UserStatusChangedEvent with the id and the new state. A missing id answers 404 and rolls
    // back.
    private void enableDisableUser(final Long id, final Boolean enabled) {
        transactionTemplate.execute(new TransactionCallbackWithoutResult() {
            protected void doInTransactionWithoutResult(TransactionStatus transactionStatus) {
                User user = userDao.findOne(id);
                if (user != null) {
                    // Setting the value the row already has still updates and posts an event;
                    // unlike role changes, there is no no-change check here.
                    user.setEnabled(enabled);
                    userDao.update(user);
                    transactionStatus.flush();
                    eventBus.post(new UserStatusChangedEvent(user.getId(), enabled));
                    return;
                }
                throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity("Unknown user").build());
            }
        });
    }

    @Override
    @DELETE
    @Path("/user/{id}")
    @PreAuthorize("hasRole('ROLE_ADMIN')")
    @Descriptions({@Description(value = "Deletes an existing user", target = "method"),
    @Description(value = "Request", target = "request"),
    @Description(value = "Response", target = "response")})
    public void deleteUser(
            @Description("User id")
            @PathParam("id") final Long id) {
        logger.info("deleteUser invoked. id = {}", id);
        // Deletes inside a transaction and posts UserRemovedEvent with the removed object after
        // the flush. A missing id answers 404.
        transactionTemplate.execute(new TransactionCallbackWithoutResult() {
            protected void doInTransactionWithoutResult(TransactionStatus transactionStatus) {
                User user = userDao.findOne(id);
                if (user != null) {
                    userDao.delete(user);
                    transactionStatus.flush();
                    eventBus.post(new UserRemovedEvent(user));
                    return;
                }
                throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity("Unknown user").build());
            }
        });
    }

    @Override
    @PUT
    @Path("/user/{id}/role/{role}")
    @PreAuthorize("hasRole('ROLE_ADMIN')")
    @Descriptions({@Description(value = "Assigns a role to a user", target = "method"),
    @Description(value = "Request", target = "request"),
    @Description(value = "Response", target = "response")})
    public Response addRoleToUser(
            @Description("User id")
            @PathParam("id") Long id,
            @Description("Role")
            @PathParam("role") Role role) {
        logger.info("addRoleToUser invoked. id = {}, role = {}", id, role);
        return addRemoveRoleFromUser(id, role, Boolean.valueOf(true));
    }

    @Override
    @DELETE
    @Path("/user/{id}/role/{role}")
    @PreAuthorize("hasRole('ROLE_ADMIN')")
    @Descriptions({@Description(value = "Unassigns a role to a user", target = "method"),
    @Description(value = "Request", target = "request"),
    @Description(value = "Response", target = "response")})
    public Response removeRoleFromUser(
            @Description("User id")
            @PathParam("id") Long id,
            @Description("Role")
            @PathParam("role") Role role) {
        logger.info("removeRoleFromUser invoked. id = {}, role = {}", id, role);
        return addRemoveRoleFromUser(id, role, Boolean.valueOf(false));
    }

    // Returns 304 Not Modified when the role set already matches the request, such as adding
    // ROLE_ADMIN to a user who has it. Otherwise it changes the set in place, updates, flushes and
    // answers 200 with the user. No event is posted for role changes.
    private Response addRemoveRoleFromUser(final Long id, final Role role, final Boolean add) {
        Response response = this.transactionTemplate.execute(new TransactionCallback<Response>() {
            @Override
            public Response doInTransaction(TransactionStatus transactionStatus) {
                User user = userDao.findOne(id);
                if (user != null) {
                    if ((add.booleanValue()) && (user.getRoles().contains(role))) {
                        return Response.notModified().build();
                    }
                    if ((!add.booleanValue()) && (!user.getRoles().contains(role))) {
                        return Response.notModified().build();
                    }
                    User oldUser = new User();
                    BeanUtils.copyProperties(user, oldUser);
                    if (add.booleanValue()) {
                        user.getRoles().add(role);
                    } else {
                        user.getRoles().remove(role);
                    }
                    userDao.update(user);
                    transactionStatus.flush();
                    return Response.ok(user).build();
                }
                throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity("Unknown user").build());
            }
        });
        return response;
    }

    // The request body is the new raw password. It is checked for emptiness before any lookup,
    // then encoded and stored if the caller owns the row or is an admin. A wrong caller gets 403
    // and a missing id 404.
    @Override
    @PUT
    @Path("/user/{id}/password")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Descriptions({@Description(value = "Unassigns a role to a user", target = "method"),
    @Description(value = "Request", target = "request"),
    @Description(value = "Response", target = "response")})
    public void changePassword(
            @Description("User id")
            @PathParam("id") final Long id,
            @Description("New password")
            final String newPassword) {
        final UserDetails userDetails = getCurrentUser();
        logger.info("changePassword invoked. userDetails = {}, id = {}", userDetails, id);
        validatePassword(newPassword);

        transactionTemplate.execute(new TransactionCallbackWithoutResult() {
            protected void doInTransactionWithoutResult(TransactionStatus transactionStatus) {
                User user = userDao.findOne(id);
                if (user != null) {
                    if ((!userDetails.getUsername().equals(user.getUsername())) && (!userDetails.getAuthorities().contains(Role.ROLE_ADMIN))) {
                        throw new WebApplicationException(Response.status(Response.Status.FORBIDDEN).build());
                    }
                    String encodedPassword = passwordEncoder.encode(newPassword);
                    user.setPassword(encodedPassword);
                    userDao.update(user);
                    transactionStatus.flush();
                    // Only the user id travels in the event, not the password.
                    eventBus.post(new UserPasswordChangedEvent(user.getId()));
                    return;
                }
                throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).entity("Unknown user").build());
            }
        });
    }

    // Persists the token in its own transaction. Any exception is logged and turned into false
    // instead of propagating, so callers learn of a failure only through the result.
    @Override
    public boolean storeSamlInfo(Saml2LocalAuthenticationToken saml2LocalAuthenticationToken) {
        Boolean saved = this.transactionTemplate.execute(new TransactionCallback<Boolean>() {
            @Override
            public Boolean doInTransaction(TransactionStatus transactionStatus) {
                try {
                    saml2UserInfoDao.create(saml2LocalAuthenticationToken);
                    return true;
                } catch (Exception e) {
                    logger.error(" Error adding saml2LocalAuthenticationToken to the DB, user = {}, error = {}, cause = {}", new Object[]{saml2LocalAuthenticationToken, e.getMessage(), e.getCause()});
                }
                return false;
            }
        });
        return saved;
    }

    // Same pattern as storeSamlInfo: failures are logged and returned as false. samlLogout does
    // not read the result.
    @Override
    public boolean deleteSamlInfo(Saml2LocalAuthenticationToken saml2LocalAuthenticationToken) {
        Boolean saved = this.transactionTemplate.execute(new TransactionCallback<Boolean>() {
            @Override
            public Boolean doInTransaction(TransactionStatus transactionStatus) {
                try {
                    saml2UserInfoDao.delete(saml2LocalAuthenticationToken);
                    return true;
                } catch (Exception e) {
                    logger.error(" Error adding saml2LocalAuthenticationToken to the DB, user = {}, error = {}, cause = {}", new Object[]{saml2LocalAuthenticationToken, e.getMessage(), e.getCause()});
                }
                return false;
            }
        });
        return saved;
    }

    // Returns whatever the DAO finds for the email and session-index pair, looked up inside the
    // shared transaction template.
    @Override
    public Saml2LocalAuthenticationToken retrieveSamlInfo(String email, String sessionIndex) {
        Saml2LocalAuthenticationToken saml2LocalAuthenticationToken = this.transactionTemplate.execute(new TransactionCallback<Saml2LocalAuthenticationToken>() {
            @Override
            public Saml2LocalAuthenticationToken doInTransaction(TransactionStatus transactionStatus) {
                Saml2LocalAuthenticationToken saml2LocalAuthenticationToken = saml2UserInfoDao.findOneByEmailAndSessionIndex(email, sessionIndex);
                return saml2LocalAuthenticationToken;
            }
        });
        return saml2LocalAuthenticationToken;
    }

    // Each check answers 400 with a message, in the order user, username, email, password, so only
    // the first problem is reported.
    private void validateUser(User user) {
        if (user == null) {
            throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).entity("Empty or missing user").build());
        }
        if ((user.getUsername() == null) || ("".equals(user.getUsername()))) {
            throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).entity("Empty or missung username").build());
        }
        if ((user.getEmail() == null) || ("".equals(user.getEmail()))) {
            throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).entity("Empty or missing email").build());
        }
        validatePassword(user.getPassword());
    }

    // Only null and the empty string are rejected; no length or content rules apply.
    private void validatePassword(String password) {
        if ((password == null) || ("".equals(password))) {
            throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).entity("Empty or missing password").build());
        }
    }

    // Assumes an authentication is present and its principal is this module's User; otherwise a
    // NullPointerException or ClassCastException follows. Login, SAML logout and every ownership
    // check go through here.
    private User getCurrentUser() {
        return (User) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
    }

    // These accessors let the dependencies be set directly instead of by field injection.
    public void setUserDao(UserDao userDao) {
        this.userDao = userDao;
    }

    public void setEventBus(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    public void setPasswordEncoder(PasswordEncoder passwordEncoder) {
        this.passwordEncoder = passwordEncoder;
    }

    public void setSessionCache(Cache sessionCache) {
        this.sessionCache = sessionCache;
    }

    // Setting the manager after afterPropertiesSet has run does not change transactionTemplate,
    // which keeps the manager it was built with.
    public void setPlatformTransactionManager(PlatformTransactionManager platformTransactionManager) {
        this.platformTransactionManager = platformTransactionManager;
    }

    public TokenUtils getTokenUtils() {
        return this.tokenUtils;
    }

    public void setTokenUtils(TokenUtils tokenUtils) {
        this.tokenUtils = tokenUtils;
    }

    public AuthenticationManager getAuthenticationManager() {
        return this.authenticationManager;
    }

    public void setAuthenticationManager(AuthenticationManager authenticationManager) {
        this.authenticationManager = authenticationManager;
    }
}
