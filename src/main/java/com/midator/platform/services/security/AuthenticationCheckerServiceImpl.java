/*
 * Decides, for a username posted as JSON, whether that operator logs in through SSO, and prepares
 * the SSO login when it does. The operator is found by email and must carry both a tenant and a
 * group. Its tenant-and-group SSO configuration is then read. When that configuration is enabled,
 * the user is validated through the user proxy, licensing markers become error statuses, and the
 * operator is stamped with a first-flow flag and the UTC time.
 * SSOAuthenticationProvider.isFirstFlowChecked accepts that stamp only within 60 seconds and then
 * clears it, so this call must come shortly before the SAML login.
 */
package com.midator.platform.services.security;

import com.midator.platform.acoserver.proxy.user.UserProxy;
import com.midator.platform.mongo.model.Operator;
import com.midator.platform.mongo.model.SSO;
import com.midator.platform.mongo.repository.OperatorRepository;
import com.midator.platform.mongo.repository.SSORepository;
import com.midator.platform.services.common.security.cxf.IgnoreSession;
import com.midator.platform.services.security.model.User;
import com.midator.platform.services.security.persistence.UserDao;

import javax.annotation.Resource;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.apache.cxf.jaxrs.model.wadl.Description;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

@Path("/authentication")
@Produces({ "application/json", "application/xml" })
@Consumes({ "application/json", "application/xml" })
@Description(value = "User service", target = "resource")
@Service("authenticationCheckerService")
public class AuthenticationCheckerServiceImpl implements AuthenticationCheckerService {

    private final Logger logger = LoggerFactory.getLogger(UserServiceImpl.class);

    @Autowired
    private UserDao userDao;
    @Autowired
    private SSORepository ssoRepository;
    @Autowired
    private OperatorRepository operatorRepository;
    @Autowired
    private UserProxy userProxy;
    @Resource(name = "passwordEncoder")
    private PasswordEncoder passwordEncoder;

    @Override
    @POST
    @Path("/method")
    @IgnoreSession
    public Response authenticationMethod(JSONObject userDataJson) {
        // A null body or a missing key yields null, which ends in 400; a non-string value under
        // the key fails the cast.
        String username = userDataJson != null && userDataJson.containsKey("username") ? (String) userDataJson.get("username") : null;
        logger.info("authentication method invoked. user = {}", username);

        Operator operator = null;

        if (username != null) {
            // The username is matched against the operator's email; no match leaves operator null
            // and also leads to 400.
            operator = operatorRepository.findByEmail(username);
        }
        if (operator != null) {
            if (operator.getTenantId() == null) {
                throw new WebApplicationException(Response.status(422).entity("Tenant Not Found").build());
            }

            if (operator.getGroupId() == null) {
                throw new WebApplicationException(Response.status(422).entity("Group Not Found").build());
            }

            logger.info("Checking authentication method. user = {}", username);
            SSO ssoConfiguration = ssoRepository.findOneByTenantAndGroup(operator.getTenantId(), operator.getGroupId());
            // Starts with isSSO false and a null email and tenant, which is what the caller gets
            // when SSO is absent or disabled.
            AuthenticationMethod authenticationMethod = new AuthenticationMethod();
            if (ssoConfiguration != null && ssoConfiguration.getEnabled()) {
                User user = userProxy.validateUser(username);
                // The external id carries status markers from the proxy: noCreditUser maps to 402,
                // licenseIssues to 406 and unauthorized_422 to 422. Any other value continues,
                // including the markers that SSOAuthenticationProvider later turns into a null
                // result.
                if ("noCreditUser".equals(user.getExternalId())) {
                    throw new WebApplicationException(
                            Response.status(Response.Status.PAYMENT_REQUIRED).entity("No Concurrent Licences available").build());
                } else if ("licenseIssues".equals(user.getExternalId())) {
                    throw new WebApplicationException(
                            Response.status(Response.Status.NOT_ACCEPTABLE).entity("Check License with Administrator").build());
                } else if ("unauthorized_422".equals(user.getExternalId())) {
                    throw new WebApplicationException(Response.status(422).entity("Too many tries").build());
                }
                try {
                    // Sets the single-use mark that SSOAuthenticationProvider reads; any failure
                    // saving it becomes a 422, and no SSO answer is returned.
                    operator.setSsoFirstFlowLogged(true);
                    operator.setSsoFirstFlowLoggedTime(DateTime.now(DateTimeZone.UTC));
                    operatorRepository.update(operator);
                } catch (Exception e) {
                    throw new WebApplicationException(
                            Response.status(422).entity("Check operator sso with Administrator").build());
                }
                user.setEmail(username);

                // The email comes from the stored operator record, not from the request body.
                authenticationMethod.setEmail(operator.getEmail());
                authenticationMethod.setTenantId(operator.getTenantId());

                logger.info("SSO authentication method. user = {}", username);
                authenticationMethod.setSSO(true);
            }
            // 202 is returned for both SSO and non-SSO operators; only isSSO tells them apart.
            return Response.status(Response.Status.ACCEPTED).entity(authenticationMethod).build();
        }

        return Response.status(Response.Status.BAD_REQUEST).build();
    }

    // Response body of authenticationMethod, filled only through its setters.
    class AuthenticationMethod {
        private boolean isSSO;
        private String email;
        private String tenantId;

        public boolean isSSO() {
            return isSSO;
        }

        public void setSSO(boolean SSO) {
            isSSO = SSO;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getTenantId() {
            return tenantId;
        }

        public void setTenantId(String tenantId) {
            this.tenantId = tenantId;
        }

    }
}
