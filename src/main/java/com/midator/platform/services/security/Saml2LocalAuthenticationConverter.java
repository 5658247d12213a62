package com.midator.platform.services.security;

import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.AuthnStatement;
import org.opensaml.saml.saml2.core.NameID;
import org.springframework.core.convert.converter.Converter;
import org.springframework.security.saml2.provider.service.authentication.DefaultSaml2AuthenticatedPrincipal;
import org.springframework.security.saml2.provider.service.authentication.OpenSamlAuthenticationProvider;
import org.springframework.security.saml2.provider.service.authentication.OpenSamlAuthenticationProvider.ResponseToken;
import org.springframework.security.saml2.provider.service.authentication.Saml2Authentication;

/**
 * Turns the identity provider's checked SAML response into a Saml2LocalAuthentication: Spring
 * Security's principal and authorities, with the assertion's name id (value, format, qualifiers),
 * its session index and the operator's e-mail from the attribute "email", which
 * SSOAuthenticationProvider looks up on the management server.
 */
@SuppressWarnings("deprecation")
public class Saml2LocalAuthenticationConverter implements Converter<ResponseToken, Saml2LocalAuthentication> {

	/**
	 * Changing this changes which assertion attribute becomes the operator's e-mail.
	 */
	public static final String USERNAME_ATTRIBUTE = "email";

	private final Converter<ResponseToken, Saml2Authentication> defaultConverter = OpenSamlAuthenticationProvider
			.createDefaultResponseAuthenticationConverter();

	@Override
	public Saml2LocalAuthentication convert(ResponseToken responseToken) {
		// The default converter builds the principal and authorities; this method only adds the
		// name id, session index and e-mail.
		Saml2Authentication authentication = defaultConverter.convert(responseToken);
		// The cast relies on the principal the default converter builds.
		DefaultSaml2AuthenticatedPrincipal principal = (DefaultSaml2AuthenticatedPrincipal) authentication.getPrincipal();
		// Only the first assertion is read. An empty assertion list throws here.
		Assertion assertion = responseToken.getResponse().getAssertions().get(0);
		NameID nameId = assertion.getSubject().getNameID();
		String sessionIndex = null;
		// With several statements the last session index wins. With none it stays null.
		for (AuthnStatement statement : assertion.getAuthnStatements()) {
			sessionIndex = statement.getSessionIndex();
		}
		// The e-mail is the first value of the attribute, or null if the assertion lacks it.
		return new Saml2LocalAuthentication(principal, authentication.getSaml2Response(), authentication.getAuthorities(),
				nameId.getValue(), nameId.getFormat(), sessionIndex,
				nameId.getNameQualifier(), nameId.getSPNameQualifier(), principal.getFirstAttribute(USERNAME_ATTRIBUTE));
	}
}
