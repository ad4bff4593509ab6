/*
 * Checks an 18-character ID number in three steps: its format, a real birth date, and the weighted
 * checksum.
 */
package com.renlera.yinwan.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 身份证号校验
 */
public class IDCardUtil {

	/** 前 17 位的加权因子 */
	private static final int[] POWER = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

	/** 校验码：加权和除以 11 的余数 0-10 对应的字符 */
	private static final char[] CHECK_CODE = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	/**
	 * 校验 18 位身份证号：前 17 位为数字、出生日期合法、最后一位校验码正确（x 不区分大小写）
	 */
	public static boolean isValidate18Idcard(String idcard) {
		if (idcard == null) {
			return false;
		}
		idcard = idcard.trim();
		if (!idcard.matches("^\\d{17}[0-9xX]$")) {
			return false;
		}
		// Characters 6 to 13 hold the birth date as yyyyMMdd.
		String birthday = idcard.substring(6, 14);
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			// Non-lenient parsing rejects an impossible day, such as February 30, instead of
			// rolling it into the next month.
			format.setLenient(false);
			Date date = format.parse(birthday);
			// A birth date later than now, or a year before 1900, is rejected.
			if (date.after(new Date()) || Integer.parseInt(birthday.substring(0, 4)) < 1900) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			// Sums each of the first 17 digits times its weight; the remainder mod 11 indexes
			// CHECK_CODE, and the last character is upper-cased so that 'x' matches.
			sum += (idcard.charAt(i) - '0') * POWER[i];
		}
		return Character.toUpperCase(idcard.charAt(17)) == CHECK_CODE[sum % 11];
	}
}
