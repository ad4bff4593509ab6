/*
 * Builds an upload key from the local date as a yyyy/MM/dd path followed by the current epoch
 * milliseconds.
 */
package com.renlera.yinwan.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 七牛用函数
 * 
 */
public class QiniuUtil {
	/**
	 * 获取七牛上传时的key
	 */
	public static String getKeyName() {
		String path = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		return path + "/" + System.currentTimeMillis();
	}
}
