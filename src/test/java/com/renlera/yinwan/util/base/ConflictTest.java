/*
 * Logs in through LoginActivity, opens MainActivity, then feeds the application's connection
 * listener a "conflict" disconnect. It checks that the stored login is cleared, the alert shows
 * the logged-in-elsewhere message, and its positive button makes MainActivity start LoginActivity.
 * The order matters: the disconnect needs a settled login to clear, and the started activity is
 * read from MainActivity's shadow.
 */
package com.renlera.yinwan.util.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.renlera.yinwan.AppHost;
import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.LoginActivity;
import com.renlera.yinwan.activity.MainActivity;
import com.renlera.yinwan.util.SharedPrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J04: the chat connection reports that the account logged in elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class ConflictTest {

	private CommonApplication app;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		// The cast requires the test application to be a CommonApplication.
		app = (CommonApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void j04_aLogInElsewhereLogsOutAndOffersTheLogInScreen() throws Exception {
		SharedPrefUtil.setCityName(app, "北京");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.name)).setText("13800138000");
		((EditText) login.findViewById(android.R.id.edit)).setText("secret1");
		login.findViewById(android.R.id.button1).performClick();
		AppHost.settle();
		// Precondition: without a successful login, the later assertFalse would prove nothing.
		assertTrue(SharedPrefUtil.checkLogin(app));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHost.settle();

		// MyConnectionListener is an inner class, so app.new binds the instance to this
		// application; "conflict" is the reason ConnectionListener documents for a login on
		// another device.
		app.new MyConnectionListener().onDisConnected("conflict");
		AppHost.settle();

		assertFalse(SharedPrefUtil.checkLogin(app));
		// The most recently shown AlertDialog, which is expected to be the one the disconnect
		// opened.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("同一帐号已在其他设备登录，请重新登录", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle();
		// The LoginActivity intent must have been started from MainActivity, since it is read from
		// that activity's shadow.
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
