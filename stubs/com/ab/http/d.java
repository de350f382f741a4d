package com.ab.http;

/**
 * Stand-in for the HTTP client library's response handler: c() when the request starts, the
 * failure method when no 2xx answer came, a() when it has finished. All run on the main looper.
 */
public abstract class d {

	public abstract void c();

	public abstract void a();

	public abstract void a(int statusCode, String content, Throwable error);
}
