package com.renlera.yinwan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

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
		return StubServer.start();
	}

	/** Lets background tasks finish and post their results to the main thread. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
