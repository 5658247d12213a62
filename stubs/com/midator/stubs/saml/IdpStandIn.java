/*
 * Stand-in for the SAML 2 identity provider (the sign-in service) of a tenant's SSO record: the
 * platform sends its operators here with an authentication request and sends the single logout
 * request of GET /us/logout/saml/{id} here. A small HTTP server on 127.0.0.1.
 *
 * - GET /sso?SAMLRequest=...&RelayState=... (HTTP-Redirect binding) answers a sign-in form.
 * - POST /sso (the form: SAMLRequest, RelayState, username, password) checks the user against its
 *   data; a wrong password gets 401. Otherwise it answers a page that posts a SAML response to the
 *   request's AssertionConsumerServiceURL (HTTP-POST binding): issuer = this server's URL, audience
 *   = the request's issuer, a transient name id, a new session index, the attribute "email", the
 *   assertion signed (RSA-SHA256) with the key of /saml-idp-key.pem and /saml-idp-certificate.pem.
 * - GET /slo?SAMLRequest=... (HTTP-Redirect binding) ends the session the logout request names by
 *   its SessionIndex and name id: 200, or 400 when it knows no such session.
 *
 * Data: the class path resources /idp.json ({"users": [{"email": ..., "password": ...}]}) and the
 * key and certificate above (stubs/data).
 */
package com.midator.stubs.saml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.InflaterInputStream;
import java.util.zip.Inflater;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves the three endpoints from one handler: handle merges the query string and, for POST, the
 * form body into one map, with body values winning, then branches on the path. A sign-in reads the
 * carried request with xml, and response builds the assertion as text, parses it back so it can be
 * signed in the DOM, and then records its session index and name id in sessions. A later /slo
 * removes that entry only when both values match. Any exception on the way becomes a 400 page
 * carrying the exception text.
 */
public final class IdpStandIn {

	private static final String PROTOCOL = "urn:oasis:names:tc:SAML:2.0:protocol";
	private static final String ASSERTION = "urn:oasis:names:tc:SAML:2.0:assertion";

	private final HttpServer server;
	private final Map<String, String> passwords = new HashMap<>();
	/** Open sessions: session index to name id. */
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	private final PrivateKey key;
	private final X509Certificate certificate;

	private IdpStandIn(int port) throws Exception {
		try (InputStream in = IdpStandIn.class.getResourceAsStream("/idp.json")) {
			JSONObject data = (JSONObject) JSONValue.parse(new InputStreamReader(in, StandardCharsets.UTF_8));
			for (Object user : (JSONArray) data.get("users")) {
				passwords.put((String) ((JSONObject) user).get("email"), (String) ((JSONObject) user).get("password"));
			}
		}
		key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pem("/saml-idp-key.pem")));
		certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(pem("/saml-idp-certificate.pem")));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::handle);
	}

	/** Starts on 127.0.0.1:port (0 = a free port). */
	public static IdpStandIn start(int port) throws Exception {
		IdpStandIn standIn = new IdpStandIn(port);
		standIn.server.start();
		return standIn;
	}

	/** The base URL, which is also the entity id; the value for the setting saml.idp.url. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String page;
		try {
			Map<String, String> form = form(exchange.getRequestURI().getRawQuery());
			if ("POST".equals(exchange.getRequestMethod())) {
				form.putAll(form(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)));
			}
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/sso") && "GET".equals(exchange.getRequestMethod())) {
				// Always asks for the password, since no session cookie is set. A SAML identity
				// provider that reuses an existing session, absent ForceAuthn, would not prompt
				// again.
				page = page("Sign in", "/sso", "SAMLRequest", form.get("SAMLRequest"), "RelayState", form.get("RelayState"))
						.replace("</form>", "E-mail <input name=\"username\"> Password <input type=\"password\" name=\"password\">"
								+ " <input type=\"submit\" value=\"Sign in\"></form>");
			} else if (path.equals("/sso")) {
				String password = passwords.get(form.get("username"));
				if (password == null || !password.equals(form.get("password"))) {
					status = 401;
					page = "<html><body>Wrong e-mail or password</body></html>";
				} else {
					Element request = xml(form.get("SAMLRequest"));
					String acs = request.getAttribute("AssertionConsumerServiceURL");
					String response = response(request.getAttribute("ID"), acs, text(request, "Issuer"), form.get("username"));
					page = page("Signing in", acs, "SAMLResponse", Base64.getEncoder().encodeToString(response.getBytes(StandardCharsets.UTF_8)),
							"RelayState", form.get("RelayState")).replace("<body>", "<body onload=\"document.forms[0].submit()\">");
				}
			} else if (path.equals("/slo")) {
				Element request = xml(form.get("SAMLRequest"));
				String sessionIndex = text(request, "SessionIndex");
				status = sessionIndex != null && sessions.remove(sessionIndex, text(request, "NameID")) ? 200 : 400;
				// Answers with a plain page and no LogoutResponse, unlike a SAML identity provider
				// under the single logout profile, which sends a LogoutResponse back to the
				// service provider.
				page = status == 200 ? "<html><body>Signed out</body></html>" : "<html><body>Unknown session</body></html>";
			} else {
				status = 404;
				page = "<html><body>Not found</body></html>";
			}
		} catch (Exception e) {
			status = 400;
			page = "<html><body>" + escape(e.toString()) + "</body></html>";
		}
		byte[] out = page.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	/** The signed SAML response for the user to the authentication request of the SP. */
	private String response(String requestId, String acs, String sp, String email) throws Exception {
		Instant now = Instant.now();
		String nameId = "_" + UUID.randomUUID();
		String sessionIndex = "_" + UUID.randomUUID();
		String until = now.plusSeconds(300).toString();
		String xml = "<samlp:Response xmlns:samlp=\"" + PROTOCOL + "\" xmlns:saml=\"" + ASSERTION + "\" ID=\"_" + UUID.randomUUID()
				+ "\" Version=\"2.0\" IssueInstant=\"" + now + "\" Destination=\"" + escape(acs) + "\" InResponseTo=\""
				+ escape(requestId) + "\"><saml:Issuer>" + getUrl() + "</saml:Issuer><samlp:Status><samlp:StatusCode Value="
				+ "\"urn:oasis:names:tc:SAML:2.0:status:Success\"/></samlp:Status><saml:Assertion ID=\"_" + UUID.randomUUID()
				+ "\" Version=\"2.0\" IssueInstant=\"" + now + "\"><saml:Issuer>" + getUrl() + "</saml:Issuer><saml:Subject>"
				+ "<saml:NameID Format=\"urn:oasis:names:tc:SAML:2.0:nameid-format:transient\" NameQualifier=\"" + getUrl()
				+ "\" SPNameQualifier=\"" + escape(sp) + "\">" + nameId + "</saml:NameID><saml:SubjectConfirmation Method="
				+ "\"urn:oasis:names:tc:SAML:2.0:cm:bearer\"><saml:SubjectConfirmationData NotOnOrAfter=\"" + until
				+ "\" Recipient=\"" + escape(acs) + "\" InResponseTo=\"" + escape(requestId) + "\"/></saml:SubjectConfirmation>"
				+ "</saml:Subject><saml:Conditions NotBefore=\"" + now.minusSeconds(60) + "\" NotOnOrAfter=\"" + until
				+ "\"><saml:AudienceRestriction><saml:Audience>" + escape(sp) + "</saml:Audience></saml:AudienceRestriction>"
				+ "</saml:Conditions><saml:AuthnStatement AuthnInstant=\"" + now + "\" SessionIndex=\"" + sessionIndex
				+ "\"><saml:AuthnContext><saml:AuthnContextClassRef>urn:oasis:names:tc:SAML:2.0:ac:classes:"
				+ "PasswordProtectedTransport</saml:AuthnContextClassRef></saml:AuthnContext></saml:AuthnStatement>"
				+ "<saml:AttributeStatement><saml:Attribute Name=\"email\"><saml:AttributeValue>" + escape(email)
				+ "</saml:AttributeValue></saml:Attribute></saml:AttributeStatement></saml:Assertion></samlp:Response>";
		Document document = parser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		Element assertion = (Element) document.getElementsByTagNameNS(ASSERTION, "Assertion").item(0);
		assertion.setIdAttribute("ID", true);
		XMLSignatureFactory signatures = XMLSignatureFactory.getInstance("DOM");
		Reference reference = signatures.newReference("#" + assertion.getAttribute("ID"),
				signatures.newDigestMethod(DigestMethod.SHA256, null),
				Arrays.asList(signatures.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
						signatures.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null)), null, null);
		SignedInfo signedInfo = signatures.newSignedInfo(
				signatures.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
				signatures.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null),
				Collections.singletonList(reference));
		KeyInfoFactory keyInfos = signatures.getKeyInfoFactory();
		// the signature goes after the assertion's Issuer, as the schema orders it
		DOMSignContext context = new DOMSignContext(key, assertion, assertion.getElementsByTagNameNS(ASSERTION, "Subject").item(0));
		context.setDefaultNamespacePrefix("ds");
		signatures.newXMLSignature(signedInfo, keyInfos.newKeyInfo(Collections.singletonList(
				keyInfos.newX509Data(Collections.singletonList(certificate))))).sign(context);
		sessions.put(sessionIndex, nameId);
		StringWriter out = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
		return out.toString();
	}

	/** The root element of a deflated, Base64 encoded SAML message (HTTP-Redirect binding). */
	private static Element xml(String message) throws Exception {
		// Only the deflated Redirect encoding is read. A message sent with the HTTP-POST binding,
		// which SAML does not deflate, fails to inflate and ends in 400.
		byte[] deflated = Base64.getMimeDecoder().decode(message);
		try (InputStream in = new InflaterInputStream(new ByteArrayInputStream(deflated), new Inflater(true))) {
			return parser().parse(in).getDocumentElement();
		}
	}

	private static javax.xml.parsers.DocumentBuilder parser() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder();
	}

	private static String text(Element element, String assertionElement) {
		org.w3c.dom.Node node = element.getElementsByTagNameNS("*", assertionElement).item(0);
		return node == null ? null : node.getTextContent().trim();
	}

	/** An HTML page with a form of hidden fields (name, value pairs) posting to action. */
	private static String page(String title, String action, String... fields) {
		StringBuilder page = new StringBuilder("<html><head><title>" + title + "</title></head><body><form method=\"post\" action=\""
				+ escape(action) + "\">");
		for (int i = 0; i < fields.length; i += 2) {
			if (fields[i + 1] != null) {
				page.append("<input type=\"hidden\" name=\"").append(fields[i]).append("\" value=\"").append(escape(fields[i + 1])).append("\">");
			}
		}
		return page.append("</form></body></html>").toString();
	}

	private static Map<String, String> form(String encoded) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] pem(String resource) throws IOException {
		return Base64.getMimeDecoder().decode(new String(read(IdpStandIn.class.getResourceAsStream(resource)),
				StandardCharsets.US_ASCII).replaceAll("-----[A-Z ]+-----", ""));
	}

	private static byte[] read(InputStream in) throws IOException {
		try (InputStream input = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = input.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}
}
