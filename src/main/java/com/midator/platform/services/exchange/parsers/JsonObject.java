package com.midator.platform.services.exchange.parsers;

import java.util.HashMap;

/**
 * A parsed JSON object: member name to value.
 */
public class JsonObject extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	/**
	 * The member's value as text, or null when the member is absent or null.
	 */
	public String getStringValue(String name) {
		Object value = get(name);
		// Non-string values are turned into text by toString, so the number 5 gives "5".
		return value == null ? null : value.toString();
	}
}
