/*
 * Builds one shared set of image loader display options on first use and returns that same object
 * afterwards.
 */
package com.renlera.yinwan.thirdpart.chat.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Universal Image Loader 的显示参数
 */
public class DisplayImageOptionsFactory {

	private static DisplayImageOptions defaultOptions;

	/**
	 * 默认参数：缓存到内存和磁盘，按控件大小缩放，RGB_565
	 */
	public static synchronized DisplayImageOptions getDefaultDisplayImageOptions() {
		// synchronized so that two threads racing here still build the options only once.
		if (defaultOptions == null) {
			defaultOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return defaultOptions;
	}
}
