/*
 * Declares the basic lookup, listing, create, update and delete operations for entities of type T
 * keyed by ID.
 */
package com.midator.platform.persistence;

import java.io.Serializable;
import java.util.Collection;

public interface GenericDao<T, ID extends Serializable> {
	T findOne(ID id);
	
	Collection<T> findAll();

	void create(T entity);

	void update(T entity);

	void delete(T entity);
	
	void deleteAll();
}
