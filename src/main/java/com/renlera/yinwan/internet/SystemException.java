package com.renlera.yinwan.internet;

/**
 * A call to the server failed: the connection broke, the server answered with an error status or
 * its answer was not JSON.
 */
public class SystemException extends Exception {

	private static final long serialVersionUID = 1L;

	public SystemException(String msg) {
		super(msg);
	}

	public SystemException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
