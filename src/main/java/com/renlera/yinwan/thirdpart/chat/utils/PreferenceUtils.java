/*
 * Reads chat alert switches from one private shared-preferences file through a lazily created
 * singleton. Each getter returns true when its key has never been stored, so every alert is on by
 * default.
 */
package com.renlera.yinwan.thirdpart.chat.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 聊天消息提醒的设置（默认全部打开）
 */
public class PreferenceUtils {

	/**
	 * The file name and keys must match wherever these values are written; otherwise the getters
	 * keep returning the default true.
	 */
	private static final String PREFERENCE_NAME = "saveInfo";
	private static final String SHARED_KEY_SETTING_NOTIFICATION = "shared_key_setting_notification";
	private static final String SHARED_KEY_SETTING_SOUND = "shared_key_setting_sound";
	private static final String SHARED_KEY_SETTING_VIBRATE = "shared_key_setting_vibrate";
	private static final String SHARED_KEY_SETTING_SPEAKER = "shared_key_setting_speaker";

	private static PreferenceUtils mPreferenceUtils;

	private final SharedPreferences mSharedPreferences;

	private PreferenceUtils(Context cxt) {
		// getInstance passes the application context, so the singleton holds no Activity.
		mSharedPreferences = cxt.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized PreferenceUtils getInstance(Context cxt) {
		if (mPreferenceUtils == null) {
			mPreferenceUtils = new PreferenceUtils(cxt.getApplicationContext());
		}
		return mPreferenceUtils;
	}

	/** 新消息是否通知 */
	public boolean getSettingMsgNotification() {
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_NOTIFICATION, true);
	}

	/** 新消息是否响铃 */
	public boolean getSettingMsgSound() {
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_SOUND, true);
	}

	/** 新消息是否振动 */
	public boolean getSettingMsgVibrate() {
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_VIBRATE, true);
	}

	/** 语音消息是否用扬声器播放 */
	public boolean getSettingMsgSpeaker() {
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_SPEAKER, true);
	}
}
