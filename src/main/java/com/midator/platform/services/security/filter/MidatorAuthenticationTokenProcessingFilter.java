/*
 * Spring Security filter that authenticates a request from an access token, taken from the
 * Access-Token header or, failing that, the first accessToken request parameter. TokenUtils
 * decrypts and validates the token, the user named in element 2 of the result is loaded, and a
 * MidatorPlatformAuthenticationTokenAuthentication with that user's authorities is put in
 * SecurityContextHolder. Requests with neither source fall through to HTTP Basic handling in the
 * parent class.
 */
package com.midator.platform.services.security.filter;

import com.midator.platform.services.security.MidatorPlatformAuthenticationTokenAuthentication;
import com.midator.platform.services.security.utils.TokenUtils;

import java.io.IOException;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.authentication.www.BasicAuthenticationFilter;

public class MidatorAuthenticationTokenProcessingFilter extends BasicAuthenticationFilter {
    private final Logger logger = LoggerFactory.getLogger(MidatorAuthenticationTokenProcessingFilter.class);

    @Autowired
    private UserDetailsService userDetailsService;

    @Autowired
    private TokenUtils tokenUtils;

    public MidatorAuthenticationTokenProcessingFilter(AuthenticationManager authenticationManager, AuthenticationEntryPoint authenticationEntryPoint) {
        super(authenticationManager, authenticationEntryPoint);
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {
        String token;
        token = request.getHeader("Access-Token");
        // The header wins over the parameter; the parameter is consulted only when the header is
        // absent, and an empty header is still used as the token.
        if (token == null) {
        	Map<String, String[]> parms = request.getParameterMap();    
			if(!parms.containsKey("accessToken")) {
				// With no token at all, Basic authentication decides and this filter does nothing
				// more.
				super.doFilterInternal(request, response, filterChain);
            	return;
			}else{
				// Only the first value of a repeated accessToken parameter is used.
				token = parms.get("accessToken")[0];
			}
            
            
        }

        try {
            String[] decriptedToken = tokenUtils.decryptAndValidateToken(token);

            UserDetails userDetails = userDetailsService.loadUserByUsername(decriptedToken[2]);
            // A null user leaves the context untouched, and the request still proceeds.
            if (userDetails != null) {
                final Authentication authentication = new MidatorPlatformAuthenticationTokenAuthentication(userDetails.getAuthorities(), token, userDetails);
                SecurityContextHolder.getContext().setAuthentication(authentication);
            }
        } catch (AuthenticationException ae) {
            // Failures of type AuthenticationException are logged and the request continues
            // unauthenticated; other exceptions propagate.
            logger.error(" Unable to authenticate with token", ae);
        }
        // On the token path the chain is always continued, whether or not authentication was set.
        filterChain.doFilter(request, response);

    }

    /**
     * These accessors let the collaborators be set in addition to field injection.
     */
    public UserDetailsService getUserDetailsService() {
        return userDetailsService;
    }

    public void setUserDetailsService(UserDetailsService userDetailsService) {
        this.userDetailsService = userDetailsService;
    }

    public TokenUtils getTokenUtils() {
        return tokenUtils;
    }

    public void setTokenUtils(TokenUtils tokenUtils) {
        this.tokenUtils = tokenUtils;
    }

}
