/*
 * Stand-in for XG push's XGPushManager (no registry serves it; no push server here): registration
 * gives this device's token (made once, then kept) to the callback on the main thread and to the
 * app's push receiver; nothing is ever pushed.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class XGPushManager {

	private static final String PREFS = "xg_push";
	private static final String KEY_TOKEN = "token";

	private static final Map<Integer, XGPushNotificationBuilder> builders = new HashMap<Integer, XGPushNotificationBuilder>();

	public static void registerPush(Context context, final XGIOperateCallback callback) {
		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = prefs.getString(KEY_TOKEN, null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "") + Long.toHexString(System.nanoTime() & 0xffffffffL);
			prefs.edit().putString(KEY_TOKEN, token).commit();
		}
		final String deviceToken = token;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess(deviceToken, 0);
				}
				Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
				intent.setPackage(appContext.getPackageName());
				intent.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, deviceToken);
				appContext.sendBroadcast(intent);
			}
		});
	}

	public static void setPushNotificationBuilder(Context context, int notificationBuilderId,
			XGPushNotificationBuilder builder) {
		synchronized (builders) {
			builders.put(notificationBuilderId, builder);
		}
	}
}
