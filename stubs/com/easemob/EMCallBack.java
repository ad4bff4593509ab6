/*
 * Replacement for Easemob chat SDK 2.x's EMCallBack (no registry serves it): the callback of an
 * operation that finishes later (log-in, sending a message).
 */
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
