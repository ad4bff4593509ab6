/*
 * Loads network images into ImageViews through three tiers: an in-memory LruCache, the
 * ImageFileCache on disk, then an HTTP download. DisplayImage records which URL each view last
 * asked for. It then either shows a cached bitmap at once or queues a PhotosLoader on the shared
 * pool. The worker fetches through getBitmap, fills the memory cache and posts the result to the
 * main thread. The memory cache, the pool and the view-to-URL map are static, so all instances
 * share them, and a result is shown only if the view still wants that URL.
 */
package com.renlera.yinwan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.renlera.yinwan.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用自己的图片加载器：内存缓存 → 文件缓存（ImageFileCache）→ 网络，加载完在主线程显示。
 * 缓存和线程池是所有实例共用的，适配器里每次 new 一个也不会重复下载。
 */
public class ImageLoader {

	/** 内存缓存，占最大内存的 1/8 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Cache size is counted in bytes to match the maxMemory/8 budget: a 100×100 ARGB_8888
			// bitmap has 400-byte rows, so it costs 40000.
			return value.getRowBytes() * value.getHeight();
		}
	};

	/**
	 * Five worker threads shared by every instance; further loads queue until a thread is free.
	 */
	private static final ExecutorService executorService = Executors.newFixedThreadPool(5);

	/** 每个 ImageView 最后一次要显示的地址，防止列表复用时显示错图 */
	private static final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	/**
	 * Bound to the main looper so bitmaps are set on the UI thread whichever worker produced them.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final ImageFileCache fileCache = ImageFileCache.getInstance();

	/** 加载过程中和加载失败时是否显示默认图 */
	private final boolean showDefault;

	private final int defaultImageId = R.drawable.default_image;

	public ImageLoader(Context context, boolean showDefault) {
		this.showDefault = showDefault;
	}

	/**
	 * 显示网络图片
	 */
	public void DisplayImage(String url, ImageView imageView) {
		if (imageView == null) {
			return;
		}
		// A blank URL also drops the view's mapping, so a load still pending for its old URL finds
		// no entry and is not shown.
		if (StringUtil.isBlank(url)) {
			imageViews.remove(imageView);
			if (showDefault) {
				imageView.setImageResource(defaultImageId);
			}
			return;
		}
		// Recorded before the cache lookup so a later call for the same view overrides an earlier
		// one still in flight.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// The default image covers the view while the load runs, replacing any bitmap left from a
		// recycled row.
		if (showDefault) {
			imageView.setImageResource(defaultImageId);
		}
		executorService.submit(new PhotosLoader(url, imageView));
	}

	/**
	 * 清除内存缓存和文件缓存
	 */
	public void clearCache() {
		// Empties both tiers; bitmaps already set on views stay on screen.
		memoryCache.evictAll();
		fileCache.clear();
	}

	/**
	 * Runs on a worker thread and returns null on any failure; it tries the file cache first, then
	 * downloads and decodes, and writes back only a successful decode.
	 */
	private Bitmap getBitmap(String url) {
		Bitmap bitmap = fileCache.getBmp(url);
		if (bitmap != null) {
			return bitmap;
		}
		try {
			byte[] data = download(url);
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap != null) {
				fileCache.savaBmpData(url, bitmap);
			}
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			// Running out of memory while decoding drops every in-memory bitmap and reports
			// failure instead of letting the error escape the worker.
			memoryCache.evictAll();
			return null;
		}
	}

	/**
	 * Blocks until the whole body is in memory, allowing 10 s to connect and 20 s per read; any
	 * status other than 200 becomes an IOException, and the stream and connection are released on
	 * every path.
	 */
	private static byte[] download(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setInstanceFollowRedirects(true);
		InputStream in = null;
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			if (in != null) {
				in.close();
			}
			conn.disconnect();
		}
	}

	/** 该 ImageView 是否已被复用去显示别的图片 */
	private boolean imageViewReused(String url, ImageView imageView) {
		// True when the view has no URL recorded or a different one, e.g. a row recycled from A to
		// B while A was still downloading.
		String tag = imageViews.get(imageView);
		return tag == null || !tag.equals(url);
	}

	/**
	 * Background task for one view and URL; it checks the view before fetching and again on the
	 * main thread before showing the result.
	 */
	private class PhotosLoader implements Runnable {
		private final String url;
		private final ImageView imageView;

		PhotosLoader(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			if (imageViewReused(url, imageView)) {
				return;
			}
			final Bitmap bmp = getBitmap(url);
			if (bmp != null) {
				// Cached even if the view has since been reused, so the next request for this URL
				// is served from memory.
				memoryCache.put(url, bmp);
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Second check, because the view may have been rebound during the download.
					if (imageViewReused(url, imageView)) {
						return;
					}
					if (bmp != null) {
						imageView.setImageBitmap(bmp);
					} else if (showDefault) {
						imageView.setImageResource(defaultImageId);
					}
				}
			});
		}
	}
}
