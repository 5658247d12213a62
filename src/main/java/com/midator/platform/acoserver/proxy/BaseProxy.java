package com.midator.platform.acoserver.proxy;

import java.util.Map;

import org.json.simple.JSONObject;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The base of the proxies that send the platform's objects to the management server as JSON.
 */
public abstract class BaseProxy {

	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

	/**
	 * The object's JSON form, as Jackson writes it, in a JSONObject.
	 */
	@SuppressWarnings("unchecked")
	protected JSONObject convert2Json(Object object) {
		return new JSONObject(OBJECT_MAPPER.convertValue(object, Map.class));
	}
}
