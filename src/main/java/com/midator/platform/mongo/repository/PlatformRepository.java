package com.midator.platform.mongo.repository;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * What every repository of the platform offers beside Spring Data's own methods; the base class
 * PlatformMongoRepository implements them.
 */
@NoRepositoryBean
public interface PlatformRepository<T, ID extends Serializable> extends MongoRepository<T, ID> {

	/** The document with this id, or null. */
	T findOne(ID id);

	/** Stores the changed document. */
	void update(T entity);

	/** The documents with these ids. */
	List<T> findAllByIds(List<ID> ids);
}
