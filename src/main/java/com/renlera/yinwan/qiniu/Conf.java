/*
 * Holds constants for the upload client: its user-agent string and upload host.
 */
package com.renlera.yinwan.qiniu;

public class Conf {
	public static final String USER_AGENT = "qiniu android-sdk v6.0.0";
	public static final String UP_HOST = "http://up.qiniu.com";
}
