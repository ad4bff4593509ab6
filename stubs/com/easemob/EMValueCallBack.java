/*
 * Replacement for Easemob chat SDK 2.x's EMValueCallBack (no registry serves it): the callback of
 * an operation that finishes later with a value.
 */
package com.easemob;

public interface EMValueCallBack<T> {

	void onSuccess(T value);

	void onError(int error, String errorMsg);
}
