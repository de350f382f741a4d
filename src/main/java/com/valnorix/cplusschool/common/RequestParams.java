/*
 * Request parameters that start with the API method name under the key method; put forwards
 * further pairs through the same inherited call.
 */
package com.valnorix.cplusschool.common;

import com.ab.http.f;

/**
 * 接口请求参数，method 为接口方法名
 */
public class RequestParams extends f {

	public RequestParams(String method) {
		a("method", method);
	}

	public void put(String key, Object value) {
		a(key, value);
	}
}
