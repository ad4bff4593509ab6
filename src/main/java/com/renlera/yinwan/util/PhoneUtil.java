/*
 * Formats phone numbers for display by masking their middle digits.
 */
package com.renlera.yinwan.util;

public class PhoneUtil {
	/**
	 * 隐藏手机号码中间四位用“****”来显示
	 *
	 * @param PhoneNo
	 *            要处理的手机号码
	 * @return 处理完成的字符串
	 */
	public static String scrambelPhone(String PhoneNo) {
		String finalNo = PhoneNo;
		// Only 11-character input is masked, so "13812345678" becomes "138****5678". Other lengths
		// are returned unchanged.
		if (PhoneNo.length() == 11) {
			String frontNo = PhoneNo.substring(0, 3);
			String afterNo = PhoneNo.substring(PhoneNo.length() - 4,
					PhoneNo.length());
			finalNo = frontNo + "****" + afterNo;
		}
		return finalNo;
	}
}
