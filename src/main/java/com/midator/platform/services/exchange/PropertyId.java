package com.midator.platform.services.exchange;

import com.midator.platform.services.exchange.enums.MapiPropertyType;
import com.midator.platform.services.exchange.enums.StandardPropertySet;

/**
 * A named MAPI property: a numeric id inside a standard property set, read as the given type.
 */
public class PropertyId extends PropertyPath {

	private final int id;
	private final StandardPropertySet propertySet;
	private final MapiPropertyType type;

	/**
	 * The id is only meaningful together with its property set, and the type says how the value is
	 * read.
	 */
	public PropertyId(int id, StandardPropertySet propertySet, MapiPropertyType type) {
		this.id = id;
		this.propertySet = propertySet;
		this.type = type;
	}
}
