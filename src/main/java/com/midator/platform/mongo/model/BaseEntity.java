package com.midator.platform.mongo.model;

import org.springframework.data.annotation.Id;

/**
 * The base of the documents the management server keeps in MongoDB: their id and name.
 */
public abstract class BaseEntity {

	/**
	 * Maps to MongoDB's _id, which the repository queries on '_id' match.
	 */
	@Id
	private String id;

	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
