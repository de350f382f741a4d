package com.ab.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the HTTP client library's request parameters: values kept in the order they were
 * given, null values left out. A java.io.File value is sent as a file part of a multipart request.
 */
public class f {
	final Map<String, Object> params = new LinkedHashMap<String, Object>();

	public void a(String key, Object value) {
		if (value != null) {
			params.put(key, value);
		}
	}
}
