/*
 * Turns the params, in send, into a URL-encoded query that GET appends to the URL and POST writes
 * as the body, or into multipart parts when any value is a File. Bodies of status 400 and up come
 * from the error stream. Only a 2xx answer to a g handler reaches the success method; anything
 * else reaches the failure method, including an IOException, which arrives as status 0 with the
 * exception's text.
 */
package com.ab.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Stand-in for the HTTP client library's client: each request runs with HttpURLConnection on a
 * background thread and its callbacks are posted to the main looper: c(), then success or
 * failure, then a().
 */
public class e {
	private static e client;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized e a(Context context) {
		if (client == null) {
			client = new e();
		}
		return client;
	}

	/**
	 * POST form.
	 */
	public void a(String url, f params, d handler) {
		a(url, true, params, handler);
	}

	public void a(final String url, final boolean isPost, final f params, final d responseHandler) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				responseHandler.c();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status = 0;
				String body;
				Throwable error = null;
				try {
					HttpURLConnection connection = send(url, isPost, params);
					status = connection.getResponseCode();
					InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					if (in != null) {
						copy(in, bytes);
					}
					body = bytes.toString("UTF-8");
					connection.disconnect();
				} catch (IOException ex) {
					error = ex;
					body = ex.toString();
				}
				final int statusCode = status;
				final String content = body;
				final Throwable cause = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (statusCode >= 200 && statusCode < 300 && responseHandler instanceof g) {
							((g) responseHandler).a(statusCode, content);
						} else {
							responseHandler.a(statusCode, content, cause);
						}
						responseHandler.a();
					}
				});
			}
		}).start();
	}

	private HttpURLConnection send(String url, boolean isPost, f params) throws IOException {
		boolean multipart = false;
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, Object> entry : params.params.entrySet()) {
			multipart |= entry.getValue() instanceof File;
			query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
					.append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		}
		if (!isPost) {
			return (HttpURLConnection) new URL(query.length() > 0 ? url + "?" + query : url).openConnection();
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		String boundary = "----abhttp" + System.currentTimeMillis();
		connection.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + boundary
				: "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = connection.getOutputStream();
		if (!multipart) {
			out.write(query.toString().getBytes("UTF-8"));
		} else {
			for (Map.Entry<String, Object> entry : params.params.entrySet()) {
				String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"";
				if (entry.getValue() instanceof File) {
					File file = (File) entry.getValue();
					out.write((head + "; filename=\"" + file.getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					copy(new FileInputStream(file), out);
				} else {
					out.write((head + "\r\n\r\n" + entry.getValue()).getBytes("UTF-8"));
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		}
		out.close();
		return connection;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		in.close();
	}
}
