/*
 * Builds a Spring Security SAML 2 relying party registration for a tenant id on every lookup.
 * findByRegistrationId loads the tenant's SSO record and fills the service provider side from it,
 * falling back to URL templates when the record's URLs are empty. It adds a signing credential
 * from the PEM files named in the settings only when both settings are set, and it trusts the
 * identity provider certificate stored in the record. The private helpers read the files and turn
 * PEM text into X.509 certificates and RSA keys. Nothing is cached, so each call reads the
 * repository and the files again.
 */
package com.midator.platform.services.security;

import com.midator.platform.mongo.model.SSO;
import com.midator.platform.mongo.repository.SSORepository;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.saml2.core.Saml2X509Credential;
import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistration;
import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistrationRepository;
import org.springframework.stereotype.Component;

/**
 * The SAML relying party of each tenant: the tenant's SSO record (MongoDB) names its identity
 * provider and this platform's entity and URLs; the platform signs with the key and certificate
 * of the settings.
 */
@Component("acoRelyingPartyRegistrationRepository")
public class AcoRelyingPartyRegistrationRepository implements RelyingPartyRegistrationRepository {

	@Autowired
	private SSORepository ssoRepository;

	/**
	 * A file path, not PEM text: read() loads it from disk on each lookup.
	 */
	@Value("${saml.sp.certificate}")
	private String certificateFile;

	@Value("${saml.sp.private.key}")
	private String privateKeyFile;

	@Override
	public RelyingPartyRegistration findByRegistrationId(String tenantId) {
		SSO sso = ssoRepository.findOneByTenant(tenantId);
		// An unknown tenant gives null, the interface's answer for no registration, rather than an
		// exception.
		if (sso == null) {
			return null;
		}
		try {
			// {baseUrl} and {registrationId} are placeholders that Spring Security fills per
			// request. For example, for tenant acme with a null or empty consumer URL, the
			// location becomes the base URL plus /login/saml2/sso/acme.
			RelyingPartyRegistration.Builder builder = RelyingPartyRegistration.withRegistrationId(tenantId)
					.entityId(sso.getsPEntityID())
					.assertionConsumerServiceLocation(StringUtils.defaultIfEmpty(sso.getsPAssertionConsumerURL(),
							"{baseUrl}/login/saml2/sso/{registrationId}"))
					.singleLogoutServiceLocation(StringUtils.defaultIfEmpty(sso.getsPSingleLogoutURL(),
							"{baseUrl}/logout/saml2/sso/{registrationId}"));
			// If either setting is empty, no signing credential is added and the registration is
			// built without one.
			if (StringUtils.isNotEmpty(certificateFile) && StringUtils.isNotEmpty(privateKeyFile)) {
				Saml2X509Credential signing = Saml2X509Credential.signing(privateKey(read(privateKeyFile)),
						certificate(read(certificateFile)));
				builder.signingX509Credentials(credentials -> credentials.add(signing));
			}
			// Parsed before the builder chain, so a missing or malformed stored certificate throws
			// into the catch below.
			X509Certificate idpCertificate = certificate(sso.getCertificateX509());
			return builder.assertingPartyDetails(party -> party.entityId(sso.getiDPEntityID())
					.singleSignOnServiceLocation(sso.getiDPEndPoint())
					.singleLogoutServiceLocation(sso.getiDPLogoutEndPoint())
					.verificationX509Credentials(credentials -> credentials.add(Saml2X509Credential.verification(idpCertificate))))
					.build();
		} catch (Exception e) {
			// Any failure, such as an unreadable file, bad PEM or a wrong key type, is rethrown
			// unchecked with the tenant id in the message.
			throw new IllegalStateException("Unusable SSO configuration of tenant " + tenantId, e);
		}
	}

	private static String read(String file) throws Exception {
		// US-ASCII suffices because PEM consists of Base64 text and ASCII armour lines.
		return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.US_ASCII);
	}

	/** The DER bytes of a PEM text, or of bare Base64. */
	private static byte[] der(String pem) {
		// Removes armour lines whose label has only capital letters and spaces, such as BEGIN
		// CERTIFICATE; the MIME decoder then skips the line breaks.
		return Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
	}

	private static X509Certificate certificate(String pem) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der(pem)));
	}

	private static PrivateKey privateKey(String pem) throws Exception {
		// Accepts only an RSA key in PKCS#8 form; a PKCS#1 body or a non-RSA key makes
		// generatePrivate throw.
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der(pem)));
	}
}
