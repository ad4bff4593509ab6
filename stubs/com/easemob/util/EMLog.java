/*
 * Replacement for Easemob chat SDK 2.x's EMLog (no registry serves it): hands the lines on to
 * android.util.Log; debug lines only while EMChat's debug mode is on.
 */
package com.easemob.util;

import android.util.Log;

public class EMLog {

	public static boolean debugMode = true;

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (debugMode) {
			Log.d(tag, msg);
		}
	}
}
