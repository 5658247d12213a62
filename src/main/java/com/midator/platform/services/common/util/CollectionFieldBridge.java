/*
 * Converts a field value to its index string for Hibernate Search: only a non-empty Set is turned
 * into text, through StringUtils.join, and anything else yields null.
 */
package com.midator.platform.services.common.util;

import java.util.Collection;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.search.bridge.StringBridge;

public class CollectionFieldBridge implements StringBridge {

	@Override
	public String objectToString(Object value) {
		String result = null;
		if (value != null && value instanceof Set && ((Collection) value).size() > 0) {
			result = StringUtils.join((Collection) value);
		}
		return result;
	}

}
