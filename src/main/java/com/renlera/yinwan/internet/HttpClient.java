/*
 * Sends one form POST and reads the whole reply. post encodes the parameters through
 * PostParameter.encode, writes them as the request body, rejects any status outside 200–299, and
 * wraps the UTF-8 text of the reply in a Response. Every IOException and every non-2xx status
 * reaches the caller as a SystemException, and the connection is disconnected on every path.
 */
package com.renlera.yinwan.internet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs form fields, UTF-8 and URL-encoded, to a URL as written and returns the answer.
 */
public class HttpClient {

	/**
	 * Used for both the connect and the read timeout, in milliseconds, so each wait is up to 15 s.
	 */
	private static final int TIMEOUT = 15000;

	public Response post(String url, PostParameter... params) throws SystemException {
		HttpURLConnection connection = null;
		try {
			// An empty params array gives an empty body, which is still sent as a POST.
			byte[] body = PostParameter.encode(params).getBytes("UTF-8");
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			int status = connection.getResponseCode();
			// For example, 204 passes, while 302 or 404 throws. The check runs before the body is
			// read, so the body of an error reply is never read.
			if (status < 200 || status >= 300) {
				throw new SystemException("HTTP " + status + " from " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reading stops at end of stream. The bytes are decoded as UTF-8 only after the whole
			// body is collected, so a multi-byte character split across two reads stays intact.
			for (int n; (n = in.read(buffer)) > 0;) {
				answer.write(buffer, 0, n);
			}
			in.close();
			return new Response(answer.toString("UTF-8"));
		} catch (IOException e) {
			throw new SystemException(e.getMessage(), e);
		} finally {
			// Null when encoding or opening the URL failed before a connection existed.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
