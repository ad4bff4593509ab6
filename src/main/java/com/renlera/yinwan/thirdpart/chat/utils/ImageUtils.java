/*
 * Scales a bitmap by a factor into a new bitmap.
 */
package com.renlera.yinwan.thirdpart.chat.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片处理工具
 */
public class ImageUtils {

	/**
	 * 按比例缩放图片，如 0.5f 缩小一半
	 */
	public static Bitmap scaleBig(Bitmap bitmap, float scale) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// At 0.5, a 200x100 bitmap becomes 100x50; filtering smooths the result, and null input
		// returns null.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
				true);
	}
}
