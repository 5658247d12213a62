/*
 * Stand-in for the management server (the "aco server") that the platform calls over REST through
 * acoserver/base/HttpClientConnector, the proxies in acoserver/proxy and log/AbstractHttpAppender.
 * A small HTTP server on 127.0.0.1 with its data in memory, loaded from /acoserver.json; when given
 * a Mongo URI it also writes the documents that server keeps in the platform's MongoDB.
 *
 * It is the licence authority and never grants a licence: the platform's token request and every
 * operator login it would accept are answered 406 (licence refusal). There is no setting, switch,
 * date or data that changes this, and no path here returns a token.
 */
package com.midator.stubs.acoserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

@SuppressWarnings("unchecked")
public final class AcoServerStandIn {

	/** The port of aco.server.url in fp-midator-platform.properties. */
	public static final int DEFAULT_PORT = 8091;

	private static final String LICENCE_REFUSAL = "Check License with Administrator";

	private final HttpServer server;
	private final ExecutorService executor;

	private final JSONArray operators;
	private final JSONArray providers;
	private final JSONObject configs;
	private volatile boolean multidirectory;
	private volatile boolean hl7;
	private final JSONObject hunts;
	private final JSONArray callHistory;
	private final JSONObject directoryCsv;
	private final JSONObject mongo;

	private final List<JSONObject> notes = new ArrayList<>();
	private final List<JSONObject> speedDials = new ArrayList<>();
	private final List<JSONObject> preferences = new ArrayList<>();
	private final List<JSONObject> syncStatuses = new ArrayList<>();
	private final List<JSONObject> huntStatuses = new ArrayList<>();
	private final List<JSONObject> logouts = new ArrayList<>();
	private final List<JSONObject> authRequests = new ArrayList<>();
	private final List<JSONObject> logPosts = new ArrayList<>();
	private final List<JSONObject> systemPosts = new ArrayList<>();
	private final List<JSONObject> consoleEvents = new ArrayList<>();
	private int lastId;

	private AcoServerStandIn(JSONObject data, int port) throws IOException {
		operators = (JSONArray) data.get("operators");
		providers = (JSONArray) data.get("providers");
		configs = (JSONObject) data.get("configs");
		multidirectory = Boolean.TRUE.equals(data.get("multidirectory"));
		hl7 = Boolean.TRUE.equals(data.get("hl7"));
		hunts = (JSONObject) data.get("hunts");
		callHistory = (JSONArray) data.get("callHistory");
		directoryCsv = (JSONObject) data.get("directoryCsv");
		mongo = (JSONObject) data.get("mongo");
		for (Object o : (JSONArray) data.get("notes")) {
			notes.add((JSONObject) o);
		}
		for (Object o : (JSONArray) data.get("speedDials")) {
			speedDials.add((JSONObject) o);
		}
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "aco-server-stand-in");
			t.setDaemon(true);
			return t;
		});
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
	}

	/**
	 * Loads /acoserver.json from the class path, writes its "mongo" section into the database of
	 * mongoUri when that is not null, and starts serving on 127.0.0.1:port (0 = a free port).
	 */
	public static AcoServerStandIn start(int port, String mongoUri) {
		try (InputStream in = AcoServerStandIn.class.getResourceAsStream("/acoserver.json")) {
			if (in == null) {
				throw new IllegalStateException("/acoserver.json is not on the class path");
			}
			JSONObject data = (JSONObject) new JSONParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
			if (mongoUri != null) {
				AcoServerMongoSeed.write(mongoUri, (JSONObject) data.get("mongo"));
			}
			AcoServerStandIn standIn = new AcoServerStandIn(data, port);
			standIn.server.start();
			return standIn;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (ParseException e) {
			throw new IllegalStateException("/acoserver.json is not valid JSON: " + e);
		}
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The base URL, the value for aco.server.url. */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	// ---- accessors for tests: copies of what reached the server ---------------------------------

	/** The session token the data file holds for an operator, or null. */
	public synchronized String getOperatorToken(String email) {
		JSONObject op = operatorByEmail(email);
		return op == null ? null : (String) op.get("token");
	}

	/** {groupId, status, authorization} per POST /api/configurations/syncdone/{groupId}. */
	public synchronized List<JSONObject> getSyncStatuses() {
		return copy(syncStatuses);
	}

	/** {userName, authorization} per POST /api/Auth/operator/logout. */
	public synchronized List<JSONObject> getLogouts() {
		return copy(logouts);
	}

	/** {path, userName, status} per POST /api/Auth/... with the status it answered. */
	public synchronized List<JSONObject> getAuthRequests() {
		return copy(authRequests);
	}

	/** {groupId, operatorId, status} per POST /api/hunts/{status}. */
	public synchronized List<JSONObject> getHuntStatuses() {
		return copy(huntStatuses);
	}

	/** Bodies of the log-data POSTs (/api/report/log). */
	public synchronized List<JSONObject> getLogPosts() {
		return copy(logPosts);
	}

	/** Bodies of the system-data POSTs (/api/report/health/appender). */
	public synchronized List<JSONObject> getSystemPosts() {
		return copy(systemPosts);
	}

	/** Bodies of the console event POSTs (/api/consoleEvent, /api/V2/consoleEvent). */
	public synchronized List<JSONObject> getConsoleEvents() {
		return copy(consoleEvents);
	}

	public synchronized List<JSONObject> getNotes() {
		return copy(notes);
	}

	public synchronized List<JSONObject> getSpeedDials() {
		return copy(speedDials);
	}

	public synchronized List<JSONObject> getUserPreferences() {
		return copy(preferences);
	}

	/**
	 * Test control: the management server's settings of several directory sources per group and
	 * of HL7 directories, as an administrator would switch them (the data file has both off).
	 */
	public void setDirectorySettings(boolean multidirectory, boolean hl7) {
		this.multidirectory = multidirectory;
		this.hl7 = hl7;
	}

	// ---- HTTP -----------------------------------------------------------------------------------

	private static final class Request {
		String method;
		String[] seg;
		String[] low;
		String auth;
		String contentType;
		byte[] raw;
		JSONObject body;
	}

	private static final class Reply {
		final int status;
		final String text;
		final String contentType;

		Reply(int status, String text, String contentType) {
			this.status = status;
			this.text = text;
			this.contentType = contentType;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Request r = new Request();
			r.method = ex.getRequestMethod().toUpperCase();
			List<String> parts = new ArrayList<>();
			for (String p : ex.getRequestURI().getPath().split("/")) {
				if (!p.isEmpty()) {
					parts.add(p);
				}
			}
			r.seg = parts.toArray(new String[0]);
			r.low = new String[r.seg.length];
			for (int i = 0; i < r.seg.length; i++) {
				r.low[i] = r.seg[i].toLowerCase();
			}
			r.auth = ex.getRequestHeaders().getFirst("Authorization");
			r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
			r.raw = read(ex.getRequestBody());
			if (r.raw.length > 0 && (r.contentType == null || !r.contentType.startsWith("multipart/"))) {
				Object parsed = new JSONParser().parse(new String(r.raw, StandardCharsets.UTF_8));
				r.body = parsed instanceof JSONObject ? (JSONObject) parsed : null;
			}
			synchronized (this) {
				reply = route(r);
			}
		} catch (ParseException e) {
			reply = json(400, message("Body is not JSON"));
		} catch (RuntimeException e) {
			reply = json(500, message(e.toString()));
		}
		byte[] out = reply.text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", reply.contentType);
		ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private Reply route(Request r) {
		if (r.low.length < 2 || !r.low[0].equals("api")) {
			return notFound();
		}
		switch (r.low[1]) {
		case "auth":
			return auth(r);
		case "configs":
			return configs(r);
		case "callhistory":
			return callHistory(r);
		case "providersforsync":
			return providers(r);
		case "configurations":
			return syncDone(r);
		case "hunts":
			return hunts(r);
		case "notes":
			return notes(r);
		case "vs2":
		case "speeddial":
			return speedDials(r);
		case "userpreference":
			return preferences(r);
		case "getdirectorycsv":
			return directoryCsv(r);
		case "license":
			return r.method.equals("GET") && r.low.length == 2 ? json(200, licence()) : notFound();
		case "report":
			return report(r);
		case "consoleevent":
		case "v2":
			return consoleEvent(r);
		case "groups":
			return group(r);
		default:
			return notFound();
		}
	}

	// ---- licence and operators ------------------------------------------------------------------

	private Reply auth(Request r) {
		String[] s = r.low;
		if (!r.method.equals("POST") || s.length < 3) {
			return notFound();
		}
		if (s.length == 3 && s[2].equals("platform")) {
			authRequests.add(record("path", "platform", "userName", null, "status", 406L));
			return refusal();
		}
		if (!s[2].equals("operator") || s.length > 4) {
			return notFound();
		}
		String action = s.length == 4 ? s[3] : "login";
		String userName = str(r.body, "UserName");
		if (action.equals("logout")) {
			logouts.add(record("userName", userName, "authorization", r.auth));
			return json(200, Boolean.TRUE);
		}
		if (!action.equals("login") && !action.equals("validate")) {
			return notFound();
		}
		JSONObject op = operatorByEmail(userName);
		int status;
		if (op == null) {
			status = 404;
		} else if (action.equals("login") && !Boolean.TRUE.equals(r.body.get("Sso"))
				&& !Objects.equals(op.get("password"), decodeBase64(str(r.body, "Password")))) {
			status = 401;
		} else {
			status = 406;
		}
		authRequests.add(record("path", "operator/" + action, "userName", userName, "status", (long) status));
		if (status == 404) {
			return json(404, message("Operator not found"));
		}
		return status == 401 ? json(401, message("Invalid user name or password")) : refusal();
	}

	private static Reply refusal() {
		return json(406, message(LICENCE_REFUSAL));
	}

	private static JSONObject licence() {
		JSONObject information = record("LicenseType", "", "MaxVersion", "", "Version", "");
		return record("LicenseInformation", information, "Hid", "", "VolumeLicenseKey", "");
	}

	// ---- configuration, providers, sync, hunts, call history --------------------------------------

	private Reply configs(Request r) {
		if (!r.method.equals("GET") || r.low.length > 3) {
			return notFound();
		}
		if (r.low.length == 2) {
			JSONObject op = operatorByToken(r.auth);
			if (op == null) {
				return unauthorized();
			}
			JSONObject values = (JSONObject) configs.get(op.get("groupId"));
			return json(200, values != null ? values : new JSONObject());
		}
		if (r.low[2].equals("multidirectory")) {
			return json(200, multidirectory);
		}
		if (r.low[2].equals("hl7")) {
			return json(200, hl7);
		}
		JSONObject values = (JSONObject) configs.get(r.seg[2]);
		return values != null ? json(200, values) : json(404, message("Group not found"));
	}

	private Reply providers(Request r) {
		if (!r.method.equals("GET") || r.low.length > 3) {
			return notFound();
		}
		if (r.low.length == 2) {
			return json(200, providers);
		}
		JSONObject provider = providerOfGroup(r.seg[2]);
		return provider != null ? json(200, provider) : json(404, message("Group not found"));
	}

	private Reply syncDone(Request r) {
		if (!r.method.equals("POST") || r.low.length != 4 || !r.low[2].equals("syncdone")) {
			return notFound();
		}
		if (providerOfGroup(r.seg[3]) == null) {
			return json(404, message("Group not found"));
		}
		syncStatuses.add(record("groupId", r.seg[3], "status", str(r.body, "status"), "authorization", r.auth));
		return json(200, Boolean.TRUE);
	}

	private Reply hunts(Request r) {
		if (r.low.length != 3) {
			return notFound();
		}
		if (r.method.equals("GET")) {
			JSONArray pilots = (JSONArray) hunts.get(r.seg[2]);
			if (pilots == null) {
				return providerOfGroup(r.seg[2]) != null ? json(200, new JSONArray()) : json(404, message("Group not found"));
			}
			return json(200, pilots);
		}
		if (r.method.equals("POST")) {
			JSONObject op = operatorByToken(r.auth);
			if (op == null) {
				return unauthorized();
			}
			huntStatuses.add(record("groupId", op.get("groupId"), "operatorId", op.get("externalId"), "status", r.seg[2]));
			return json(200, r.seg[2]);
		}
		return notFound();
	}

	private Reply callHistory(Request r) {
		if (!r.method.equals("GET") || r.low.length < 3 || r.low.length > 4) {
			return notFound();
		}
		boolean emergency = r.low.length == 4;
		if (emergency && !r.low[2].equals("emergency")) {
			return notFound();
		}
		String id = r.seg[r.seg.length - 1];
		if (emergency ? providerOfGroup(id) == null : operatorBy("externalId", id) == null) {
			return json(404, message(emergency ? "Group not found" : "Operator not found"));
		}
		List<JSONObject> entries = new ArrayList<>();
		for (Object o : callHistory) {
			JSONObject call = (JSONObject) o;
			boolean match = emergency
					? id.equals(call.get("GroupId")) && Boolean.TRUE.equals(call.get("Emergency"))
					: id.equals(call.get("OperatorId"));
			if (match) {
				JSONObject entry = new JSONObject();
				for (String key : new String[] { "CallingAddress", "CalledAddress", "Direction", "Status", "Start", "End", "OperatorId" }) {
					entry.put(key, call.get(key));
				}
				entries.add(entry);
			}
		}
		entries.sort((a, b) -> String.valueOf(b.get("Start")).compareTo(String.valueOf(a.get("Start"))));
		JSONArray reply = new JSONArray();
		reply.addAll(entries);
		return json(200, reply);
	}

	private Reply directoryCsv(Request r) {
		if (!r.method.equals("GET") || r.low.length != 4) {
			return notFound();
		}
		JSONArray lines = (JSONArray) directoryCsv.get(r.seg[2]);
		if (lines == null) {
			return new Reply(404, "No such file", "text/plain; charset=UTF-8");
		}
		StringBuilder csv = new StringBuilder();
		for (Object line : lines) {
			csv.append(line).append("\r\n");
		}
		return new Reply(200, csv.toString(), "text/csv; charset=UTF-8");
	}

	private Reply group(Request r) {
		if (!r.method.equals("GET") || r.low.length != 3) {
			return notFound();
		}
		for (Object o : (JSONArray) mongo.get("groups")) {
			JSONObject g = (JSONObject) o;
			if (r.seg[2].equals(g.get("_id"))) {
				JSONArray departments = g.get("departmentFilter") != null ? (JSONArray) g.get("departmentFilter") : new JSONArray();
				return json(200, record("Id", g.get("_id"), "Name", g.get("name"),
						"Devicepoolfilter", Boolean.TRUE.equals(g.get("devicepoolfilter")), "DepartmentFilter", departments));
			}
		}
		return json(404, message("Group not found"));
	}

	// ---- log appender and console events ---------------------------------------------------------

	private Reply report(Request r) {
		if (!r.method.equals("POST")) {
			return notFound();
		}
		String path = String.join("/", r.low);
		if (path.equals("api/report/log")) {
			logPosts.add(r.body != null ? r.body : new JSONObject());
			return json(200, Boolean.TRUE);
		}
		if (path.equals("api/report/health/appender")) {
			systemPosts.add(r.body != null ? r.body : new JSONObject());
			return json(200, Boolean.TRUE);
		}
		return notFound();
	}

	private Reply consoleEvent(Request r) {
		String path = String.join("/", r.low);
		if (!r.method.equals("POST") || !(path.equals("api/consoleevent") || path.equals("api/v2/consoleevent"))) {
			return notFound();
		}
		JSONObject event = r.body != null ? r.body : new JSONObject();
		event.put("Id", "evt-" + (++lastId));
		consoleEvents.add(event);
		return json(200, event);
	}

	// ---- notes ----------------------------------------------------------------------------------

	private Reply notes(Request r) {
		JSONObject op = operatorByToken(r.auth);
		if (op == null) {
			return unauthorized();
		}
		String[] s = r.low;
		String m = r.method;
		if (s.length == 2 && m.equals("POST")) {
			JSONObject note = r.body != null ? r.body : new JSONObject();
			note.put("Id", "note-" + (++lastId));
			note.putIfAbsent("GroupId", op.get("groupId"));
			note.putIfAbsent("NoteOwnerId", op.get("externalId"));
			note.putIfAbsent("OperatorId", op.get("externalId"));
			note.putIfAbsent("IsPublic", Boolean.FALSE);
			note.putIfAbsent("LastModified", Instant.now().toString());
			names(note);
			notes.add(note);
			return json(200, note);
		}
		if (s.length == 3 && (m.equals("GET") || m.equals("POST"))) {
			boolean byNumber = m.equals("POST") && r.body != null;
			return json(200, notesOf(op, r.seg[2], byNumber, str(r.body, "number")));
		}
		if (s.length == 4 && m.equals("POST") && s[3].equals("hasnote")) {
			return json(200, !notesOf(op, r.seg[2], true, str(r.body, "number")).isEmpty());
		}
		if (s.length == 3 && m.equals("PUT")) {
			JSONObject note = null;
			for (JSONObject n : notes) {
				if (r.seg[2].equals(n.get("Id")) && visible(n, (String) op.get("groupId"), (String) op.get("externalId"))) {
					note = n;
				}
			}
			if (note == null || r.body == null) {
				return json(404, message("Note not found"));
			}
			for (Object key : r.body.keySet()) {
				if (!"Id".equals(key) && !"GroupId".equals(key) && !"NoteOwnerId".equals(key)) {
					note.put(key, r.body.get(key));
				}
			}
			names(note);
			return json(200, Boolean.TRUE);
		}
		if (s.length == 5 && (m.equals("GET") || m.equals("DELETE"))) {
			for (JSONObject n : notes) {
				if (r.seg[4].equals(n.get("Id")) && visible(n, r.seg[3], r.seg[2])) {
					if (m.equals("DELETE")) {
						notes.remove(n);
						return json(200, Boolean.TRUE);
					}
					return json(200, n);
				}
			}
			return json(404, message("Note not found"));
		}
		return notFound();
	}

	private JSONArray notesOf(JSONObject op, String type, boolean byNumber, String number) {
		JSONArray list = new JSONArray();
		for (JSONObject n : notes) {
			if (type.equalsIgnoreCase(String.valueOf(n.get("NoteType")))
					&& visible(n, (String) op.get("groupId"), (String) op.get("externalId"))
					&& (!byNumber || Objects.equals(number, n.get("Number")))) {
				list.add(n);
			}
		}
		return list;
	}

	/** A note is seen in its group when it is public or the viewer owns it. */
	private static boolean visible(JSONObject note, String groupId, String viewerId) {
		return Objects.equals(groupId, note.get("GroupId"))
				&& (Boolean.TRUE.equals(note.get("IsPublic")) || Objects.equals(viewerId, note.get("NoteOwnerId")));
	}

	private void names(JSONObject note) {
		JSONObject owner = operatorBy("externalId", (String) note.get("NoteOwnerId"));
		JSONObject operator = operatorBy("externalId", (String) note.get("OperatorId"));
		note.put("NoteOwnerFirstName", owner != null ? owner.get("firstName") : null);
		note.put("NoteOwnerLastName", owner != null ? owner.get("lastName") : null);
		note.put("OperatorFirstName", operator != null ? operator.get("firstName") : null);
		note.put("OperatorLastName", operator != null ? operator.get("lastName") : null);
	}

	// ---- speed dials ----------------------------------------------------------------------------

	private Reply speedDials(Request r) {
		JSONObject op = operatorByToken(r.auth);
		if (op == null) {
			return unauthorized();
		}
		String[] s = r.low;
		String m = r.method;
		String ownId = (String) op.get("externalId");
		if (s[1].equals("vs2")) {
			if (!m.equals("GET") || s.length != 5 || !s[2].equals("speeddial") || !s[3].equals("group")) {
				return notFound();
			}
			JSONArray list = new JSONArray();
			for (JSONObject sd : speedDials) {
				if (r.seg[4].equals(sd.get("GroupId")) && (!Boolean.TRUE.equals(sd.get("IsPrivate")) || ownId.equals(sd.get("Owner")))) {
					list.add(sd);
				}
			}
			return json(200, list);
		}
		if (s.length == 2 && m.equals("POST")) {
			JSONObject body = r.body != null ? r.body : new JSONObject();
			JSONObject owner = operatorBy("externalId", str(body, "Owner"));
			JSONObject sd = record("Id", "sd-" + (++lastId), "GroupId", (owner != null ? owner : op).get("groupId"),
					"Owner", body.get("Owner") != null ? body.get("Owner") : ownId, "Name", body.get("Name"),
					"Description", body.get("Description") != null ? body.get("Description") : "",
					"IsPrivate", Boolean.TRUE.equals(body.get("IsPrivate")), "SpeedDialDirectoryUsers", new JSONArray());
			if (body.get("SpeedDialDirectoryUsers") instanceof JSONArray) {
				((JSONArray) sd.get("SpeedDialDirectoryUsers")).addAll((JSONArray) body.get("SpeedDialDirectoryUsers"));
			}
			speedDials.add(sd);
			return json(200, sd);
		}
		if (s.length == 3 && s[2].startsWith("import") && m.equals("POST")) {
			JSONObject sd = speedDial(op, r.seg[2].substring("import".length()));
			return sd == null ? json(404, message("Speed dial not found")) : json(200, importCsv(r, sd));
		}
		JSONObject sd = speedDial(op, r.seg[s.length - 1]);
		if (s.length == 3 && m.equals("PUT") && sd == null && r.body != null) {
			sd = speedDial(op, str(r.body, "externalId"));
		}
		if (sd == null) {
			return s.length == 3 || s.length == 4 ? json(404, message("Speed dial not found")) : notFound();
		}
		JSONArray entries = (JSONArray) sd.get("SpeedDialDirectoryUsers");
		if (s.length == 3) {
			switch (m) {
			case "GET":
				return json(200, sd);
			case "DELETE":
				// SpeedDialProxy reads the answer as a JSON object: the removed speed dial
				speedDials.remove(sd);
				return json(200, sd);
			case "PUT":
				JSONObject b = r.body != null ? r.body : new JSONObject();
				putFirst(sd, "Name", b, "Name", "name");
				putFirst(sd, "Description", b, "Description", "description");
				putFirst(sd, "IsPrivate", b, "IsPrivate", "private", "isPrivate");
				return json(200, Boolean.TRUE);
			default:
				return notFound();
			}
		}
		if (s.length != 4 || r.body == null) {
			return notFound();
		}
		if (s[2].equals("addentrylist") && m.equals("POST")) {
			for (Object o : (JSONArray) r.body.get("speedDialList")) {
				JSONObject entry = (JSONObject) o;
				if (findEntry(entries, entry.get("Number"), entry.get("Name")) == null) {
					entries.add(entry);
				}
			}
			return json(200, Boolean.TRUE);
		}
		if (!m.equals("PUT")) {
			return notFound();
		}
		switch (s[2]) {
		case "addentry":
			entries.add(entry(r.body, r.body.get("numberview")));
			return json(200, Boolean.TRUE);
		case "deleteentry":
			return json(200, entries.remove(findEntry(entries, r.body.get("number"), r.body.get("name"))));
		case "updateentry":
			int at = entries.indexOf(findEntry(entries, r.body.get("oldNumber"), r.body.get("oldName")));
			if (at >= 0) {
				entries.set(at, entry(r.body, r.body.get("numberView")));
			}
			return json(200, at >= 0);
		default:
			return notFound();
		}
	}

	/** The speed dial with this id that the operator may see: its group's, public or the operator's own. */
	private JSONObject speedDial(JSONObject op, String id) {
		for (JSONObject sd : speedDials) {
			if (sd.get("Id").equals(id) && op.get("groupId").equals(sd.get("GroupId"))
					&& (!Boolean.TRUE.equals(sd.get("IsPrivate")) || op.get("externalId").equals(sd.get("Owner")))) {
				return sd;
			}
		}
		return null;
	}

	private static JSONObject entry(JSONObject body, Object numberView) {
		return record("Number", body.get("number"), "NumberView", numberView != null ? numberView : body.get("number"),
				"Name", body.get("name"), "Partition", body.get("partition"), "Department", body.get("department"),
				"Email", body.get("email"));
	}

	private static JSONObject findEntry(JSONArray entries, Object number, Object name) {
		for (Object o : entries) {
			JSONObject e = (JSONObject) o;
			if (Objects.equals(number, e.get("Number")) && Objects.equals(name, e.get("Name"))) {
				return e;
			}
		}
		return null;
	}

	/** Adds the rows of the uploaded CSV (the platform's template: DISPLAY NAME,NAME,NUMBER,PARTITION,DEPARTMENT,EMAIL). */
	private static JSONObject importCsv(Request r, JSONObject sd) {
		String all = new String(r.raw, StandardCharsets.UTF_8);
		int part = all.indexOf("name=\"uploadfile\"");
		int start = part < 0 ? -1 : all.indexOf("\r\n\r\n", part);
		int end = start < 0 ? -1 : all.indexOf("\r\n--", start + 4);
		int imported = 0;
		if (end > start) {
			String[] lines = all.substring(start + 4, end).split("\r?\n");
			List<String> header = new ArrayList<>();
			for (String h : lines[0].split(",", -1)) {
				header.add(h.trim().toUpperCase());
			}
			JSONArray entries = (JSONArray) sd.get("SpeedDialDirectoryUsers");
			for (int i = 1; i < lines.length; i++) {
				String[] cells = lines[i].split(",", -1);
				JSONObject row = new JSONObject();
				for (int c = 0; c < cells.length && c < header.size(); c++) {
					row.put(header.get(c), cells[c].trim());
				}
				String name = (String) row.get("NAME");
				String number = (String) row.get("NUMBER");
				if (name != null && !name.isEmpty() && number != null && !number.isEmpty() && findEntry(entries, number, name) == null) {
					entries.add(record("Number", number, "NumberView", number, "Name", name, "Partition", row.get("PARTITION"),
							"Department", row.get("DEPARTMENT"), "Email", row.get("EMAIL")));
					imported++;
				}
			}
		}
		return record("Id", sd.get("Id"), "Imported", (long) imported);
	}

	// ---- user preferences -----------------------------------------------------------------------

	private Reply preferences(Request r) {
		JSONObject op = operatorByToken(r.auth);
		if (op == null) {
			return unauthorized();
		}
		String[] s = r.low;
		JSONObject b = r.body != null ? r.body : new JSONObject();
		String operatorId = b.get("OperatorId") != null ? (String) b.get("OperatorId") : (String) op.get("externalId");
		if (s.length == 4 && s[2].equals("type") && (r.method.equals("POST") || r.method.equals("PUT"))) {
			String identifier = str(b, "identifier");
			JSONObject pref = preference(operatorId, r.seg[3], identifier, r.method.equals("PUT"));
			if (r.method.equals("POST")) {
				return json(200, pref != null ? pref.get("UserPreferencePropertyMap") : new JSONObject());
			}
			JSONObject map = (JSONObject) pref.get("UserPreferencePropertyMap");
			for (Object key : b.keySet()) {
				if (!"identifier".equals(key) && !"type".equals(key) && b.get(key) != null) {
					map.put(key, b.get(key));
				}
			}
			return json(200, pref);
		}
		if (!r.method.equals("POST") || s.length > 3) {
			return notFound();
		}
		String what = s.length == 2 ? "" : s[2];
		boolean read = what.equals("columns") || what.equals("paginations");
		if (!what.isEmpty() && !read && !what.equals("column") && !what.equals("pagination")) {
			return notFound();
		}
		JSONObject pref = preference(operatorId, str(b, "Type"), str(b, "Identifier"), !read);
		if (read) {
			return json(200, pref != null ? pref : new JSONObject());
		}
		JSONObject map = (JSONObject) pref.get("UserPreferencePropertyMap");
		if (what.isEmpty()) {
			map.clear();
		}
		if (b.get("UserPreferencePropertyMap") instanceof JSONObject) {
			map.putAll((JSONObject) b.get("UserPreferencePropertyMap"));
		}
		return json(200, pref);
	}

	/** The stored preference of (operator, type, identifier); a new empty one when create is set. */
	private JSONObject preference(String operatorId, String type, String identifier, boolean create) {
		for (JSONObject p : preferences) {
			if (Objects.equals(operatorId, p.get("OperatorId")) && Objects.equals(type, p.get("Type"))
					&& Objects.equals(identifier, p.get("Identifier"))) {
				return p;
			}
		}
		if (!create) {
			return null;
		}
		JSONObject p = record("Id", "pref-" + (++lastId), "OperatorId", operatorId, "Type", type, "Identifier", identifier,
				"UserPreferencePropertyMap", new JSONObject());
		preferences.add(p);
		return p;
	}

	// ---- helpers --------------------------------------------------------------------------------

	private JSONObject operatorByEmail(String email) {
		for (Object o : operators) {
			JSONObject op = (JSONObject) o;
			if (email != null && email.equalsIgnoreCase((String) op.get("email"))) {
				return op;
			}
		}
		return null;
	}

	private JSONObject operatorBy(String field, String value) {
		for (Object o : operators) {
			if (value != null && value.equals(((JSONObject) o).get(field))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private JSONObject operatorByToken(String token) {
		return operatorBy("token", token);
	}

	private JSONObject providerOfGroup(String groupId) {
		for (Object p : providers) {
			for (Object g : (JSONArray) ((JSONObject) p).get("Groups")) {
				if (((JSONObject) g).get("Id").equals(groupId)) {
					return (JSONObject) p;
				}
			}
		}
		return null;
	}

	private static void putFirst(JSONObject target, String key, JSONObject source, String... names) {
		for (String name : names) {
			if (source.get(name) != null) {
				target.put(key, source.get(name));
				return;
			}
		}
	}

	private static String decodeBase64(String value) {
		try {
			return value == null ? null : new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static String str(JSONObject json, String key) {
		return json == null || json.get(key) == null ? null : String.valueOf(json.get(key));
	}

	private static JSONObject record(Object... keysAndValues) {
		JSONObject json = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			json.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return json;
	}

	private static JSONObject message(String text) {
		return record("Message", text);
	}

	private static Reply json(int status, Object value) {
		return new Reply(status, JSONValue.toJSONString(value), "application/json; charset=UTF-8");
	}

	private static Reply notFound() {
		return json(404, message("No such resource"));
	}

	private static Reply unauthorized() {
		return json(401, message("Authorization has been denied for this request"));
	}

	private static List<JSONObject> copy(List<JSONObject> list) {
		List<JSONObject> copies = new ArrayList<>();
		for (JSONObject json : list) {
			copies.add((JSONObject) JSONValue.parse(json.toJSONString()));
		}
		return Collections.unmodifiableList(copies);
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
