/*
 * Stand-in for Umeng's UmengUpdateAgent (no registry serves it; its update service can't be had):
 * every check reports "no update" to the listener on the main thread.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	/** Status passed to onUpdateReturned: the installed version is the latest. */
	public static final int NO_UPDATE = 1;

	private static UmengUpdateListener updateListener;

	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UmengUpdateListener listener = updateListener;
				if (listener != null) {
					listener.onUpdateReturned(NO_UPDATE, null);
				}
			}
		});
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setOnDownloadListener(UmengDownloadListener listener) {
	}
}
