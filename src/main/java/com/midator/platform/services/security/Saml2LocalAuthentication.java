package com.midator.platform.services.security;

import java.util.Collection;

import org.springframework.security.core.AuthenticatedPrincipal;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.saml2.provider.service.authentication.Saml2Authentication;

/**
 * Saml2LocalAuthentication extends the Saml2Authentication class and adds getters and setters for
 * additional SAML properties.
 * 
 */
public class Saml2LocalAuthentication extends Saml2Authentication {

    /**
     * Authentication is Serializable. Changing this value makes previously serialized instances
     * unreadable.
     */
    private static final long serialVersionUID = -5986563482268387670L;
    /**
     * Neither constructor sets attributes; only setAttributes does.
     */
    private String attributes;
    private String nameId;
    private String nameIdFormat;
    private String sessionIndex;
    private String nameidNameQualifier;
    private String nameidSPNameQualifier;
    private String usernameFromAttribute;

    /**
     * Constructs a {@link Saml2LocalAuthentication}
     * @param principal the {@link AuthenticatedPrincipal} associated with this authentication instance
     * @param saml2Response the original decoded saml xml response
     * @param authorities the {@link GrantedAuthority}s
     * @param nameId the identity provider assigned NameId
     * @param nameIdFormat the format NameId
     * @param sessionIndex the identity provider session index
     * @param nameidNameQualifier assigned by the identity provider
     * @param nameidSPNameQualifier assigned by the service provider
     */
    public Saml2LocalAuthentication(AuthenticatedPrincipal principal, String saml2Response,
            Collection<? extends GrantedAuthority> authorities, String nameId, String nameIdFormat, String sessionIndex,
            String nameidNameQualifier, String nameidSPNameQualifier, String usernameFromAttribute) {
        // SSOAuthenticationProvider looks up both the user and the operator by
        // usernameFromAttribute, not by the principal name.
        super(principal, saml2Response, authorities);
        this.nameId = nameId;
        this.nameIdFormat = nameIdFormat;
        this.sessionIndex = sessionIndex;
        this.nameidNameQualifier = nameidNameQualifier;
        this.nameidSPNameQualifier = nameidSPNameQualifier;
        this.usernameFromAttribute = usernameFromAttribute;
    }

    /**
     * Constructs a {@link Saml2LocalAuthentication}
     * @param principal the {@link AuthenticatedPrincipal} associated with this authentication instance
     * @param saml2Response the original decoded saml xml response
     * @param authorities the {@link GrantedAuthority}s
     */
    public Saml2LocalAuthentication(AuthenticatedPrincipal principal, String saml2Response,
            Collection<? extends GrantedAuthority> authorities) {
        // Leaves every SAML field, usernameFromAttribute included, null until the setters fill
        // them.
        super(principal, saml2Response, authorities);
    }

    /**
     * Retrieves the SAML Attributes
     * @return the SAML Attributes
     */
    public String getAttributes() {
        return attributes;
    }

    /**
     * Sets the SAML Attributes
     * @param attributes the SAML Attributes
     */
    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    /**
     * Retrieves the {@link Assertion} NameId
     * @return the {@link Assertion} NameId
     */
    public String getNameId() {
        return nameId;
    }

    /**
     * Sets the {@link Assertion} NameId
     * @param nameId the NameId that will be set
     */
    public void setNameId(String nameId) {
        this.nameId = nameId;
    }

    /**
     * Retrieves the {@link Assertion} NameId Format
     * @return the {@link Assertion} NameId Format
     */
    public String getNameIdFormat() {
        return nameIdFormat;
    }

    /**
     * Sets the {@link Assertion} NameId
     * @param nameIdFormat the NameId format that will be set
     */
    public void setNameIdFormat(String nameIdFormat) {
        this.nameIdFormat = nameIdFormat;
    }

    /**
     * Retrieves the session index from the xml
     * @return the session index from the xml
     */
    public String getSessionIndex() {
        return sessionIndex;
    }

    /**
     * Sets the Identity Provider issued session Index
     * @param sessionIndex the session index from the xml
     */
    public void setSessionIndex(String sessionIndex) {
        this.sessionIndex = sessionIndex;
    }

    /**
     * Retrieves the Identity Provider issued NameId Name Qualifier
     * @return the NameId Name Qualifier
     */
    public String getNameidNameQualifier() {
        return nameidNameQualifier;
    }

    /**
     * Sets the Identity Provider issued NameId Name Qualifier
     * @param nameidNameQualifier the name id name qualifier
     */
    public void setNameidNameQualifier(String nameidNameQualifier) {
        this.nameidNameQualifier = nameidNameQualifier;
    }

    /**
     * Retrieves the Identity Provider issued NameId SP Name Qualifier
     * @return the NameId SP Name Qualifier
     */
    public String getNameidSPNameQualifier() {
        return nameidSPNameQualifier;
    }

    /**
     * Sets the Identity Provider issued NameId SP Name Qualifier
     * @param nameidSPNameQualifier the name id sp name qualifier
     */
    public void setNameidSPNameQualifier(String nameidSPNameQualifier) {
        this.nameidSPNameQualifier = nameidSPNameQualifier;
    }

    /**
     * Username taken from a SAML attribute. SSOAuthenticationProvider uses it in place of
     * getName().
     */
    public String getUsernameFromAttribute() {
        return usernameFromAttribute;
    }

    public void setUsernameFromAttribute(String usernameFromAttribute) {
        this.usernameFromAttribute = usernameFromAttribute;
    }

}
