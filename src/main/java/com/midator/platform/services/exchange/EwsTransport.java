package com.midator.platform.services.exchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.auth.AuthSchemeProvider;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.AuthSchemes;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicSchemeFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * HTTP and XML plumbing shared by the autodiscover and web service clients: an XML POST with
 * NTLM or Basic authentication, and namespace-agnostic reading of the replies.
 */
final class EwsTransport {

	/**
	 * 30 s to connect or to get a connection, and 120 s of allowed silence on the socket once
	 * connected.
	 */
	private static final int CONNECT_TIMEOUT_MS = 30000;
	private static final int SOCKET_TIMEOUT_MS = 120000;

	private EwsTransport() {
	}

	/**
	 * A reply: HTTP status, body and Location header (null when absent).
	 */
	static final class Reply {
		final int status;
		/**
		 * Never null; empty when the reply had no entity.
		 */
		final byte[] body;
		final String location;

		Reply(int status, byte[] body, String location) {
			this.status = status;
			this.body = body;
			this.location = location;
		}

		/**
		 * Always decoded as UTF-8, whatever charset the reply declares; used for error details.
		 */
		String text() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	/**
	 * POSTs an XML document. The server's challenge picks NTLM (through JCIFSEngine) or Basic; a
	 * user given as DOMAIN\name is split for NTLM. Redirects are not followed here.
	 *
	 * @param soapAction the SOAPAction header, or null for none
	 */
	static Reply post(String url, String user, String password, String xml, String soapAction) throws IOException {
		// A null user becomes an empty name. Only a backslash after the first character splits:
		// DOMAIN\name gives domain DOMAIN and name name, while a leading backslash stays part of
		// the name.
		String name = user == null ? "" : user;
		String domain = null;
		int slash = name.indexOf('\\');
		if (slash > 0) {
			domain = name.substring(0, slash);
			name = name.substring(slash + 1);
		}
		CredentialsProvider credentials = new BasicCredentialsProvider();
		// AuthScope.ANY offers these credentials to any host and realm that challenges. The
		// workstation is left null.
		credentials.setCredentials(AuthScope.ANY, new NTCredentials(name, password, null, domain));
		// Only NTLM and Basic are registered, so a challenge offering neither gets no credentials.
		Registry<AuthSchemeProvider> schemes = RegistryBuilder.<AuthSchemeProvider>create()
				.register(AuthSchemes.NTLM, new NTLMSchemeFactory())
				.register(AuthSchemes.BASIC, new BasicSchemeFactory(StandardCharsets.UTF_8))
				.build();
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(CONNECT_TIMEOUT_MS)
				.setConnectionRequestTimeout(CONNECT_TIMEOUT_MS)
				.setSocketTimeout(SOCKET_TIMEOUT_MS)
				.setTargetPreferredAuthSchemes(Arrays.asList(AuthSchemes.NTLM, AuthSchemes.BASIC))
				.build();
		// A new client for every call, so no connection or NTLM state carries over between posts.
		// Redirect handling is off so that callers receive 3xx replies with Location and can check
		// the target themselves.
		try (CloseableHttpClient client = HttpClients.custom()
				.setDefaultAuthSchemeRegistry(schemes)
				.setDefaultCredentialsProvider(credentials)
				.setDefaultRequestConfig(config)
				.disableRedirectHandling()
				.build()) {
			HttpPost post = new HttpPost(url);
			post.setEntity(new StringEntity(xml, ContentType.create("text/xml", StandardCharsets.UTF_8)));
			if (soapAction != null) {
				// The SOAPAction value is sent wrapped in double quotes.
				post.setHeader("SOAPAction", "\"" + soapAction + "\"");
			}
			try (CloseableHttpResponse response = client.execute(post)) {
				HttpEntity entity = response.getEntity();
				// Uses an empty array instead of null so that text() and parse need no null check.
				byte[] body = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
				Header location = response.getFirstHeader("Location");
				return new Reply(response.getStatusLine().getStatusCode(), body, location == null ? null : location.getValue());
			}
		}
	}

	/**
	 * Parses a reply namespace-aware, refusing DTDs; null when it is not well-formed XML.
	 */
	static Document parse(byte[] body) {
		// An empty body, as with a bare 401 or redirect, gives null without calling the parser.
		if (body == null || body.length == 0) {
			return null;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			// A reply containing a DOCTYPE is rejected outright and parses to null.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// the default handler would print non-XML replies (HTML error pages) to stderr
			builder.setErrorHandler(new DefaultHandler());
			return builder.parse(new ByteArrayInputStream(body));
		} catch (ParserConfigurationException | SAXException | IOException e) {
			// Every parse failure gives null; callers treat that like a reply without a Response
			// element.
			return null;
		}
	}

	/**
	 * The first element of that local name at any depth below the node, or null.
	 */
	static Element find(Node node, String localName) {
		// Matches any namespace. Only a Document or an Element may be passed; any other Node fails
		// the cast with ClassCastException.
		NodeList list = node instanceof Document
				? ((Document) node).getElementsByTagNameNS("*", localName)
				: ((Element) node).getElementsByTagNameNS("*", localName);
		return list.getLength() == 0 ? null : (Element) list.item(0);
	}

	/**
	 * The direct child elements of that local name, in document order; empty for a null parent.
	 */
	static List<Element> children(Element parent, String localName) {
		if (parent == null) {
			return Collections.emptyList();
		}
		List<Element> result = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			// getLocalName is set only because parse is namespace-aware; in a DOM built without
			// namespaces it returns null and nothing would match.
			if (node instanceof Element && localName.equals(node.getLocalName())) {
				result.add((Element) node);
			}
		}
		return result;
	}

	/**
	 * The first direct child of that name, or null; a null parent also gives null.
	 */
	static Element child(Element parent, String localName) {
		List<Element> list = children(parent, localName);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The trimmed text of the first direct child of that name, or null.
	 */
	static String text(Element parent, String localName) {
		Element element = child(parent, localName);
		// A present but empty element gives "", not null, so callers check for both.
		return element == null ? null : element.getTextContent().trim();
	}

	/**
	 * Escapes the five XML special characters, so the result can go in text or attribute values;
	 * a&b becomes a&amp;b. Null becomes "".
	 */
	static String escape(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder out = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&apos;");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}
}
