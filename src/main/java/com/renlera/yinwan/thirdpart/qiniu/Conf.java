/*
 * Constants for the upload host and the User-Agent header sent with uploads.
 */
package com.renlera.yinwan.thirdpart.qiniu;

public class Conf {

	public static final String UP_HOST = "http://up.qiniu.com";
	public static final String USER_AGENT = "qiniu android-sdk v6.0.0";
}
