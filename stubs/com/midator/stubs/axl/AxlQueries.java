/*
 * Stand-in for the call manager's database as its SOAP executeSQLQuery operation shows it: the
 * SELECT statements that services/axl_query/AxlQueryBuilder builds and the platform sends
 * (DevicesFetchTask, DirectoryEntriesFetchTask, the listChange sync task of services/axl_query/sync,
 * AxlQueryServiceImpl).
 * No SQL engine: each statement is recognised by its shape, its values (skip/first, pkids, device
 * name, number, excluded products) are read from its text, and the rows are computed from the data
 * of stubs/data/callmanager.json as the statement's joins and conditions would select them.
 *
 * Tables as the data gives them: device (the "devices"; a device with a "login" is an
 * extension-mobility login: the device itself has no lines then, its lines belong to the logged-in
 * profile, a device of the profile class), devicenumplanmap (the lines of a device, numplanindex
 * from 1), numplan/routepartition (dn, partition; every line is a device number, tkpatternusage 2,
 * and has its callforwarddynamic row), enduserdevicemap ("owner"), extensionmobilitydynamic
 * ("login"), enduser ("endUsers"), devicepool, typemodel and productsupportsfeature ("models"),
 * voicemessagingpilot ("voiceMailPilots"). Column names in the rows are lower case, as the
 * database returns them. An unknown statement is refused (IllegalArgumentException).
 */
package com.midator.stubs.axl;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class AxlQueries {

	static final int CLASS_PHONE = 1, CLASS_DEVICE_PROFILE = 254, USAGE_DEVICE = 2;
	static final String FEATURE = "15";

	private static final String LITERAL = "'((?:[^']|'')*)'";
	private static final int CI = Pattern.CASE_INSENSITIVE;
	private static final Pattern UNION = Pattern.compile("^select skip (\\d+) first (\\d+) \\* from \\(select device\\.pkid as devicePkid, device\\.name as devicename, enduser\\.pkid as pkid, .* union select d\\.pkid as devicePkid, .* union SELECT device\\.pkid as devicePkid, .* 'not_enduser_associated' as pkid, .*\\) as bigunion order by bigunion\\.devicename, bigunion\\.numplanindex$", CI);
	private static final Pattern UNION_DEVICE = Pattern.compile(" and device\\.pkid = " + LITERAL, CI);
	private static final Pattern UNION_USER = Pattern.compile(" and enduser\\.pkid = " + LITERAL, CI);
	private static final Pattern UNION_PRODUCTS = Pattern.compile(" and device\\.tkproduct NOT IN \\(([^)]*)\\)", CI);
	private static final Pattern DIRECTORY = Pattern.compile("^select skip (\\d+) first (\\d+) enduser\\.pkid, enduser\\.firstname, enduser\\.lastname, enduser\\.telephonenumber, enduser\\.mobile, enduser\\.homephone, enduser\\.department, enduser\\.manager, enduser\\.title, enduser\\.mailid from enduser where (?:enduser\\.pkid = " + LITERAL + " and \\(lastName != '' or firstName != ''\\)|lastName != '' or firstName != '') order by telephonenumber$", CI);
	private static final Pattern VOICEMAIL = Pattern.compile("^select directorynumber from voicemessagingpilot where directorynumber is not null$", CI);
	private static final Pattern EM_BY_DEVICE = Pattern.compile("^SELECT D1\\.name AS upd, enduser\\.firstname as e_firstname, enduser\\.lastname as e_lastname, ?numplan\\.dnorpattern as n_dnorpattern, D2\\.name as d_name, .* INNER JOIN device D2 ON D2\\.pkid = extensionmobilitydynamic\\.fkdevice .* WHERE D2\\.tkclass=1 and D2\\.tkdeviceprofile = 0 AND D2\\.name = " + LITERAL + "$", CI);
	private static final Pattern DEVICE_LINES = Pattern.compile("^SELECT distinct device\\.tkmodel, device\\.name AS d_name, numplan\\.dnorpattern AS n_dnorpattern, productsupportsfeature\\.tksupportsfeature, productsupportsfeature\\.tkmodel, .* ([01]) as extension_mobility FROM .* WHERE productsupportsfeature\\.tksupportsfeature='15' AND device\\.tkclass = 1 AND device\\.tkdeviceprofile = 0 (AND numplan\\.tkpatternusage != 2 )?AND device\\.name = " + LITERAL + " ORDER BY devicenumplanmap\\.numplanindex, device\\.name, numplan\\.dnorpattern$", CI);
	private static final Pattern EM_BY_NUMBER = Pattern.compile("^SELECT D1\\.name AS upd, enduser\\.firstname, enduser\\.lastname, ?numplan\\.dnorpattern as n_dnorpattern, D2\\.name as d_name, D2\\.description as d_description, typemodel\\.name as d_model, .* INNER JOIN device D2 ON D2\\.pkid = extensionmobilitydynamic\\.fkdevice .* WHERE numplan\\.dnorpattern = " + LITERAL + "$", CI);
	private static final Pattern HARD_DN = Pattern.compile("^SELECT distinct device\\.tkmodel, device\\.name AS d_name, device\\.description as d_description, numplan\\.dnorpattern AS n_dnorpattern, .* WHERE (numplan\\.dnorpattern|device\\.name) = " + LITERAL + " AND productsupportsfeature\\.tksupportsfeature='15' AND device\\.tkclass != \\(SELECT enum FROM typeclass WHERE moniker = 'CLASS_DEVICE_PROFILE'\\)$", CI);

	/** A device of the device table: a phone, or the profile of an extension-mobility login (loggedIn is its phone). */
	static final class Dev {
		String pkid, name, description, pool, modelName;
		String model, product;
		int protocol, tkclass, profile;
		boolean cti;
		JsonNode owner, loginUser;
		Dev loggedIn;
		final List<JsonNode> lines = new ArrayList<>();
	}

	private final List<Dev> devices = new ArrayList<>();
	private final List<JsonNode> users = new ArrayList<>();
	private final JsonNode data;

	/** A snapshot of the data as tables. */
	AxlQueries(JsonNode data, List<JsonNode> deviceNodes, List<JsonNode> userNodes) {
		this.data = data;
		users.addAll(userNodes);
		for (JsonNode d : deviceNodes) {
			Dev dev = new Dev();
			dev.pkid = text(d, "pkid");
			dev.name = text(d, "name");
			dev.description = text(d, "description");
			dev.model = text(d, "model");
			dev.product = text(d, "product");
			dev.protocol = d.path("protocol").asInt(0);
			dev.tkclass = CLASS_PHONE;
			dev.cti = d.path("allowCtiControl").asBoolean(true);
			dev.pool = d.hasNonNull("devicePool") && pool(text(d, "devicePool")) ? text(d, "devicePool") : null;
			dev.modelName = modelName(dev.model);
			dev.owner = user(text(d, "owner"));
			devices.add(dev);
			JsonNode login = d.path("login");
			if (login.isObject()) {
				Dev profile = new Dev();
				profile.pkid = text(login, "profilePkid");
				profile.name = text(login, "profile");
				profile.model = dev.model;
				profile.product = dev.product;
				profile.modelName = dev.modelName;
				profile.tkclass = CLASS_DEVICE_PROFILE;
				profile.profile = 1;
				profile.loggedIn = dev;
				profile.loginUser = user(text(login, "user"));
				d.path("lines").forEach(profile.lines::add);
				devices.add(profile);
			} else {
				d.path("lines").forEach(dev.lines::add);
			}
		}
	}

	/** The rows the statement selects, each a list of {column, value} (value null for NULL). */
	List<List<String[]>> answer(String statement) {
		String sql = statement.replaceAll("\\s+", " ").trim();
		Matcher m;
		if ((m = UNION.matcher(sql)).matches()) {
			return page(union(first(UNION_DEVICE, sql), first(UNION_USER, sql), products(sql)), m.group(1), m.group(2));
		}
		if ((m = DIRECTORY.matcher(sql)).matches()) {
			return page(directory(m.group(3) == null ? null : unquote(m.group(3))), m.group(1), m.group(2));
		}
		if (VOICEMAIL.matcher(sql).matches()) {
			List<List<String[]>> rows = new ArrayList<>();
			for (JsonNode pilot : data.path("voiceMailPilots")) {
				if (pilot.hasNonNull("directorynumber")) {
					rows.add(row("directorynumber", text(pilot, "directorynumber")));
				}
			}
			return rows;
		}
		if ((m = EM_BY_DEVICE.matcher(sql)).matches()) {
			return loginLines(null, unquote(m.group(1)));
		}
		if ((m = EM_BY_NUMBER.matcher(sql)).matches()) {
			return loginLines(unquote(m.group(1)), null);
		}
		if ((m = DEVICE_LINES.matcher(sql)).matches()) {
			return deviceLines(unquote(m.group(3)), m.group(1), m.group(2) != null);
		}
		if ((m = HARD_DN.matcher(sql)).matches()) {
			boolean byNumber = m.group(1).equalsIgnoreCase("numplan.dnorpattern");
			return hardLines(byNumber ? unquote(m.group(2)) : null, byNumber ? null : unquote(m.group(2)));
		}
		throw new IllegalArgumentException("The statement is not one this database answers: " + statement);
	}

	/**
	 * The device/line union: phones with an owner, extension-mobility logins (the profile's lines
	 * under the phone, the login's user), phones without an owner ('not_enduser_associated'); each
	 * branch with its own conditions, then distinct rows ordered by device name and line index.
	 */
	private List<List<String[]>> union(String devicePkid, String ePkid, Set<String> excluded) {
		List<List<String[]>> rows = new ArrayList<>();
		for (Dev d : devices) {
			if (!phone(d) || d.pool == null || !protocol(d) || excluded.contains(d.product)) {
				continue;
			}
			boolean owned = d.owner != null && !text(d.owner, "pkid").isEmpty();
			if (d.cti && (devicePkid == null || devicePkid.equals(d.pkid))) {
				if (owned && (ePkid == null || ePkid.equals(text(d.owner, "pkid")))) {
					addLines(rows, d, d.lines, text(d.owner, "pkid"), false);
				} else if (d.owner == null) {
					addLines(rows, d, d.lines, "not_enduser_associated", false);
				}
			}
		}
		for (Dev p : devices) {
			Dev d = p.loggedIn;
			if (d == null || !phone(d) || d.pool == null || !protocol(d) || excluded.contains(d.product)
					|| p.loginUser == null || text(p.loginUser, "pkid").isEmpty()
					|| devicePkid != null && !devicePkid.equals(d.pkid)
					|| ePkid != null && !ePkid.equals(text(p.loginUser, "pkid"))) {
				continue;
			}
			addLines(rows, d, p.lines, text(p.loginUser, "pkid"), true);
		}
		List<List<String[]>> distinct = new ArrayList<>();
		Set<String> seen = new HashSet<>();
		for (List<String[]> row : rows) {
			if (seen.add(key(row))) {
				distinct.add(row);
			}
		}
		distinct.sort(Comparator.comparing((List<String[]> r) -> r.get(1)[1]).thenComparing(r -> Integer.valueOf(r.get(6)[1])));
		return distinct;
	}

	private void addLines(List<List<String[]>> rows, Dev d, List<JsonNode> lines, String pkid, boolean partitionNeeded) {
		int index = 0;
		for (JsonNode line : lines) {
			index++;
			String dn = text(line, "dn");
			if (dn == null || dn.isEmpty() || partitionNeeded && text(line, "partition") == null) {
				continue;
			}
			rows.add(row("devicepkid", d.pkid, "devicename", d.name, "pkid", pkid, "partition", text(line, "partition"),
					"dnorpattern", dn, "numplankey", text(line, "pkid"), "numplanindex", String.valueOf(index), "devicepoolname", d.pool));
		}
	}

	/** End users with a name (or the one of ePkid), ordered by telephone number, NULL first. */
	private List<List<String[]>> directory(String ePkid) {
		List<JsonNode> selected = new ArrayList<>();
		for (JsonNode u : users) {
			if ((ePkid == null || ePkid.equals(text(u, "pkid"))) && (nonEmpty(u, "lastname") || nonEmpty(u, "firstname"))) {
				selected.add(u);
			}
		}
		selected.sort(Comparator.comparing((JsonNode u) -> text(u, "telephonenumber"), Comparator.nullsFirst(Comparator.<String>naturalOrder())));
		List<List<String[]>> rows = new ArrayList<>();
		for (JsonNode u : selected) {
			List<String[]> row = new ArrayList<>();
			for (String column : new String[] {"pkid", "firstname", "lastname", "telephonenumber", "mobile", "homephone", "department", "manager", "title", "mailid"}) {
				row.add(new String[] {column, text(u, column)});
			}
			rows.add(row);
		}
		return rows;
	}

	/** Lines of logged-in profiles, by the phone's name or by the line's number. */
	private List<List<String[]>> loginLines(String number, String deviceName) {
		List<List<String[]>> rows = new ArrayList<>();
		for (Dev p : devices) {
			Dev d = p.loggedIn;
			if (d == null || deviceName != null && !(deviceName.equals(d.name) && phone(d))) {
				continue;
			}
			for (JsonNode line : p.lines) {
				if (number != null && !number.equals(text(line, "dn"))) {
					continue;
				}
				String first = p.loginUser == null ? null : text(p.loginUser, "firstname"), last = p.loginUser == null ? null : text(p.loginUser, "lastname");
				if (number == null) {
					rows.add(row("upd", p.name, "e_firstname", first, "e_lastname", last, "n_dnorpattern", text(line, "dn"), "d_name", d.name,
							"rp_name", text(line, "partition"), "tkpatternusage", String.valueOf(USAGE_DEVICE), "lineusagetype", "Device", "extension_mobility", "1"));
				} else {
					rows.add(row("upd", p.name, "firstname", first, "lastname", last, "n_dnorpattern", text(line, "dn"), "d_name", d.name,
							"d_description", d.description, "d_model", d.modelName, "rp_name", text(line, "partition")));
				}
			}
		}
		return rows;
	}

	/** Lines of a phone by name, its model supporting feature 15; with extension mobility only lines that are not device numbers. */
	private List<List<String[]>> deviceLines(String deviceName, String extensionMobility, boolean notDeviceNumbers) {
		List<List<String[]>> rows = new ArrayList<>();
		for (Dev d : devices) {
			if (!deviceName.equals(d.name) || !phone(d) || !supports(d) || notDeviceNumbers) {
				continue;
			}
			int index = 0;
			for (JsonNode line : d.lines) {
				index++;
				rows.add(row("tkmodel", d.model, "d_name", d.name, "n_dnorpattern", text(line, "dn"), "tksupportsfeature", FEATURE, "tkmodel", d.model,
						"rp_name", text(line, "partition"), "numplanindex", String.valueOf(index), "tkpatternusage", String.valueOf(USAGE_DEVICE),
						"lineusagetype", "Device", "extension_mobility", extensionMobility));
			}
		}
		return rows;
	}

	/** Lines on devices other than profiles, by number or by device name, the model supporting feature 15. */
	private List<List<String[]>> hardLines(String number, String deviceName) {
		List<List<String[]>> rows = new ArrayList<>();
		Set<String> seen = new HashSet<>();
		for (Dev d : devices) {
			if (d.tkclass == CLASS_DEVICE_PROFILE || !supports(d) || deviceName != null && !deviceName.equals(d.name)) {
				continue;
			}
			for (JsonNode line : d.lines) {
				if (number != null && !number.equals(text(line, "dn"))) {
					continue;
				}
				List<String[]> row = row("tkmodel", d.model, "d_name", d.name, "d_description", d.description, "n_dnorpattern", text(line, "dn"),
						"tk_supportfeature", FEATURE, "tk_supportfeaturemodel", d.model, "rp_name", text(line, "partition"), "d_model", d.modelName);
				if (seen.add(key(row))) {
					rows.add(row);
				}
			}
		}
		return rows;
	}

	// ---- helpers

	private static List<List<String[]>> page(List<List<String[]>> rows, String skip, String first) {
		int from = Math.min(rows.size(), Integer.parseInt(skip));
		return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + Integer.parseInt(first))));
	}

	private static boolean phone(Dev d) {
		return d.tkclass == CLASS_PHONE && d.profile == 0;
	}

	private static boolean protocol(Dev d) {
		return d.protocol == 0 || d.protocol == 11;
	}

	private boolean supports(Dev d) {
		for (JsonNode model : data.path("models")) {
			if (d.model != null && d.model.equals(text(model, "model"))) {
				for (JsonNode feature : model.path("features")) {
					if (FEATURE.equals(feature.asText())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private String modelName(String model) {
		for (JsonNode m : data.path("models")) {
			if (model != null && model.equals(text(m, "model"))) {
				return text(m, "name");
			}
		}
		return null;
	}

	private boolean pool(String name) {
		for (JsonNode p : data.path("devicePools")) {
			if (name.equals(text(p, "name"))) {
				return true;
			}
		}
		return false;
	}

	private JsonNode user(String userid) {
		for (JsonNode u : users) {
			if (userid != null && userid.equals(text(u, "userid"))) {
				return u;
			}
		}
		return null;
	}

	private static Set<String> products(String sql) {
		Set<String> products = new HashSet<>();
		Matcher m = UNION_PRODUCTS.matcher(sql);
		if (m.find()) {
			for (String p : m.group(1).split(",")) {
				products.add(p.trim().replace("'", ""));
			}
		}
		return products;
	}

	private static String first(Pattern p, String sql) {
		Matcher m = p.matcher(sql);
		return m.find() ? unquote(m.group(1)) : null;
	}

	private static String unquote(String literal) {
		return literal.replace("''", "'");
	}

	private static boolean nonEmpty(JsonNode node, String field) {
		String value = text(node, field);
		return value != null && !value.isEmpty();
	}

	static String text(JsonNode node, String field) {
		return node.hasNonNull(field) ? node.get(field).asText() : null;
	}

	private static List<String[]> row(String... columnsAndValues) {
		List<String[]> row = new ArrayList<>();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			row.add(new String[] {columnsAndValues[i], columnsAndValues[i + 1]});
		}
		return row;
	}

	private static String key(List<String[]> row) {
		StringBuilder key = new StringBuilder();
		for (String[] column : row) {
			key.append(column[1]).append('\u0000');
		}
		return key.toString();
	}
}
