/*
 * Loads remote images as Drawables and caches them in memory under soft references keyed by URL.
 * loaDrawable returns a cached Drawable at once when its reference has not been cleared. Otherwise
 * it returns null and starts a thread that downloads the image, caches it when decoding succeeds,
 * and passes the result, which may be null, to the callback on the main thread.
 */
package com.renlera.yinwan.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 异步加载网络图片为 Drawable，带软引用内存缓存
 */
public class AsyncImageLoader {

	/**
	 * Soft references let the VM free images under memory pressure; every access locks the map
	 * because download threads write to it.
	 */
	private final HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	public AsyncImageLoader() {
	}

	/**
	 * 内存中有时直接返回；否则返回 null，在后台下载，完成后在主线程回调 imageLoaded
	 */
	public Drawable loaDrawable(final String imageUrl, final ImageCallBack imageCallBack) {
		synchronized (imageCache) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			if (softReference != null) {
				Drawable drawable = softReference.get();
				if (drawable != null) {
					return drawable;
				}
			}
		}
		// Bound to the main looper so imageLoaded always runs on the UI thread.
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				imageCallBack.imageLoaded((Drawable) message.obj);
			}
		};
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = loadImageFromUrl(imageUrl);
				if (drawable != null) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
				}
				// Sent even when loading failed, so on every cache miss the callback is called
				// once and must handle a null Drawable.
				handler.sendMessage(handler.obtainMessage(0, drawable));
			}
		}.start();
		// Null means "wait for the callback"; concurrent misses for the same URL each start their
		// own download.
		return null;
	}

	private static Drawable loadImageFromUrl(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			in = conn.getInputStream();
			return Drawable.createFromStream(in, "src");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public interface ImageCallBack {
		public void imageLoaded(Drawable imageDrawable);
	}
}
