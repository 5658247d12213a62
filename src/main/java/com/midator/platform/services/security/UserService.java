/*
 * Contract of the user service: authenticating a request from a CXF message context or from SAML,
 * keeping SAML token data for later lookup, logging out by session id, and managing users and
 * their roles by numeric id.
 */
package com.midator.platform.services.security;

import com.midator.platform.services.security.model.AuthenticationResponse;
import com.midator.platform.services.security.model.Role;
import com.midator.platform.services.security.model.Roles;
import com.midator.platform.services.security.model.Saml2LocalAuthenticationToken;
import com.midator.platform.services.security.model.User;
import com.midator.platform.services.security.model.Users;

import java.util.UUID;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.cxf.jaxrs.ext.MessageContext;

public interface UserService {

    AuthenticationResponse authenticate(MessageContext cxfMessageContext);

    AuthenticationResponse samlAuthenticate();

    /**
     * The three SAML info methods take tokens of the type SSOAuthenticationProvider builds; lookup
     * goes by name id and format, two of the fields that provider copies onto each token.
     */
    boolean storeSamlInfo(Saml2LocalAuthenticationToken samlToken);

    boolean deleteSamlInfo(Saml2LocalAuthenticationToken samlToken);

    Saml2LocalAuthenticationToken retrieveSamlInfo(String nameId, String nameIdFormat);

    void logout(UUID sessionId);

    /**
     * Unlike logout, the SAML logout also takes the CXF message context and answers with a
     * Response.
     */
    Response samlLogout(UUID sessionId, MessageContext cxfMessageContext);

    Users getUsers();

    Roles getRoles();

    User getUser(Long id);

    Response addUser(User user, UriInfo uriInfo);

    User updateUser(Long id, User user);

    void enableUser(Long id);

    void disableUser(Long id);

    void deleteUser(Long id);

    Response addRoleToUser(Long id, Role role);

    Response removeRoleFromUser(Long id, Role role);

    void changePassword(Long id, String password);
}
