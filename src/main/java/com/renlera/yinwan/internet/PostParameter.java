/*
 * Holds one name/value form field and turns an array of them into an
 * application/x-www-form-urlencoded body. The typed constructors all go through String.valueOf, so
 * every value is stored as text, and a null string value becomes empty.
 */
package com.renlera.yinwan.internet;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * One form field of a POST; a null value is sent empty.
 */
public class PostParameter implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String name;
	private final String value;

	public PostParameter(String name, String value) {
		this.name = name;
		// Keeps encode from ever passing a null value to URLEncoder; the name is not checked.
		this.value = value == null ? "" : value;
	}

	public PostParameter(String name, int value) {
		this(name, String.valueOf(value));
	}

	public PostParameter(String name, double value) {
		this(name, String.valueOf(value));
	}

	public PostParameter(String name, boolean value) {
		this(name, String.valueOf(value));
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/** name=value, both URL-encoded in UTF-8, joined by '&'. */
	public static String encode(PostParameter[] params) {
		StringBuilder body = new StringBuilder();
		try {
			for (PostParameter param : params) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Example: fields (a b, x&y) and (n, 1) give a+b=x%26y&n=1. An empty array gives
				// an empty string.
				body.append(URLEncoder.encode(param.name, "UTF-8")).append('=')
						.append(URLEncoder.encode(param.value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this is not expected to run.
			throw new IllegalStateException(e);
		}
		return body.toString();
	}
}
