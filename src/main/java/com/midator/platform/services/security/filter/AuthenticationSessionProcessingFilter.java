/*
 * Spring Security filter that authenticates requests from a cached session before falling back to
 * HTTP Basic. It refuses every request while the shared server token is missing or flagged. When
 * the FP-UUID header holds a value, it looks the UUID up in the session cache, loads the session's
 * user by email and installs an authenticated token in SecurityContextHolder, the same holder from
 * which SessionRequestHandler reads the principal. Requests without the header get the parent
 * class's Basic handling.
 */
package com.midator.platform.services.security.filter;

import com.midator.platform.services.common.util.AcoToken;
import com.midator.platform.services.security.model.SessionInfo;

import java.io.IOException;
import java.util.Collection;
import java.util.UUID;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheStoreHelper;
import net.sf.ehcache.Element;
import net.sf.ehcache.store.Store;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.authentication.www.BasicAuthenticationFilter;
import org.springframework.stereotype.Component;

@Component
public class AuthenticationSessionProcessingFilter extends BasicAuthenticationFilter {

    /**
     * Same header name as SessionRequestHandler reads.
     */
    private static final String FP_UUID_HEADER_NAME = "FP-UUID";

    @Autowired
    @Qualifier("sessionCache")
    private Cache sessionCache;


    @Autowired
    private UserDetailsService userDetailsService;

    /**
     * Holder of the server token; its state gates every request before any authentication is
     * tried.
     */
    @Autowired
    private AcoToken acoServerToken;





    private final Logger logger = LoggerFactory.getLogger(AuthenticationSessionProcessingFilter.class);

    public AuthenticationSessionProcessingFilter(AuthenticationManager authenticationManager, AuthenticationEntryPoint authenticationEntryPoint) {
        super(authenticationManager, authenticationEntryPoint);
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {


        // A missing server token ends the request with status 417 and no further chain processing.
        if (acoServerToken.getAcoServerToken()==null) {
            logger.error("Server Down or something else");
            response.setStatus(417);
            return;
        }


        // The literal licenseIssues is treated as a flag rather than a token and answered with
        // 406.
        if (acoServerToken.getAcoServerToken().equals("licenseIssues")) {
            logger.error("License Issues");
            response.setStatus(406);
            return;
        }
        final String fpUuid = request.getHeader(FP_UUID_HEADER_NAME);

        // The literal string null also counts as absent, so a client sending FP-UUID: null gets
        // Basic authentication.
        if  ( fpUuid == null || fpUuid.isEmpty() || fpUuid.equals("null") ) {
            //Without a session, Basic authentication in the parent class takes over.
            super.doFilterInternal(request, response, filterChain);
        } else {
                
            // A malformed header value throws IllegalArgumentException out of the filter.
            final UUID uuid = UUID.fromString(fpUuid);
            final Store stCache = new CacheStoreHelper(sessionCache).getStore();
            // Only the presence of a SessionInfo value is checked here; expiry is tested in
            // SessionRequestHandler.
            final Element element = stCache.get(uuid);

            if (element != null && element.getObjectValue() != null) {

                final SessionInfo sessionInfo = (SessionInfo) element.getObjectValue();

                final UserDetails user = userDetailsService.loadUserByUsername(sessionInfo.getEmail());

                final Collection<? extends GrantedAuthority> authorities = user.getAuthorities();
                // The constructor that takes authorities marks the token authenticated without
                // going through the AuthenticationManager.
                final Authentication auth = new UsernamePasswordAuthenticationToken(user, user.getPassword(), authorities);
                SecurityContextHolder.getContext().setAuthentication(auth);
            } else {
                // An unknown UUID is only logged; the chain continues without an authentication
                // being set.
                logger.warn("Unknown session. uuid = {}", uuid);
            }
            filterChain.doFilter(request, response);

        }

    }



    /**
     * Replaces the injected session cache.
     */
    public void setSessionCache(Cache sessionCache) {
        this.sessionCache = sessionCache;
    }
    


}
