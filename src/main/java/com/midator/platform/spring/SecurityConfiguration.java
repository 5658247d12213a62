package com.midator.platform.spring;

import com.midator.platform.services.security.AcoAuthenticationProvider;
import com.midator.platform.services.security.MidatorPlatformDaoAuthenticationProvider;
import com.midator.platform.services.security.MidatorPlatformUserDetailsContextMapper;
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
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.www.BasicAuthenticationEntryPoint;
import org.springframework.security.web.authentication.www.BasicAuthenticationFilter;

/**
 * Spring Security in front of the REST resources: the licence gate and the session of the
 * FP-UUID header (AuthenticationSessionProcessingFilter), access tokens
 * (MidatorAuthenticationTokenProcessingFilter), Basic authentication for the login, and one
 * AuthenticationManager over the local users, the LDAP directory and the management server.
 * The resources check roles with @PreAuthorize and sessions with SessionRequestHandler.
 */
@Configuration
@EnableWebSecurity
@EnableGlobalMethodSecurity(prePostEnabled = true)
public class SecurityConfiguration {

	@Bean
	public PasswordEncoder passwordEncoder() {
		return new BCryptPasswordEncoder();
	}

	/** Users are known by their e-mail. */
	@Bean
	public UserDetailsService userDetailsService(UserDao userDao) {
		return email -> {
			User user = userDao.findOneByEmail(email);
			if (user == null) {
				throw new UsernameNotFoundException("Unknown user " + email);
			}
			return user;
		};
	}

	@Bean
	public AuthenticationEntryPoint authenticationEntryPoint() {
		BasicAuthenticationEntryPoint entryPoint = new BasicAuthenticationEntryPoint();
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
		MidatorPlatformDaoAuthenticationProvider daoAuthenticationProvider = new MidatorPlatformDaoAuthenticationProvider();
		daoAuthenticationProvider.setUserDetailsService(userDetailsService);
		daoAuthenticationProvider.setPasswordEncoder(passwordEncoder);

		DefaultSpringSecurityContextSource contextSource = new DefaultSpringSecurityContextSource(ldapUrl);
		contextSource.afterPropertiesSet();
		BindAuthenticator bindAuthenticator = new BindAuthenticator(contextSource);
		bindAuthenticator.setUserDnPatterns(new String[] { ldapUserDnPattern });
		LdapAuthenticationProvider ldapAuthenticationProvider = new LdapAuthenticationProvider(bindAuthenticator);
		ldapAuthenticationProvider.setUserDetailsContextMapper(userDetailsContextMapper);

		return new ProviderManager(Arrays.asList(daoAuthenticationProvider, ldapAuthenticationProvider, acoAuthenticationProvider));
	}

	@Bean
	public MidatorAuthenticationTokenProcessingFilter midatorAuthenticationTokenProcessingFilter(
			AuthenticationManager authenticationManager, AuthenticationEntryPoint authenticationEntryPoint) {
		return new MidatorAuthenticationTokenProcessingFilter(authenticationManager, authenticationEntryPoint);
	}

	@Bean
	public SecurityFilterChain securityFilterChain(HttpSecurity http,
			AuthenticationSessionProcessingFilter authenticationSessionProcessingFilter,
			MidatorAuthenticationTokenProcessingFilter midatorAuthenticationTokenProcessingFilter) throws Exception {
		http.csrf().disable()
				.authorizeRequests().anyRequest().permitAll().and()
				.addFilterAt(authenticationSessionProcessingFilter, BasicAuthenticationFilter.class)
				.addFilterAfter(midatorAuthenticationTokenProcessingFilter, AuthenticationSessionProcessingFilter.class);
		return http.build();
	}
}
