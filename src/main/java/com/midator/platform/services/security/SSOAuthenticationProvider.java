/*
 * Completes a SAML login in Spring Security by turning a Saml2LocalAuthentication into a
 * Saml2LocalAuthenticationToken for the user fetched from the user proxy. The login goes ahead
 * only if AuthenticationCheckerServiceImpl stamped the operator's first-flow mark within the last
 * 60 seconds, and the mark is cleared here so each stamp serves one login. Proxy markers for a
 * missing, unauthorized or unreachable user make the method return null. Licensing markers still
 * produce a token, limited to ROLE_USER with a local source. The finished token carries the SAML
 * name id fields and session index and is placed in the security context.
 */
package com.midator.platform.services.security;

import com.midator.platform.acoserver.proxy.user.UserProxy;
import com.midator.platform.log.HttpAppender;
import com.midator.platform.mongo.model.Operator;
import com.midator.platform.mongo.repository.OperatorRepository;
import com.midator.platform.services.security.model.AuthenticationSource;
import com.midator.platform.services.security.model.Role;
import com.midator.platform.services.security.model.Saml2LocalAuthenticationToken;
import com.midator.platform.services.security.model.User;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.Set;

import javax.annotation.Resource;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;

/**
 * Authentication Provider for SSO.
 * 
 */
@Component
public class SSOAuthenticationProvider implements AuthenticationProvider {

    private final Logger logger = LoggerFactory.getLogger(SSOAuthenticationProvider.class);

    @Resource(name = "passwordEncoder")
    private PasswordEncoder passwordEncoder;
    @Autowired
    private UserProxy userProxy;
    @Autowired
    private OperatorRepository operatorRepository;

    /**
     * The name id arguments are ignored; everything is read from the authentication itself.
     */
    public Authentication authenticate(Authentication authentication, String nameId, String nameIdFormat, String nameIdQualifier,
            String spNameIdQualifier) throws AuthenticationException {
        return authenticate(authentication);
    }

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        String userName = authentication.getName();
        Authentication auth = null;
        User user = null;
        // The cast sits before the try, so an authentication of any other type ends in a
        // ClassCastException instead of a null return.
        Saml2LocalAuthentication saml2LocalAuthentication = (Saml2LocalAuthentication) authentication;

        try {
            logger.debug("Trying to authenticate User in aCO Server");
            // The username from the SAML attribute is used here and for the first-flow check;
            // authentication.getName() only appears in the error log.
            user = userProxy.getUser(saml2LocalAuthentication.getUsernameFromAttribute(), "", true);

            boolean isFirstFlowChecked = isFirstFlowChecked(saml2LocalAuthentication.getUsernameFromAttribute());
            if (!isFirstFlowChecked) {
                return null;
            }

            try {
                if ("noExist".equals(user.getExternalId()) || "unauthorized".equals(user.getExternalId())
                        || "noConnection".equals(user.getExternalId())) {
                    return null;
                } else {
                    // These users get a fixed password value, ROLE_USER only and a local source,
                    // so a token can still be built for them.
                    if ("noCreditUser".equals(user.getExternalId()) || "licenseIssues".equals(user.getExternalId())
                            || "unauthorized_422".equals(user.getExternalId())) {
                        user.setPassword("noCreditUser");
                        Set<com.midator.platform.services.security.model.Role> roles = ImmutableSet.of(Role.ROLE_USER);
                        user.setRoles(roles);
                        user.setAuthenticationSource(AuthenticationSource.LOCAL);
                    }
                    logger.debug("Trying to encrypt password");
                    // Whatever password the user holds, real or the fixed value, is stored encoded
                    // before it becomes the token's credentials.
                    user.setPassword(passwordEncoder.encode(user.getPassword()));

                    Collection<? extends GrantedAuthority> authorities = user.getAuthorities();
                    auth = new Saml2LocalAuthenticationToken(user, user.getPassword(), authorities);

                    ((Saml2LocalAuthenticationToken) auth).setNameId(saml2LocalAuthentication.getNameId());
                    ((Saml2LocalAuthenticationToken) auth).setNameIdFormat(saml2LocalAuthentication.getNameIdFormat());
                    ((Saml2LocalAuthenticationToken) auth).setNameidNameQualifier(saml2LocalAuthentication.getNameidNameQualifier());
                    ((Saml2LocalAuthenticationToken) auth)
                            .setNameidSPNameQualifier(saml2LocalAuthentication.getNameidSPNameQualifier());
                    ((Saml2LocalAuthenticationToken) auth).setSessionIndex(saml2LocalAuthentication.getSessionIndex());

                    SecurityContextHolder.getContext().setAuthentication(auth);

                }
            } catch (Exception e) {
                // Errors here are logged only at debug and fall through to the final return. The
                // result is null if the failure came before the token was built, and the token
                // otherwise.
                logger.debug("Internatl error on SSOAuthenticationProvider.authenticate: " + e.getStackTrace());
            }
        } catch (Exception e) {
            logger.error(HttpAppender.HTTP_CRITICAL, "Error trying to get the user from aCO Server user = {}, error = {}, cause = {} ",
                    new Object[] { userName, e.getMessage(), e.getCause() });
            return null;
        }

        return auth;
    }

    @Override
    public boolean supports(Class<?> authenticationType) {
        // Accepts every authentication type, so any token offered to this provider reaches the
        // cast in authenticate.
        return true;
    }

    /**
     * Returns true only for an operator whose first-flow flag is set and whose stamp lies strictly
     * inside the last 60 seconds. With now at 1,000,000 ms the lower bound is 940,000: a stamp of
     * 990,000 passes, while 930,000 or 1,000,000 fails. A null stamp or a repository error is
     * caught and reported as false.
     */
    private boolean isFirstFlowChecked(String userName) {
        boolean isFirstFlowFine = false;
        try {
            Operator operator = operatorRepository.findByEmail(userName);
            if (operator != null && operator.isSsoFirstFlowLogged()) {
                DateTime dateTimeNow = DateTime.now(DateTimeZone.UTC);
                long now = dateTimeNow.getMillis();
                long logged = operator.getSsoFirstFlowLoggedTime().getMillis();
                long nowMinus30Second = dateTimeNow.minusSeconds(60).getMillis();
                if ((now > logged) && (logged > nowMinus30Second)) {
                    isFirstFlowFine = true;
                    // Clearing and saving the flag makes the mark single-use, so a second SAML
                    // login inside the window is refused.
                    operator.setSsoFirstFlowLogged(false);
                    operatorRepository.update(operator);
                } else {
                    logger.error("Temporal User expired now:" + now + " > logged:" + logged + " > nowMinus30Second:" + nowMinus30Second);
                }
            } else {
                logger.error("Is not first flow for user " + userName + " or user not exist on DB");
            }
        } catch (Exception e) {
            logger.error("Error getting temporal User");
        }
        return isFirstFlowFine;

    }

}
