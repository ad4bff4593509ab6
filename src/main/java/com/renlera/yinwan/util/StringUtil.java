/*
 * Static helpers for blank checks, phone validation, two-decimal formatting, padding, whitespace
 * removal and full-width conversion, plus a click throttle that keeps one process-wide timestamp.
 */
package com.renlera.yinwan.util;

import android.os.SystemClock;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtil {

	/** 中国大陆手机号：1 开头，第二位 3-9，共 11 位数字 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** 两次点击之间少于该毫秒数视为快速重复点击 */
	private static final long FAST_CLICK_INTERVAL = 800;

	/**
	 * Shared by every caller of isFastDoubleClick and starting at 0, so the first call normally
	 * passes.
	 */
	private static long lastClickTime;

	/**
	 * null、空串、只含空白的串，以及 "" + null 得到的 "null"，都算空。
	 */
	public static boolean isBlank(String str) {
		if (str == null) {
			return true;
		}
		String s = str.trim();
		return s.length() == 0 || "null".equals(s);
	}

	/**
	 * 是否是手机号码（去掉空格后判断）
	 */
	public static boolean isMobile(String mobile) {
		if (isBlank(mobile)) {
			return false;
		}
		// Whitespace is stripped first, so "139 1234 5678" is accepted.
		return MOBILE.matcher(removeSpace(mobile)).matches();
	}

	/**
	 * 保留两位小数（四舍五入），如 "12.5" → "12.50"；不是数字时原样返回，空值返回 "0.00"。
	 */
	public static String getDoubleTwo(String num) {
		if (isBlank(num)) {
			return "0.00";
		}
		try {
			// HALF_UP on the exact decimal text: "2.345" gives "2.35", while "abc" reaches the
			// catch and comes back unchanged.
			return new BigDecimal(num.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
		} catch (NumberFormatException e) {
			return num;
		}
	}

	public static String getDoubleTwo(double num) {
		// Going through Double.toString keeps the shortest decimal form, so 2.675 rounds to "2.68"
		// rather than the "2.67" its binary value would give.
		return new BigDecimal(Double.toString(num)).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * 一位数前面补 0，如 7 → "07"
	 */
	public static String addzero(int num) {
		// Only 0 to 9 are padded; -5 stays "-5" and 12 stays "12".
		if (num >= 0 && num < 10) {
			return "0" + num;
		}
		return "" + num;
	}

	/**
	 * 防止按钮连续点击：与上次点击间隔太短时返回 true
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = SystemClock.uptimeMillis();
		long timeD = time - lastClickTime;
		// lastClickTime moves only on an accepted click, so taps at 1000, 1500 and 1900 ms give
		// false, true, false: the third is compared with 1000, not 1500.
		if (0 < timeD && timeD < FAST_CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 去掉所有空白字符，null 返回 ""
	 */
	public static String removeSpace(String str) {
		if (str == null) {
			return "";
		}
		return str.replaceAll("\\s", "");
	}

	/**
	 * null 转为 ""
	 */
	public static String null2(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	/**
	 * 全角转半角：全角空格转为半角空格，其余全角字符（！到～）转为对应的半角字符
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				// Full-width U+FF01 to U+FF5E sit 65248 above ASCII ! to ~, so 'Ａ' (U+FF21)
				// becomes 'A'; a null input throws from toCharArray.
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	/**
	 * 当前是几点（24 小时制）
	 */
	public static int getHour() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}
}
