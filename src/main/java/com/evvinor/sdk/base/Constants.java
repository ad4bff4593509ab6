/*
 * Shared constants: integer result codes, a list of absolute storage directory paths, and a
 * default directory name.
 */
package com.evvinor.sdk.base;

public class Constants {
	/**
	 * Result codes are 1 for success and 0 for failure.
	 */
	public static final int SUCCESS = 1;

	public static final int FAIL = 0;

	/**
	 * Each browser download folder appears twice, once under sdcard0 and once under sdcard1, with
	 * the /storage root first and /sdcard last in the array.
	 */
	public static String[] tempPath = { "/storage",

			"/storage/sdcard0/UCDownloads",
			"/storage/sdcard1/UCDownloads",

			"/storage/sdcard0/QQBrowser",
			"/storage/sdcard1/QQBrowser",

			"/storage/sdcard0//Download/2345浏览器下载/安装包",
			"/storage/sdcard1//Download/2345浏览器下载/安装包",

			"/storage/sdcard0/360Browser/download",
			"/storage/sdcard1/360Browser/download",

			"/storage/sdcard0/kbrowser_fast/download",
			"/storage/sdcard1/kbrowser_fast/download",

			"/storage/sdcard0/download",
			"/storage/sdcard1/download",

			"/sdcard" };

	/**
	 * A bare folder name, not a full path.
	 */
	public final static String APP_DIR_NAME = "download";
}
