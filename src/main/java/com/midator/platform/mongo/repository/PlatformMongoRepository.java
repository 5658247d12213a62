/*
 * Implements the platform's extra repository methods on SimpleMongoRepository by delegating to its
 * Spring Data methods.
 */
package com.midator.platform.mongo.repository;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.mongodb.core.MongoOperations;
import org.springframework.data.mongodb.repository.query.MongoEntityInformation;
import org.springframework.data.mongodb.repository.support.SimpleMongoRepository;

/**
 * The base class of the platform's Mongo repositories.
 */
public class PlatformMongoRepository<T, ID extends Serializable> extends SimpleMongoRepository<T, ID>
		implements PlatformRepository<T, ID> {

	public PlatformMongoRepository(MongoEntityInformation<T, ID> metadata, MongoOperations mongoOperations) {
		super(metadata, mongoOperations);
	}

	@Override
	public T findOne(ID id) {
		// Unwraps the Optional, so callers get null for a missing id.
		return findById(id).orElse(null);
	}

	@Override
	public void update(T entity) {
		// save inserts or replaces the whole document by id; an entity without an id is inserted.
		save(entity);
	}

	@Override
	public List<T> findAllByIds(List<ID> ids) {
		// The cast holds because SimpleMongoRepository returns a List here.
		return (List<T>) findAllById(ids);
	}
}
