/*
 * Replacement for LiteSuits' lite-common Log (no registry serves it): the members the app calls,
 * handed on to android.util.Log.
 */
package com.litesuits.android.log;

public final class Log {

	private static final String TAG = "Log";

	public static int i(String tag, String msg) {
		return android.util.Log.i(tag, msg);
	}

	public static int i(Object msg) {
		return android.util.Log.i(TAG, String.valueOf(msg));
	}
}
