/*
 * Sends one URL-encoded form POST and returns the body as UTF-8 text; every failure, including a
 * status outside 200 to 299, returns "", so an error and an empty answer look alike.
 */
package com.velrito.trade.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP calls of the pay screen.
 */
public class AndroidHttpAccess {
	/**
	 * 20 seconds, for connecting and for each read.
	 */
	private static final int TIMEOUT = 20000;

	/**
	 * POST of a form.
	 * @param url the address
	 * @param headers request headers, may be null
	 * @param params the form fields, may be null
	 * @return the answer's text, "" on any failure
	 */
	public static String httpPost(String url, Map<String, String> headers, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					// A null value is sent empty, so key a with a null value becomes a=.
					String value = e.getValue() == null ? "" : e.getValue();
					// Keys and values are encoded apart, so & and = inside them cannot split
					// fields.
					body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
				}
			}
			byte[] bytes = body.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Set after the default, so a caller's Content-Type header replaces it.
			if (headers != null) {
				for (Map.Entry<String, String> e : headers.entrySet()) {
					conn.setRequestProperty(e.getKey(), e.getValue());
				}
			}
			// Sends Content-Length and streams the body unbuffered; it must come before
			// getOutputStream.
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buf.write(chunk, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} catch (Exception e) {
			return "";
		} finally {
			if (conn != null) {
				// Runs on every path, including early returns and exceptions.
				conn.disconnect();
			}
		}
	}
}
