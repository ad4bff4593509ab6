package com.renlera.yinwan;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The host's part for tests and the start command: the stand-in server, and a device without
 * Android 15's SDK-sandbox activities (Robolectric's package manager can't answer for them, which
 * breaks every screen that hosts others through LocalActivityManager).
 */
public final class AppHost {

	public static StubServer start() throws Exception {
		Field field = Class.forName("com.android.sdksandbox.flags.Flags").getDeclaredField("FEATURE_FLAGS");
		field.setAccessible(true);
		final Object flags = field.get(null);
		if (flags != null && !Proxy.isProxyClass(flags.getClass())) {
			Class<?> type = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
			field.set(null, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
					(proxy, method, args) -> method.getName().equals("sandboxActivitySdkBasedContext") ? Boolean.FALSE
							: method.invoke(flags, args)));
		}
		StubServer server = StubServer.start();
		server.reset();
		return server;
	}

	/**
	 * A second of the user's time passes (the app ignores a second tap within 0.8 s), and
	 * background tasks (AsyncTask's pool) finish and post their results to the main thread, until
	 * nothing is left to run (10 s at most).
	 */
	public static void settle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int quiet = 0;
		for (int i = 0; i < 200 && quiet < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
					|| !shadowOf(Looper.getMainLooper()).isIdle();
			quiet = busy ? 0 : quiet + 1;
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
