/*
 * Shows a splash screen with a fading background, tidies stored login data, and then sends the
 * user to the right first screen. onCreate picks the background from a cached promotional image
 * when the current time falls in a stored date window, and uses logo_bg otherwise. It clears saved
 * user details when the account or password is blank or when a stored clean-all flag is set. It
 * records the app version name and starts a three-second fade. When the fade ends, the listener
 * routes to city selection, the welcome page or the main screen, then closes the splash. A
 * launcher shortcut is requested once, guarded by a stored flag.
 */
package com.renlera.yinwan;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.renlera.yinwan.activity.CityChangeActivity;
import com.renlera.yinwan.activity.MainActivity;
import com.renlera.yinwan.activity.WelcomeActivity;
import com.renlera.yinwan.util.DateUtil;
import com.renlera.yinwan.util.ImageFileCache;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;

public class LogoActivity extends Activity {
	ImageView ivBg;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.logo_layout, null);
		setContentView(view);
		ivBg = (ImageView) view.findViewById(R.id.ivBg);
		Bitmap logobmp = null;
		String start = "";
		String endtime = "";
		// The stored start and end dates bound the window in which the cached home-page image
		// replaces the default background.
		start = SharedPrefUtil.getHomepagStartDate(this);
		endtime = SharedPrefUtil.getHomepagEndDate(this);
		if (DateUtil.nowIsBetween(start, endtime)) {
			// A failed cache lookup is logged and leaves logobmp null, so the else branch below
			// falls back to logo_bg.
			try {
				logobmp = ImageFileCache.getInstance().getBmp(
						SharedPrefUtil.getHomepagImagepath(LogoActivity.this));

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (logobmp != null) {
				try {
					Drawable bd = new BitmapDrawable(logobmp);
					ivBg.setBackgroundDrawable(bd);
				} catch (Exception e) {

				}
			} else {
				ivBg.setBackgroundResource(R.drawable.logo_bg);
			}
		} else {
			ivBg.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.logo_bg));
		}
		// Blank credentials mean no usable login, so the leftover user bean, mobile number and
		// nickname are wiped so that no later screen reads stale values.
		if (StringUtil.isBlank(SharedPrefUtil.getzhanghao(this))
				|| StringUtil.isBlank(SharedPrefUtil.getpasswd(this))) {
			// 如果账号或密码为空 ，清除原有的信息
			SharedPrefUtil.clearUserBean(LogoActivity.this);
			SharedPrefUtil.setMobile(LogoActivity.this, "");
			SharedPrefUtil.setNICKNAME(LogoActivity.this, "");
		}
		if (SharedPrefUtil.iscleanall(LogoActivity.this)) {
			// 如果需要全部清除 ，清除原有的信息
			SharedPrefUtil.clearUserBean(LogoActivity.this);
			SharedPrefUtil.setMobile(LogoActivity.this, "");
			SharedPrefUtil.setNICKNAME(LogoActivity.this, "");
		}
		// This runs on every launch after the check above, whatever iscleanall returned.
		SharedPrefUtil.setcleanall(LogoActivity.this);
		PackageManager packageManager = getPackageManager();
		PackageInfo packageInfo;
		try {
			// The version name is written to preferences on each launch, so the stored value
			// follows the installed package.
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			SharedPrefUtil.setAPPVersionName(this, packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Opacity goes from 0.3 to 1.0 over 3000 ms, and navigation waits for onAnimationEnd, so
		// this duration sets how long the splash stays up.
		AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
		aa.setDuration(3000);
		view.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				// City comes first: without a saved city name the user must pick one, even on a
				// first login.
				if (StringUtil.isBlank(SharedPrefUtil.getCityName(LogoActivity.this))) {
					startActivity(new Intent(LogoActivity.this,
							CityChangeActivity.class));
				} else {
					if (SharedPrefUtil.isFistLogin(LogoActivity.this)) {
						startActivity(new Intent(LogoActivity.this,
								WelcomeActivity.class));
					} else {
						startActivity(new Intent(LogoActivity.this,
								MainActivity.class));
					}
				}

				// Finishing removes the splash from the back stack, so Back from the next screen
				// does not return here.
				finish();
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
		// The stored desk flag makes the shortcut request happen once rather than on every launch.
		if (!SharedPrefUtil.getIsDesk(this)) {
			createShortcut();
		}

	}

	/**
	 * 生成快捷方式
	 */
	protected void createShortcut() {
		try {
			Intent shortcutIntent = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");
			// "duplicate" false asks the launcher not to add a second copy of an existing
			// shortcut.
			shortcutIntent.putExtra("duplicate", false);
			// 应用的名字
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					getString(R.string.app_name));
			// 快捷方式的图标
			Parcelable icon = Intent.ShortcutIconResource.fromContext(
					getApplicationContext(), R.drawable.icon);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			// MAIN plus LAUNCHER makes the shortcut open this splash activity the same way the app
			// icon does.
			Intent intent = new Intent(getApplicationContext(),
					LogoActivity.class);
			intent.setAction("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.LAUNCHER");

			shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT",
					intent);
			sendBroadcast(shortcutIntent);
			// The flag is set only if nothing above threw; errors are swallowed, so a failed
			// attempt is retried on the next launch.
			SharedPrefUtil.setIsDesk(this);
		} catch (Exception e) {

		}
	}
}
