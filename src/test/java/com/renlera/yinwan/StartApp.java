/*
 * Walks the app's launch chain, following each screen that the current one starts while finishing
 * itself, and saves a PNG of every screen reached. start drives the chain, and shot is called once
 * for the splash and once after each hop.
 */
package com.renlera.yinwan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): Android's part under Robolectric. Starts the stand-in server,
 * launches LogoActivity, lets its splash run out, opens the screen it starts and writes a
 * screenshot of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost.start();
		Activity screen = Robolectric.buildActivity(LogoActivity.class).setup().get();
		shot(screen);
		// There are at most four hops. The loop stops early when a screen starts nothing or stays
		// open, so a screen that opens something on top of itself is not followed.
		for (int i = 0; i < 4 && screen != null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next == null || !screen.isFinishing()) {
				break;
			}
			// The next screen is built from the started intent's class name and with that intent,
			// so its extras reach it as they would in a real launch.
			screen = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			AppHost.settle();
			shot(screen);
		}
	}

	static void shot(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view is measured and laid out at a fixed 720x1280 size before drawing. The
		// file name is the activity's simple class name, so a screen reached twice overwrites its
		// earlier shot.
		int width = 720, height = 1280;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
