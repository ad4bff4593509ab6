/*
 * Static wrapper around the app's default SharedPreferences that stores login, registration,
 * activation and profile values under fixed string keys. Each setter opens an editor, writes at
 * most one value and calls commit, so the write is done synchronously before the method returns.
 * Getters read the value back with a default chosen per key. The boolean flags only ever move one
 * way, because their setters write a single fixed value and the getter default covers the unset
 * case. checkLogin and clearUserBean work on top of the username, id and profile keys written by
 * the other setters.
 */
package com.evvinor.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPref {
	// 账号
	public static final String USERNAME = "username";
	// 密码
	public static final String PASSWORD = "password";
	// 注册信息
	public static final String IS_REGISTER = "isregister";
	// 是否第一次登陆
	public static final String IS_FIRST_LOGIN = "isfirstlogin";
	// 是否激活
	public static final String ISACTIVATED = "isactivated";
	// 是否第一次点击开始下载
	public static final String IS_FIRST_DOWN = "isfirstdown";
	// ID
	public static final String ID = "id";
	// 昵称
	public static final String NICKNAME = "nickname";
	// 性别
	public static final String MALE = "male";
	// 城市
	public static final String CITYNAME = "cityname";
	// 大城市名字
	public static final String BIGCITYNAME = "bigcityname";
	// 简介
	public static final String INTRO = "intro";
	// 头像
	public static final String PHOTO = "photo";
	// 用户TOKEN
	public static final String ACCESSTOKEN = "accessToken";

	// 点击时间
	public static final String CLICKTIME = "clicktime";
	// 点击量
	public static final String CLICKCOUNT = "clickcount";
	// 开始
	public static final String BEGIN = "begin";
	// 接口需要的几个参数 应用名，appkey,appsecret
	public static final String APPKEY = "appkey";
	public static final String APPSECRET = "appsecret";
	public static final String APKNAME = "apkname";

	/**
	 * Writes false, so isFistLogin returns true until this has been called once and false from
	 * then on; no method here writes true back.
	 */
	public static void setFistLogined(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean(IS_FIRST_LOGIN, false);
		e.commit();
	}

	public static boolean isFistLogin(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean bb = prefs.getBoolean(IS_FIRST_LOGIN, true);
		return bb;
	}

	/**
	 * Same one-way pattern: IS_REGISTER is only ever written as false, and getIsRegister defaults
	 * to true while the key is absent.
	 */
	public static void setRegister(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean(IS_REGISTER, false);
		e.commit();
	}

	public static boolean getIsRegister(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean bb = prefs.getBoolean(IS_REGISTER, true);
		return bb;
	}

	/**
	 * After this call, isFistDown returns false, since its default of true applies only while the
	 * key is unset.
	 */
	public static void setFistDown(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean(IS_FIRST_DOWN, false);
		e.commit();
	}

	public static boolean isFistDown(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean bb = prefs.getBoolean(IS_FIRST_DOWN, true);
		return bb;
	}

	/**
	 * Opposite polarity to the other flags: this writes true, and getIsActivated defaults to
	 * false, so it reports false until activation has been recorded here.
	 */
	public static void setIsActivated(Context context) {

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean(ISACTIVATED, true);
		e.commit();

	}

	public static boolean getIsActivated(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean bb = prefs.getBoolean(ISACTIVATED, false);
		return bb;
	}

	public static void setApkName(Context context, String apkname) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = sp.edit();
		e.putString(APKNAME, apkname);
		e.commit();
	}

	public static String getApkName(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Returns null when no name has been stored.
		String temp = prefs.getString(APKNAME, null);
		return temp;
	}

	/**
	 * The value is stored as an int under APPKEY, whatever the parameter is called; getAppKey
	 * returns 0 when nothing is stored.
	 */
	public static void setAppKey(Context context, int apkname) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = sp.edit();
		e.putInt(APPKEY, apkname);
		e.commit();
	}

	public static int getAppKey(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		int temp = prefs.getInt(APPKEY, 0);
		return temp;
	}

	public static void setAppSecret(Context context, String apkname) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = sp.edit();
		e.putString(APPSECRET, apkname);
		e.commit();
	}

	public static String getAppSecret(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Defaults to an empty string rather than null, unlike most string getters in this class.
		String temp = prefs.getString(APPSECRET, "");
		return temp;
	}

	public static void setbigCityName(Context context, String bigcityname) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = sp.edit();
		// A null argument leaves any existing value untouched, but commit still runs with nothing
		// new in it; the setters below follow the same null guard.
		if (bigcityname != null) {
			e.putString(BIGCITYNAME, bigcityname);
		}
		e.commit();
	}

	/**
	 * The stored username is the only thing checkLogin tests.
	 */
	public static void setuserName(Context context, String username) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = sp.edit();
		if (username != null) {
			e.putString(USERNAME, username);
		}
		e.commit();
	}

	public static String getuserName(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String temp = prefs.getString(USERNAME, null);
		return temp;
	}

	public static void setIntro(Context context, String intro) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = sp.edit();
		if (intro != null) {
			e.putString(INTRO, intro);
		}
		e.commit();
	}

	public static void setMale(Context context, Boolean Male) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = sp.edit();
		if (Male != null) {
			// Saved as the text "true" or "false", not as a boolean, so it must be read back with
			// getString.
			e.putString(MALE, Male.toString());
		}
		e.commit();
	}

	public static void setNickname(Context context, String nickname) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = sp.edit();
		if (nickname != null) {
			e.putString(NICKNAME, nickname);
		}
		e.commit();
	}

	public static String getNickname(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String temp = prefs.getString(NICKNAME, null);
		return temp;
	}

	/**
	 * The time is kept as a string in whatever format the caller passes, for example "1700" is
	 * stored exactly as "1700".
	 */
	public static void setClickTime(Context context, String nickname) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = sp.edit();
		if (nickname != null) {
			e.putString(CLICKTIME, nickname);
		}
		e.commit();
	}

	public static String getClickTime(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String temp = prefs.getString(CLICKTIME, null);
		return temp;
	}

	/**
	 * The count is stored as text, so callers must parse it and format it themselves; passing "3"
	 * stores "3".
	 */
	public static void setClickCount(Context context, String nickname) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = sp.edit();
		if (nickname != null) {
			e.putString(CLICKCOUNT, nickname);
		}
		e.commit();
	}

	public static String getClickCount(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String temp = prefs.getString(CLICKCOUNT, null);
		return temp;
	}

	public static void setBegin(Context context, String begin) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = sp.edit();
		if (begin != null) {
			e.putString(BEGIN, begin);
		}
		e.commit();
	}

	public static String getBegin(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String temp = prefs.getString(BEGIN, null);
		return temp;
	}

	public static void setId(Context context, String id) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = sp.edit();
		if (id != null) {
			e.putString(ID, id);
		}
		e.commit();
	}

	public static String getId(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Returns "0" when no id is stored, so callers always receive a non-null string.
		String temp = prefs.getString(ID, "0");
		return temp;
	}

	/**
	 * Being logged in here means only that a username is stored; the password key is never
	 * checked.
	 */
	public static boolean checkLogin(Context context) {

		String temp = getuserName(context);
		if (temp != null) {

			return true;
		}
		return false;

	}

	public static void clearUserBean(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Removes id, token, nickname and photo in a single commit. The username is left in place,
		// so checkLogin still returns true afterwards.
		sp.edit().remove(ID).remove(ACCESSTOKEN).remove(NICKNAME)
				.remove(PHOTO).commit();
	}

}
