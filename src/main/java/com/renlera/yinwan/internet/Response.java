/*
 * Wraps the text of a server reply. asJSONObject parses it again on each call and turns a parse
 * failure into the same SystemException that network errors use.
 */
package com.renlera.yinwan.internet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a server's answer.
 */
public class Response {

	private final String body;

	public Response(String body) {
		this.body = body;
	}

	public JSONObject asJSONObject() throws SystemException {
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			throw new SystemException(e.getMessage(), e);
		}
	}
}
