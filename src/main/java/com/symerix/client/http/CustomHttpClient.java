/*
 * Every public method funnels into execute. It opens an HttpURLConnection, sets the method,
 * timeouts and an optional bearer header, writes any parameters as a form body, and reads the
 * reply as UTF-8 text. The connection is released in a finally block whether the call returns or
 * throws.
 */
package com.symerix.client.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Talks to the FindIt server. Each call returns the reply body whatever the HTTP status, since the
 * callers read their error messages from it; it throws only when no reply comes.
 */
public class CustomHttpClient {

	/**
	 * Applied separately to connecting and to reading, so each phase may take up to thirty
	 * seconds.
	 */
	private static final int TIMEOUT = 30 * 1000;

	public static String executeHttpPost(String url, ArrayList<NameValuePair> postParameters) throws Exception {
		return execute("POST", url, postParameters, null);
	}

	public static String executeHttpGet(String url) throws Exception {
		return execute("GET", url, null, null);
	}

	public static String executeHttpGet(String url, String token) throws Exception {
		return execute("GET", url, null, token);
	}

	public static String executeHttpDelete(String url, ArrayList<NameValuePair> parameters, String token) throws Exception {
		return execute("DELETE", url, parameters, token);
	}

	private static String execute(String method, String url, ArrayList<NameValuePair> parameters, String token) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod(method);
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// A null token sends no Authorization header; an empty one still sends "Bearer ".
			if (token != null)
				connection.setRequestProperty("Authorization", "Bearer " + token);
			// Headers and the output flag must be set before getOutputStream, which opens the
			// connection. A non-null but empty list still sends an empty form body. Example: pairs
			// (q, "a b") and (n, 1) become "q=a+b&n=1", and a null value is sent as the text
			// "null".
			if (parameters != null) {
				StringBuilder form = new StringBuilder();
				for (NameValuePair pair : parameters) {
					if (form.length() > 0)
						form.append('&');
					form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(pair.getValue()), "UTF-8"));
				}
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			// Statuses of 400 and above read the error stream instead; it may be null, and then
			// the result is "".
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;)
					body.write(buffer, 0, n);
				in.close();
			}
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
