/*
 * Replacement for Easemob chat SDK 2.x's EaseMobException (no registry serves it): the checked
 * exception of the chat calls, e.g. a contact or group call made while nobody is logged in.
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {

	private static final long serialVersionUID = 1L;

	public EaseMobException() {
		super();
	}

	public EaseMobException(String message) {
		super(message);
	}
}
