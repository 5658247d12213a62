/*
 * JPA entity extending Spring's username-password token, so one object is both the authentication
 * and a stored row. The constructor with authorities makes it authenticated and copies the e-mail
 * from the principal. The name id fields and session index are set afterwards through setters and
 * stay null until then.
 */
package com.midator.platform.services.security.model;

import java.util.Collection;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

/**
 * The authentication of a SAML login. It is stored, with the identity provider's name id and
 * session index, so that the single logout can name the session later.
 */
@Entity
public class Saml2LocalAuthenticationToken extends UsernamePasswordAuthenticationToken {

	private static final long serialVersionUID = 1L;

	/**
	 * Generated on insert; null until the token is saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;

	/**
	 * Has no setter, so only the constructor, or JPA when loading, sets it.
	 */
	private String email;
	private String nameId;
	private String nameIdFormat;
	private String nameidNameQualifier;
	private String nameidSPNameQualifier;
	private String sessionIndex;

	/**
	 * For JPA only: principal and credentials are null and the token is unauthenticated.
	 */
	protected Saml2LocalAuthenticationToken() {
		super(null, null);
	}

	public Saml2LocalAuthenticationToken(Object principal, Object credentials,
			Collection<? extends GrantedAuthority> authorities) {
		super(principal, credentials, authorities);
		// Any other principal, null included, leaves email null.
		if (principal instanceof User) {
			this.email = ((User) principal).getEmail();
		}
	}

	public String getEmail() {
		return email;
	}

	public String getNameId() {
		return nameId;
	}

	public void setNameId(String nameId) {
		this.nameId = nameId;
	}

	public String getNameIdFormat() {
		return nameIdFormat;
	}

	public void setNameIdFormat(String nameIdFormat) {
		this.nameIdFormat = nameIdFormat;
	}

	public String getNameidNameQualifier() {
		return nameidNameQualifier;
	}

	public void setNameidNameQualifier(String nameidNameQualifier) {
		this.nameidNameQualifier = nameidNameQualifier;
	}

	public String getNameidSPNameQualifier() {
		return nameidSPNameQualifier;
	}

	public void setNameidSPNameQualifier(String nameidSPNameQualifier) {
		this.nameidSPNameQualifier = nameidSPNameQualifier;
	}

	public String getSessionIndex() {
		return sessionIndex;
	}

	/**
	 * Left unset, the stored row has no session index to match a later logout against.
	 */
	public void setSessionIndex(String sessionIndex) {
		this.sessionIndex = sessionIndex;
	}
}
