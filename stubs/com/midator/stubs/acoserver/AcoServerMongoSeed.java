/*
 * Stand-in for the management server (the "aco server"): the documents that server keeps in the
 * platform's MongoDB. Writes the "mongo" section of acoserver.json into the database named by a
 * Mongo URI, one collection per key, replacing documents with the same _id.
 */
package com.midator.stubs.acoserver;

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
					Document document = Document.parse(((JSONObject) json).toJSONString());
					collection.replaceOne(Filters.eq("_id", document.get("_id")), document,
							new ReplaceOptions().upsert(true));
					written++;
				}
			}
		}
		return written;
	}
}
