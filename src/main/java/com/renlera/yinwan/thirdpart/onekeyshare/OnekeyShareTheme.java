package com.renlera.yinwan.thirdpart.onekeyshare;

/** OnekeyShare主题 */
public enum OnekeyShareTheme {

	/** 经典主题 */
	CLASSIC,

	/** 浅蓝主题 */
	SKYBLUE,

}
