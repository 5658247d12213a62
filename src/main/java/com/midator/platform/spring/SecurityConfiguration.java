package com.midator.platform.spring;

import com.midator.platform.services.security.AcoAuthenticationProvider;
import com.midator.platform.services.security.MidatorPlatformDaoAuthenticationProvider;
import com.midator.platform.services.security.MidatorPlatformUserDetailsContextMapper;
import com.midator.platform.services.security.SSOAuthenticationProvider;
import com.midator.platform.services.security.Saml2AuthenticationSuccessHandler;
import com.midator.platform.services.security.Saml2LocalAuthenticationConverter;
import com.midator.platform.services.security.filter.AuthenticationSessionProcessingFilter;
import com.midator.platform.services.security.filter.MidatorAuthenticationTokenProcessingFilter;
import com.midator.platform.services.security.model.User;
import com.midator.platform.services.security.persistence.UserDao;

import java.util.Arrays;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.ldap.DefaultSpringSecurityContextSource;
import org.springframework.security.ldap.authentication.BindAuthenticator;
import org.springframework.security.ldap.authentication.LdapAuthenticationProvider;
import org.springframework.security.saml2.provider.service.authentication.OpenSamlAuthenticationProvider;
import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistrationRepository;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;
import org.springframework.security.web.authentication.www.BasicAuthenticationEntryPoint;
import org.springframework.security.web.authentication.www.BasicAuthenticationFilter;

/**
 * Spring Security in front of the REST resources: the licence gate and the session of the
 * FP-UUID header (AuthenticationSessionProcessingFilter), access tokens
 * (MidatorAuthenticationTokenProcessingFilter), Basic authentication for the login, and one
 * AuthenticationManager over the local users, the LDAP directory and the management server.
 * SAML single sign-on: Spring Security's SAML 2 login with the tenants' relying parties
 * (acoRelyingPartyRegistrationRepository) and an AuthenticationManager of its own.
 * The resources check roles with @PreAuthorize and sessions with SessionRequestHandler.
 */
@Configuration
@EnableWebSecurity
@EnableGlobalMethodSecurity(prePostEnabled = true)
public class SecurityConfiguration {

	@Bean
	public PasswordEncoder passwordEncoder() {
		// Stored local passwords must be BCrypt hashes, because the DAO provider checks a typed
		// password against them with this encoder.
		return new BCryptPasswordEncoder();
	}

	/** Users are known by their e-mail. */
	@Bean
	public UserDetailsService userDetailsService(UserDao userDao) {
		// The name Spring Security passes in is the user's e-mail.
		return email -> {
			User user = userDao.findOneByEmail(email);
			if (user == null) {
				// An unknown e-mail must throw rather than return null: ProviderManager goes on to
				// the LDAP and management-server providers only after an AuthenticationException
				// like this one.
				throw new UsernameNotFoundException("Unknown user " + email);
			}
			return user;
		};
	}

	@Bean
	public AuthenticationEntryPoint authenticationEntryPoint() {
		BasicAuthenticationEntryPoint entryPoint = new BasicAuthenticationEntryPoint();
		// BasicAuthenticationEntryPoint refuses to initialise without a realm, and the realm is
		// named in the WWW-Authenticate header of every 401.
		entryPoint.setRealmName("acow-webapp");
		return entryPoint;
	}

	@Bean
	public MidatorPlatformUserDetailsContextMapper userDetailsContextMapper() {
		return new MidatorPlatformUserDetailsContextMapper();
	}

	/**
	 * Local users first, then the users whose password the LDAP directory checks, then the
	 * management server's operators.
	 */
	@Bean
	public AuthenticationManager authenticationManager(UserDetailsService userDetailsService, PasswordEncoder passwordEncoder,
			MidatorPlatformUserDetailsContextMapper userDetailsContextMapper, AcoAuthenticationProvider acoAuthenticationProvider,
			@Value("${ldap.url}") String ldapUrl, @Value("${ldap.user.dn.pattern}") String ldapUserDnPattern) {
		// Built here rather than as a bean, so no Spring lifecycle callback runs for it and both
		// setters below are required.
		MidatorPlatformDaoAuthenticationProvider daoAuthenticationProvider = new MidatorPlatformDaoAuthenticationProvider();
		daoAuthenticationProvider.setUserDetailsService(userDetailsService);
		daoAuthenticationProvider.setPasswordEncoder(passwordEncoder);

		DefaultSpringSecurityContextSource contextSource = new DefaultSpringSecurityContextSource(ldapUrl);
		// The context source is not a bean either, so this call has to be made by hand; without it
		// the context source is not initialised and binds fail.
		contextSource.afterPropertiesSet();
		BindAuthenticator bindAuthenticator = new BindAuthenticator(contextSource);
		// The login name replaces {0} in the pattern; for example "uid={0},ou=people" and "jane"
		// give the DN "uid=jane,ou=people", which is then bound with the typed password.
		bindAuthenticator.setUserDnPatterns(new String[] { ldapUserDnPattern });
		LdapAuthenticationProvider ldapAuthenticationProvider = new LdapAuthenticationProvider(bindAuthenticator);
		ldapAuthenticationProvider.setUserDetailsContextMapper(userDetailsContextMapper);

		// Order matters because ProviderManager asks the providers in turn.
		// AcoAuthenticationProvider must stay last: it takes every authentication, so a provider
		// placed after it would be asked only when it fails.
		return new ProviderManager(Arrays.asList(daoAuthenticationProvider, ldapAuthenticationProvider, acoAuthenticationProvider));
	}

	@Bean
	public MidatorAuthenticationTokenProcessingFilter midatorAuthenticationTokenProcessingFilter(
			AuthenticationManager authenticationManager, AuthenticationEntryPoint authenticationEntryPoint) {
		// Token and Basic logins go through the three-provider manager, never through the SAML
		// one.
		return new MidatorAuthenticationTokenProcessingFilter(authenticationManager, authenticationEntryPoint);
	}

	@Bean
	public SecurityFilterChain securityFilterChain(HttpSecurity http,
			AuthenticationSessionProcessingFilter authenticationSessionProcessingFilter,
			MidatorAuthenticationTokenProcessingFilter midatorAuthenticationTokenProcessingFilter,
			RelyingPartyRegistrationRepository acoRelyingPartyRegistrationRepository, SSOAuthenticationProvider ssoAuthenticationProvider,
			Saml2AuthenticationSuccessHandler saml2AuthenticationSuccessHandler) throws Exception {
		// The URL rules let every request through; access is decided by the filters below and by
		// @PreAuthorize on the resources.
		http.csrf().disable()
				.authorizeRequests().anyRequest().permitAll().and()
				.addFilterAt(authenticationSessionProcessingFilter, BasicAuthenticationFilter.class)
				.addFilterAfter(midatorAuthenticationTokenProcessingFilter, AuthenticationSessionProcessingFilter.class);
		http.saml2Login(saml2 -> saml2.relyingPartyRegistrationRepository(acoRelyingPartyRegistrationRepository)
				.authenticationManager(samlAuthenticationManager(ssoAuthenticationProvider))
				.successHandler(saml2AuthenticationSuccessHandler).failureHandler(new SimpleUrlAuthenticationFailureHandler()));
		return http.build();
	}

	/**
	 * The SAML login's AuthenticationManager: Spring Security's provider for OpenSAML 3 checks the
	 * identity provider's signed response and Saml2LocalAuthenticationConverter makes it a
	 * Saml2LocalAuthentication; then SSOAuthenticationProvider checks the first-flow window and the
	 * operator on the management server. It has a manager of its own because AcoAuthenticationProvider
	 * takes every authentication: after it a refused SSO login would go on as a password login.
	 */
	@SuppressWarnings("deprecation")
	private static AuthenticationManager samlAuthenticationManager(SSOAuthenticationProvider ssoAuthenticationProvider) {
		OpenSamlAuthenticationProvider responseProvider = new OpenSamlAuthenticationProvider();
		// Without this converter the result would be Spring's own Saml2Authentication, not the
		// Saml2LocalAuthentication that SSOAuthenticationProvider works on.
		responseProvider.setResponseAuthenticationConverter(new Saml2LocalAuthenticationConverter());
		ProviderManager ssoManager = new ProviderManager(ssoAuthenticationProvider);
		// The response is verified first, so an invalid response throws before
		// SSOAuthenticationProvider is ever asked.
		return authentication -> ssoManager.authenticate(responseProvider.authenticate(authentication));
	}
}
