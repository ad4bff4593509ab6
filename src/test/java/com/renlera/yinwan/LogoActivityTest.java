/*
 * Checks which screen the splash opens after its delay: the city picker when no city is stored,
 * the guide once a city is stored, and MainActivity once MainActivity's home tab has been shown.
 * setUp starts the app host before each test, and afterSplash builds LogoActivity, runs its
 * delayed work and reads the activity it started.
 */
package com.renlera.yinwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.renlera.yinwan.activity.CityChangeActivity;
import com.renlera.yinwan.activity.FirstHome_NewActivity;
import com.renlera.yinwan.activity.MainActivity;
import com.renlera.yinwan.activity.WelcomeActivity;
import com.renlera.yinwan.util.SharedPrefUtil;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		context = RuntimeEnvironment.getApplication();
	}

	/** The screen the splash opens once its fade has run out. */
	private String afterSplash() {
		Activity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// Four seconds of main-looper time lets the splash's delayed work run, after which the
		// splash has finished itself and handed over.
		shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
		assertTrue(logo.isFinishing());
		return shadowOf(logo).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void aFirstRunAsksForTheCity() {
		// Nothing is stored on a first run, so the splash goes to the city picker.
		assertEquals(CityChangeActivity.class.getName(), afterSplash());
	}

	@Test
	public void withACityTheGuideShowsUntilTheHomeTabHasOpened() throws Exception {
		SharedPrefUtil.setCityName(context, "北京");
		assertEquals(WelcomeActivity.class.getName(), afterSplash());

		// Opening MainActivity and settling shows its home tab; the next splash then skips the
		// guide and opens MainActivity directly.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHost.settle();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof FirstHome_NewActivity);

		assertEquals(MainActivity.class.getName(), afterSplash());
	}
}
