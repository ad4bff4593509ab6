/*
 * Loads gallery images into ImageViews, decoding off the main thread and handing each result back
 * on the main thread through a main-looper Handler. displayBmp uses the thumbnail path when it is
 * not blank and the source path otherwise. Decoded bitmaps are kept as soft references keyed by
 * that chosen path. Every callback gets sourcePath, never the thumbnail path, and nothing happens
 * when both paths are blank.
 */
package com.renlera.yinwan.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.renlera.yinwan.util.BitmapUtil;
import com.renlera.yinwan.util.StringUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 相册图片缓存：在后台解码缩略图（没有缩略图时解码原图），解码后在主线程回调，回调参数为原图路径。
 */
public class BitmapCache {

	public interface ImageCallback {
		void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}

	private final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public void displayBmp(final ImageView iv, final String thumbPath, final String sourcePath,
			final ImageCallback callback) {
		if (StringUtil.isBlank(thumbPath) && StringUtil.isBlank(sourcePath)) {
			return;
		}
		final String path = StringUtil.isBlank(thumbPath) ? sourcePath : thumbPath;
		SoftReference<Bitmap> cached = imageCache.get(path);
		// A soft reference whose bitmap has been collected counts as a miss, so the image is
		// decoded again.
		if (cached != null && cached.get() != null) {
			callback.imageLoad(iv, cached.get(), sourcePath);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = StringUtil.isBlank(thumbPath) ? BitmapUtil.createImageThumbnail(sourcePath)
						: BitmapUtil.getimage(thumbPath);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							// Only successful decodes are cached; a null bitmap still reaches the
							// callback, so the callback must cope with null.
							imageCache.put(path, new SoftReference<Bitmap>(bitmap));
						}
						callback.imageLoad(iv, bitmap, sourcePath);
					}
				});
			}
		}.start();
	}
}
