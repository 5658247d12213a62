/*
 * Blocks password login for users whose authentication source is set to anything other than LOCAL,
 * throwing UsernameNotFoundException before Spring's own password check runs; a null source counts
 * as local. The cast requires the configured user details service to return this project's User
 * type.
 */
package com.midator.platform.services.security;

import com.midator.platform.services.security.model.AuthenticationSource;
import com.midator.platform.services.security.model.User;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

public class MidatorPlatformDaoAuthenticationProvider extends DaoAuthenticationProvider {

  @Override
  protected void additionalAuthenticationChecks(UserDetails userDetails, UsernamePasswordAuthenticationToken authentication) throws AuthenticationException
  {
    User user = (User) userDetails;
    if(user.getAuthenticationSource() != null && user.getAuthenticationSource() != AuthenticationSource.LOCAL ) {
      throw new UsernameNotFoundException("The user has external authentication");
    }

    super.additionalAuthenticationChecks(userDetails, authentication);
  }
}
