/*
 * Singleton helpers that read JSON fields with defaults instead of throwing.
 */
package com.valnorix.cplusschool.Utils;

import org.json.JSONObject;

/**
 * JSON 取值工具
 */
public class Function {
	private static final Function instance = new Function();

	public static Function getInstance() {
		return instance;
	}

	/**
	 * 取字符串，没有该字段时返回""
	 */
	public String getString(JSONObject object, String key) {
		return object.optString(key, "");
	}

	public int getInteger(JSONObject object, String key) {
		// optInt yields 0 when the key is missing or not numeric; getFloat likewise falls back to
		// 0 and narrows the double.
		return object.optInt(key);
	}

	public float getFloat(JSONObject object, String key) {
		return (float) object.optDouble(key, 0);
	}
}
