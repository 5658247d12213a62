/*
 * Stand-in for the call manager's HTTPS web services that the platform calls through
 * clients/axl/AxlClientImpl and acoserver/base/HttpClientConnector.udsGet: the administration
 * SOAP service (executeSQLQuery, listChange), the performance-monitoring SOAP service (the
 * hunt-pilot counters that the hunt task of services/telephony/jtapi/tasks reads) and the user directory
 * (acoserver/proxy/directoryEntry/DirectoryEntriesProxy). HTTPS on 127.0.0.1 with a self-signed
 * certificate made at start (subject and alternative names 127.0.0.1 and localhost).
 *
 * - POST /axl/ (SOAP, Basic credentials axladmin / axl-secret, else 401):
 *   executeSQLQuery answers <return> with one <row> per selected row, one child per column
 *   (AxlQueries computes them from the data); an unknown statement gets a SOAP fault (500).
 *   listChange without startChangeId answers <queueInfo> (firstChangeId, lastChangeId,
 *   nextStartChangeId, queueId); with <startChangeId queueId='q'>n</startChangeId> it answers the
 *   changes from id n on (of the types of <objectList>, when given) as
 *   <change type="Phone|User" uuid="pkid"><action>a|u|r</action><doGet>true|false</doGet></change>
 *   (doGet true: fetch the object again; false for a removal), and a fault for another queue id.
 * - POST /perfmonservice2/services/PerfmonService (same credentials): PerfmonOpenSession (a
 *   session handle), PerfmonAddCounter (counters \\host\<...Hunt Pilots>(<number>)\<counter> of a
 *   hunt pilot of the data; an unknown pilot or object gets a fault), PerfmonCollectSessionData (an
 *   <item> with Name and Value per counter of the session, the value from the pilot's "counters",
 *   0 when it has none), PerfmonRemoveCounter, PerfmonCloseSession; an unknown session gets a fault.
 * - GET /cucm-uds/users?...&start=n&max=m (no credentials): <users> with the end users from
 *   offset n, at most m, each <user> with id, userName, firstName, lastName, phoneNumber,
 *   homeNumber, mobileNumber, email, department, manager and title.
 *
 * Data: /callmanager.json (stubs/data/callmanager.json), shared with the telephony stand-in
 * (com.midator.stubs.callmanager). change(...) lets a test change a phone or an end user: the
 * change is recorded for listChange and the data answers with it from then on.
 */
package com.midator.stubs.axl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class CallManagerWebStandIn {

	/** The port of the AXL URL the platform builds (https://host:8443/axl/). */
	public static final int DEFAULT_PORT = 8443;
	public static final String AXL_PATH = "/axl/", PERFMON_PATH = "/perfmonservice2/services/PerfmonService", UDS_PATH = "/cucm-uds/users";
	/** The AXL user of the management server's data. */
	public static final String USER = "axladmin", PASSWORD = "axl-secret";

	private static final String ENVELOPE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>%s</soapenv:Body></soapenv:Envelope>";
	private static final Pattern COUNTER = Pattern.compile("^\\\\\\\\([^\\\\]*)\\\\([^\\\\(]*)\\(([^)]*)\\)\\\\(.+)$");

	private final HttpsServer server;
	private final ExecutorService executor;
	private final X509Certificate certificate;
	private final ObjectNode data;
	private final List<JsonNode> devices = new ArrayList<>();
	private final List<JsonNode> users = new ArrayList<>();
	private final List<String[]> changes = new ArrayList<>();
	private final String queueId = UUID.randomUUID().toString();
	private final Map<String, List<String>> sessions = new HashMap<>();

	private CallManagerWebStandIn(ObjectNode data, int port) throws Exception {
		this.data = data;
		data.path("devices").forEach(devices::add);
		data.path("endUsers").forEach(users::add);
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		certificate = selfSigned(keys);
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		store.setKeyEntry("callmanager", keys.getPrivate(), new char[0], new X509Certificate[] {certificate});
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(store, new char[0]);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "call-manager-web-stand-in");
			t.setDaemon(true);
			return t;
		});
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", this::handle);
		server.setExecutor(executor);
	}

	/** Loads /callmanager.json and serves on 127.0.0.1:port (0 = a free port). */
	public static CallManagerWebStandIn start(int port) {
		try (InputStream in = CallManagerWebStandIn.class.getResourceAsStream("/callmanager.json")) {
			if (in == null) {
				throw new IllegalStateException("/callmanager.json is not on the class path");
			}
			CallManagerWebStandIn standIn = new CallManagerWebStandIn((ObjectNode) new ObjectMapper().readTree(in), port);
			standIn.server.start();
			return standIn;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (Exception e) {
			throw new IllegalStateException("cannot start the call manager's web services stand-in: " + e, e);
		}
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** https://127.0.0.1:port */
	public String getUrl() {
		return "https://127.0.0.1:" + getPort();
	}

	/** The self-signed certificate it serves. */
	public X509Certificate getCertificate() {
		return certificate;
	}

	/**
	 * Test control: changes a phone ("Phone", json a device as in callmanager.json) or an end user
	 * ("User", json an end user) and records the change for listChange. action "a" adds, "u"
	 * replaces the object of the same pkid, "r" removes the object of that pkid (json needs only
	 * the pkid). An added object without pkid gets one. Returns the pkid (the change's uuid).
	 */
	public synchronized String change(String type, String action, String json) {
		ObjectNode object;
		try {
			object = (ObjectNode) new ObjectMapper().readTree(json);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		List<JsonNode> table = "Phone".equals(type) ? devices : "User".equals(type) ? users : null;
		if (table == null || !action.matches("[aur]")) {
			throw new IllegalArgumentException("type Phone or User, action a, u or r");
		}
		if (!object.hasNonNull("pkid")) {
			object.put("pkid", UUID.randomUUID().toString());
		}
		String pkid = object.get("pkid").asText();
		int index = -1;
		for (int i = 0; i < table.size(); i++) {
			if (pkid.equals(AxlQueries.text(table.get(i), "pkid"))) {
				index = i;
			}
		}
		if (action.equals("a") != (index < 0)) {
			throw new IllegalArgumentException(type + " " + pkid + (index < 0 ? " is unknown" : " exists already"));
		}
		if (action.equals("a")) {
			table.add(object);
		} else if (action.equals("u")) {
			table.set(index, object);
		} else {
			table.remove(index);
		}
		changes.add(new String[] {type, pkid, action});
		return pkid;
	}

	// ---- HTTP

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.equals(UDS_PATH) && "GET".equals(exchange.getRequestMethod())) {
				send(exchange, 200, users(exchange.getRequestURI().getRawQuery()));
				return;
			}
			boolean axl = path.equals(AXL_PATH) || path.equals("/axl");
			if (!axl && !path.equals(PERFMON_PATH) && !path.equals(PERFMON_PATH + "/") || !"POST".equals(exchange.getRequestMethod())) {
				send(exchange, 404, "");
				return;
			}
			if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"call manager\"");
				send(exchange, 401, "<html><body>401 Unauthorized</body></html>");
				return;
			}
			Element operation = operation(read(exchange.getRequestBody()));
			String answer;
			try {
				answer = axl ? axl(operation) : perfmon(operation);
			} catch (IllegalArgumentException e) {
				send(exchange, 500, String.format(ENVELOPE, "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>"
						+ escape(e.getMessage()) + "</faultstring></soapenv:Fault>"));
				return;
			}
			send(exchange, 200, String.format(ENVELOPE, answer));
		} catch (Exception e) {
			send(exchange, 500, String.format(ENVELOPE, "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>"
					+ escape(String.valueOf(e)) + "</faultstring></soapenv:Fault>"));
		} finally {
			exchange.close();
		}
	}

	private static boolean authorized(String header) {
		if (header == null || !header.startsWith("Basic ")) {
			return false;
		}
		String credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		return credentials.equals(USER + ":" + PASSWORD);
	}

	/** The first element of the SOAP body. */
	private static Element operation(byte[] body) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document request = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
		Element soapBody = child(request.getDocumentElement(), "Body");
		Element operation = soapBody == null ? null : firstChild(soapBody);
		if (operation == null) {
			throw new IllegalArgumentException("no SOAP body");
		}
		return operation;
	}

	// ---- AXL

	private synchronized String axl(Element operation) {
		String ns = operation.getNamespaceURI() == null ? "" : operation.getNamespaceURI();
		String name = operation.getLocalName();
		StringBuilder answer = new StringBuilder("<ns:" + name + "Response xmlns:ns=\"" + escape(ns) + "\"><return>");
		if ("executeSQLQuery".equals(name)) {
			Element sql = child(operation, "sql");
			if (sql == null) {
				throw new IllegalArgumentException("executeSQLQuery without sql");
			}
			// The statement is answered by AxlQueries from the JSON data held in memory, whereas
			// the real administration service runs it against the call manager's database.
			for (List<String[]> row : new AxlQueries(data, devices, users).answer(sql.getTextContent())) {
				answer.append("<row>");
				for (String[] column : row) {
					answer.append('<').append(column[0]).append('>').append(escape(column[1] == null ? "" : column[1])).append("</").append(column[0]).append('>');
				}
				answer.append("</row>");
			}
			return answer.append("</return></ns:").append(name).append("Response>").toString();
		}
		// Only executeSQLQuery and listChange are answered in this stub, and any other operation
		// ends in a client fault, while the real administration service also offers many add, get,
		// update and list operations for its objects.
		if (!"listChange".equals(name)) {
			throw new IllegalArgumentException("unknown operation " + name);
		}
		Element start = child(operation, "startChangeId");
		long first = changes.isEmpty() ? 0 : 1, last = changes.size(), from = last + 1;
		StringBuilder listed = new StringBuilder();
		if (start != null) {
			if (!queueId.equals(start.getAttribute("queueId"))) {
				throw new IllegalArgumentException("unknown queue " + start.getAttribute("queueId"));
			}
			from = Long.parseLong(start.getTextContent().trim());
			Element objects = child(operation, "objectList");
			String types = objects == null ? null : objects.getTextContent();
			listed.append("<changes>");
			for (long id = Math.max(1, from); id <= last; id++) {
				String[] change = changes.get((int) id - 1);
				if (types == null || objectListed(objects, change[0])) {
					listed.append("<change type=\"").append(change[0]).append("\" uuid=\"").append(escape(change[1])).append("\"><id>").append(id)
							.append("</id><action>").append(change[2]).append("</action><doGet>").append(!change[2].equals("r")).append("</doGet></change>");
				}
			}
			listed.append("</changes>");
		}
		answer.append("<queueInfo><firstChangeId>").append(first).append("</firstChangeId><lastChangeId>").append(last)
				.append("</lastChangeId><nextStartChangeId>").append(Math.max(from, last + 1)).append("</nextStartChangeId><queueId>")
				.append(queueId).append("</queueId></queueInfo>").append(listed);
		return answer.append("</return></ns:listChangeResponse>").toString();
	}

	private static boolean objectListed(Element objectList, String type) {
		for (Node n = objectList.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && type.equals(n.getTextContent().trim())) {
				return true;
			}
		}
		return false;
	}

	// ---- performance monitoring

	private synchronized String perfmon(Element operation) {
		String ns = operation.getNamespaceURI() == null ? "" : operation.getNamespaceURI();
		String name = operation.getLocalName();
		String open = "<" + name + "Response xmlns=\"" + escape(ns) + "\">", close = "</" + name + "Response>";
		if ("PerfmonOpenSession".equals(name)) {
			String handle = "{" + UUID.randomUUID().toString().toUpperCase() + "}";
			sessions.put(handle, new ArrayList<>());
			return open + "<SessionHandle>" + handle + "</SessionHandle>" + close;
		}
		Element handle = child(operation, "SessionHandle");
		List<String> counters = handle == null ? null : sessions.get(handle.getTextContent().trim());
		if (counters == null) {
			throw new IllegalArgumentException("unknown session");
		}
		// Apart from PerfmonOpenSession, only these four operations are answered in this stub, and
		// anything else, such as PerfmonCollectCounterData or PerfmonListCounter, ends in a client
		// fault, while the real performance-monitoring service offers those as well.
		switch (name) {
		case "PerfmonAddCounter":
		case "PerfmonRemoveCounter":
			List<String> named = new ArrayList<>();
			Element array = child(operation, "ArrayOfCounter");
			for (Node n = array == null ? null : array.getFirstChild(); n != null; n = n.getNextSibling()) {
				Element counterName = n instanceof Element ? child((Element) n, "Name") : null;
				if (counterName != null) {
					String counter = counterName.getTextContent().trim();
					counterValue(counter);
					named.add(counter);
				}
			}
			if (name.equals("PerfmonAddCounter")) {
				named.removeAll(counters);
				counters.addAll(named);
			} else {
				counters.removeAll(named);
			}
			return open + close;
		case "PerfmonCollectSessionData":
			StringBuilder items = new StringBuilder();
			for (String counter : counters) {
				items.append("<item><Name>").append(escape(counter)).append("</Name><Value>").append(counterValue(counter))
						.append("</Value><CStatus>1</CStatus></item>");
			}
			return open + "<ArrayOfCounterInfo>" + items + "</ArrayOfCounterInfo>" + close;
		case "PerfmonCloseSession":
			sessions.remove(handle.getTextContent().trim());
			return open + close;
		default:
			throw new IllegalArgumentException("unknown operation " + name);
		}
	}

	/** The value of \\host\...Hunt Pilots(number)\counter for a hunt pilot of the data. */
	private long counterValue(String counter) {
		Matcher m = COUNTER.matcher(counter);
		// Only counters of an object whose name ends in Hunt Pilots, for a pilot listed in the
		// data, are known in this stub, while the real service also reports many other objects,
		// such as processor and memory counters.
		if (!m.matches() || !m.group(2).endsWith("Hunt Pilots")) {
			throw new IllegalArgumentException("unknown counter " + counter);
		}
		for (JsonNode pilot : data.path("huntPilots")) {
			if (m.group(3).equals(AxlQueries.text(pilot, "number"))) {
				return pilot.path("counters").path(m.group(4)).asLong(0);
			}
		}
		throw new IllegalArgumentException("unknown hunt pilot " + m.group(3));
	}

	// ---- user directory

	private synchronized String users(String query) {
		Map<String, String> parameters = new LinkedHashMap<>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				parameters.put(pair.substring(0, equals), pair.substring(equals + 1));
			}
		}
		// Only start and max are read, without URL decoding, and every other query parameter is
		// ignored, so each request pages through all end users, whereas the real user directory
		// filters on its search parameters.
		int start = parameters.containsKey("start") ? Integer.parseInt(parameters.get("start")) : 0;
		int max = parameters.containsKey("max") ? Integer.parseInt(parameters.get("max")) : 64;
		List<JsonNode> page = users.subList(Math.min(start, users.size()), Math.min(users.size(), start + max));
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><users start=\"" + start + "\" requestedCount=\"" + max
				+ "\" returnedCount=\"" + page.size() + "\" totalCount=\"" + users.size() + "\">");
		String[][] fields = {{"id", "pkid"}, {"userName", "userid"}, {"firstName", "firstname"}, {"lastName", "lastname"}, {"phoneNumber", "telephonenumber"},
				{"homeNumber", "homephone"}, {"mobileNumber", "mobile"}, {"email", "mailid"}, {"department", "department"}, {"manager", "manager"}, {"title", "title"}};
		for (JsonNode user : page) {
			xml.append("<user>");
			for (String[] field : fields) {
				String value = AxlQueries.text(user, field[1]);
				xml.append('<').append(field[0]).append('>').append(escape(value == null ? "" : value)).append("</").append(field[0]).append('>');
			}
			xml.append("</user>");
		}
		return xml.append("</users>").toString();
	}

	// ---- helpers

	private static X509Certificate selfSigned(KeyPair keys) throws Exception {
		long now = System.currentTimeMillis();
		X500Name name = new X500Name("CN=127.0.0.1, OU=Call manager stand-in");
		AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
		V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
		tbs.setSerialNumber(new ASN1Integer(BigInteger.valueOf(now)));
		tbs.setIssuer(name);
		tbs.setSubject(name);
		tbs.setStartDate(new Time(new Date(now - 3600000L)));
		tbs.setEndDate(new Time(new Date(now + 3650L * 86400000L)));
		tbs.setSignature(algorithm);
		tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keys.getPublic().getEncoded()));
		ExtensionsGenerator extensions = new ExtensionsGenerator();
		extensions.addExtension(Extension.subjectAlternativeName, false,
				new GeneralNames(new GeneralName[] {new GeneralName(GeneralName.iPAddress, "127.0.0.1"), new GeneralName(GeneralName.dNSName, "localhost")}));
		tbs.setExtensions(extensions.generate());
		TBSCertificate certificate = tbs.generateTBSCertificate();
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(keys.getPrivate());
		signature.update(certificate.getEncoded(ASN1Encoding.DER));
		ASN1EncodableVector signed = new ASN1EncodableVector();
		signed.add(certificate);
		signed.add(algorithm);
		signed.add(new DERBitString(signature.sign()));
		return (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(new DERSequence(signed).getEncoded(ASN1Encoding.DER)));
	}

	private static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && localName.equals(n.getLocalName())) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Element firstChild(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
