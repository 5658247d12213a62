package com.midator.platform.services.exchange;

/**
 * A property path named by its schema URI, e.g. "item:Subject".
 */
public class UnindexedPropertyPath extends PropertyPath {

	private final String uri;

	public UnindexedPropertyPath(String uri) {
		// The URI is kept as given and not checked against a schema.
		this.uri = uri;
	}
}
