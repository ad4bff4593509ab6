/*
 * Single-method callback contract: implementers receive a no-argument activeCallBack notification.
 */
package com.evvinor.sdk.activity;

public interface EvviNorInterface {

	public void activeCallBack();
}
