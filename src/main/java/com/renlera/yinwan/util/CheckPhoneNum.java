/*
 * Both methods trim the input and return false for null; isPhoneNumberValid also needs a second
 * digit from 3 to 9, so "12345678901" passes only onlyCheckNum.
 */
package com.renlera.yinwan.util;

import java.util.regex.Pattern;

/**
 * 手机号校验
 */
public class CheckPhoneNum {

	/** 中国大陆手机号：1 开头，第二位 3-9，共 11 位 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/** 只检查是不是 1 开头的 11 位数字 */
	private static final Pattern NUM = Pattern.compile("^1\\d{10}$");

	public static boolean isPhoneNumberValid(String phoneNumber) {
		if (phoneNumber == null) {
			return false;
		}
		return PHONE.matcher(phoneNumber.trim()).matches();
	}

	public static boolean onlyCheckNum(String phoneNumber) {
		if (phoneNumber == null) {
			return false;
		}
		return NUM.matcher(phoneNumber.trim()).matches();
	}
}
