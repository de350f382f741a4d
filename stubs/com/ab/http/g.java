package com.ab.http;

/**
 * Stand-in for the HTTP client library's text handler: adds the success method, called with a 2xx
 * status and the body read as UTF-8 text.
 */
public abstract class g extends d {

	public abstract void a(int statusCode, String content);
}
