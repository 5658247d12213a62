/*
 * Stand-in for the management server (the "aco server"): the documents that server keeps in the
 * platform's MongoDB. Writes the "mongo" section of acoserver.json into the database named by a
 * Mongo URI, one collection per key, replacing documents with the same _id. A ${name} in the data
 * stands for the system property of that name, when it is set.
 */
package com.midator.stubs.acoserver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bson.Document;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import com.mongodb.ConnectionString;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

final class AcoServerMongoSeed {

	private static final Pattern PROPERTY = Pattern.compile("\\$\\{([\\w.]+)\\}");

	private AcoServerMongoSeed() {
	}

	/** Writes every document of every collection of the section; returns how many it wrote. */
	static int write(String mongoUri, JSONObject section) {
		ConnectionString connectionString = new ConnectionString(mongoUri);
		String databaseName = connectionString.getDatabase() != null ? connectionString.getDatabase() : "fp";
		int written = 0;
		try (MongoClient client = MongoClients.create(connectionString)) {
			MongoDatabase database = client.getDatabase(databaseName);
			for (Object name : section.keySet()) {
				MongoCollection<Document> collection = database.getCollection((String) name);
				for (Object json : (JSONArray) section.get(name)) {
					Document document = Document.parse(withProperties(((JSONObject) json).toJSONString()));
					collection.replaceOne(Filters.eq("_id", document.get("_id")), document,
							new ReplaceOptions().upsert(true));
					written++;
				}
			}
		}
		return written;
	}

	private static String withProperties(String json) {
		Matcher matcher = PROPERTY.matcher(json);
		StringBuffer out = new StringBuffer();
		while (matcher.find()) {
			matcher.appendReplacement(out, Matcher.quoteReplacement(System.getProperty(matcher.group(1), matcher.group())));
		}
		return matcher.appendTail(out).toString();
	}
}
