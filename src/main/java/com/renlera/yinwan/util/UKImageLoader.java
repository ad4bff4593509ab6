/*
 * Loads a bitmap into an ImageView from the first of four sources that has it: the in-memory
 * ImageCache, a copy saved earlier in the public temp folder, a local file path, or the network
 * through Universal Image Loader. All sources use one cache name derived from the URI. Only the
 * network path writes the temp file, so later loads of that name find the image on disk. An
 * optional RoundProgressBar tracks progress and is hidden once a bitmap is set, and an optional
 * BitmapLoadedCallback receives the result. Static helpers save, shrink and decode bitmaps.
 */
package com.renlera.yinwan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.renlera.yinwan.thirdpart.chat.utils.DisplayImageOptionsFactory;
import com.renlera.yinwan.thirdpart.chat.utils.ImageCache;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.view.RoundProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片加载工具类
 *
 */
public class UKImageLoader {
	
	/**
	 * 回调 处理Bitmap
	 */
	public interface BitmapLoadedCallback {
		public abstract void execute(ImageView iv, Bitmap loadedImage,
				String imageUri, boolean isLruCached);
	}

	private static UKImageLoader instance;

	public static UKImageLoader getInstance() {
		if (instance == null) {
			instance = new UKImageLoader();
		}
		return instance;
	}

	/**
	 * Read from the application once, when the class is first loaded, and used to build the folder
	 * paths in Folders.
	 */
	public static Context context = CommonApplication.getInstance().getApplicationContext();
	private static com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader
			.getInstance();

	public static class Folders {
		public static final String Root = "yinwan";

		/**
		 * Both cache paths end with a separator because saveBitmap appends the file name directly
		 * when it is given one of these exact strings.
		 */
		public static final String ExternalCacheDir = context
				.getExternalCacheDir().getAbsolutePath() + File.separator;
		public static final String CacheDir = context.getCacheDir()
				.getAbsolutePath() + File.separator;
		/**
		 * A relative path, which both loadImage and saveBitmap pass to
		 * getExternalStoragePublicDirectory so that it resolves to a folder under the external
		 * storage root.
		 */
		public static final String Temp = Root + File.separator + "temp";
	}

	public void loadImage(final ImageView iv, final String imageUri,
			final MultipleImageSource defaultImgs, final boolean shouldCache,
			final RoundProgressBar pb) {
		// The only overload besides the full one that lets the caller turn caching on.
		// loadIconImage and the two short static overloads always pass false, so their results are
		// never cached.
		loadImage(iv, imageUri, null, defaultImgs, null, shouldCache, pb, null);
	}

	public static void loadIconImage(final ImageView iv, final String imageUri,
			final MultipleImageSource defaultImgs) {
		loadImage(iv, imageUri, null, defaultImgs, null, false, null, null);
	}

	public static void loadImage(final ImageView iv, final String imageUri) {
		loadImage(iv, imageUri, null);
	}

	public static void loadImage(final ImageView iv, final String imageUri,
			final RoundProgressBar pb) {
		loadImage(iv, imageUri, null, null, null, false, pb, null);
	}

	public static void loadImage(final ImageView iv, final String imageUri,
			final DisplayImageOptions options,
			final MultipleImageSource defaultImgs, final String cacheExtra,
			final boolean shouldCache, final RoundProgressBar pb,
			final BitmapLoadedCallback bmpCallback) {
		// 设定默认图片
		if (defaultImgs != null) {
			// The default image is shown first so the view shows something even if every load
			// below fails or yields null.
			defaultImgs.showImage(iv);
		}
		// 设定图片
		if (imageUri != null) {
			final String originalUrl = imageUri;
			
			// The name is cacheExtra plus the text after the last separator. For example,
			// "/photos/b.jpg" with cacheExtra "s_" gives "s_b.jpg", so two URIs that end in the
			// same file name, with the same cacheExtra, share one cache entry and one temp file.
			final String cacheName = (cacheExtra == null ? "" : cacheExtra)
					+ imageUri.substring(imageUri.lastIndexOf(File.separator) + 1);

			Bitmap bitmap = ImageCache.getInstance().get(cacheName);

			DisplayImageOptions opt = (options == null ? DisplayImageOptionsFactory
					.getDefaultDisplayImageOptions() : options);
			setProgress(pb, 10);
			if (bitmap != null) {
				// Passing isLruCached as true makes setBitmap set the image itself even when a
				// callback is given.
				setBitmap(iv, bitmap, originalUrl, bmpCallback, true, pb);
				setProgress(pb, 100);
			} else {
				final File file = Environment
						.getExternalStoragePublicDirectory(Folders.Temp
								+ File.separator + cacheName);
				// A temp file exists only if an earlier network load with shouldCache saved it.
				// Decoding runs in the background, and onPostExecute sets the result on the main
				// thread.
				if (file.exists() && file.isFile()) {
					new AsyncTask<Void, Void, Bitmap>() {

						@Override
						protected Bitmap doInBackground(Void... params) {
							final Bitmap btm = getBitmapFromFileUrl(file
									.getAbsolutePath());
							if (shouldCache && btm != null) {
								ImageCache.getInstance().put(cacheName, btm);
							}
							return btm;
						}

						@Override
						protected void onPostExecute(Bitmap result) {
							setBitmap(iv, result, originalUrl, bmpCallback,
									false, pb);
						}
					}.execute();
				} else {
					String url = imageUri;
					if (imageUri.startsWith("file://")) {
						url = imageUri.replace("file://", "");
					}
					if (url.startsWith(File.separator)) {
						final String finalUrl = url;
						// Android 根目录开头的路径
						new AsyncTask<Void, Void, Bitmap>() {

							@Override
							protected Bitmap doInBackground(Void... params) {
								Bitmap btm = getBitmapFromFileUrl(finalUrl);
								if (shouldCache && btm != null) {
									ImageCache.getInstance().put(cacheName, btm);
								}
								return btm;
							}

							@Override
							protected void onPostExecute(Bitmap result) {
								setBitmap(iv, result, originalUrl, bmpCallback,
										false, pb);
							}
						}.execute();
					} else {
						// 网络图片
						imageLoader.displayImage(url, iv, opt,
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri,
											View view) {
									}

									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
									}

									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											final Bitmap loadedImage) {
										// Universal Image Loader sets the image on the view itself
										// here, so the callback is only told of the result, with
										// isLruCached false.
										if (bmpCallback != null) {
											bmpCallback
													.execute((ImageView) view,
															loadedImage,
															imageUri, false);
										}
										// The memory-cache insert and the temp-file write run on a
										// new thread, so the PNG encode and the disk write stay
										// off the main thread.
										if (shouldCache && loadedImage != null) {
											new Thread(new Runnable() {

												@Override
												public void run() {
													ImageCache instance = ImageCache
															.getInstance();
													instance.put(cacheName,
															loadedImage);
													saveBitmap(loadedImage,
															Folders.Temp,
															cacheName);
												}
											}).start();
										}

									}

									@Override
									public void onLoadingCancelled(
											String imageUri, View view) {
									}
								}, new ImageLoadingProgressListener() {

									@Override
									public void onProgressUpdate(
											String imageUri, View view,
											int current, int total) {
										// Percent of bytes received, using integer arithmetic: 512
										// of 2048 gives 25. A value of 100 makes setProgress hide
										// the bar.
										setProgress(pb, current * 100 / total);
									}
								});

					}
				}
			}
		}
	}

	private static void setProgress(RoundProgressBar pb, int progress) {
		if (pb != null) {
			if (progress >= 100) {
				pb.setVisibility(View.GONE);
			} else {
				pb.setVisibility(View.VISIBLE);
				pb.setProgress(progress);
			}
		}
	}

	private static void setBitmap(ImageView iv, Bitmap bitmap, String iuri,
			BitmapLoadedCallback bmpCallback, boolean isLruCached,
			RoundProgressBar pb) {
		// A null bitmap, such as from a failed file decode, leaves both the default image and the
		// progress bar unchanged.
		if (bitmap != null) {
			if (bmpCallback == null) {
				iv.setImageBitmap(bitmap);
			} else {
				// With a callback, only memory-cache hits are set here. For file loads the
				// callback alone decides what the view shows.
				if (isLruCached) {
					iv.setImageBitmap(bitmap);
				}
				bmpCallback.execute(iv, bitmap, iuri, isLruCached);
			}
			setProgress(pb, 100);
		}
	}

	/**
	 * 将BMP保存到sdcard
	 *
	 * @param bitmap
	 * @param folderPath
	 *            如果是保存到CacheDir或ExternalCacheDir，直接传入Folders.CacheDir或
	 *            Folders.ExternalCacheDir即可
	 * @param fileNameWithExtend
	 * @return 返回保存的文件的完整路径
	 */
	public static String saveBitmap(Bitmap bitmap, String folderPath,
			String fileNameWithExtend) {
		return saveBitmap(bitmap, folderPath, fileNameWithExtend, 0);
	}
	public static String saveBitmap(Bitmap bitmap, String folderPath,
									String fileNameWithExtend,
									int assignSize) {
		File file;
		// This is an exact string match. Any other path, even an absolute one, is treated as
		// relative and resolved under the public external storage root.
		if (Folders.CacheDir.equals(folderPath)
				|| Folders.ExternalCacheDir.equals(folderPath)) {
			file = new File(folderPath + fileNameWithExtend);
		} else {

			if (!folderPath.endsWith(File.separator)) {
				folderPath = folderPath + File.separator;
			}
			file = Environment.getExternalStoragePublicDirectory(folderPath
					+ fileNameWithExtend);
			Log.i("i", "file.getPath()：" + file.getPath());
		}
		try {
			// If creating the folders or the file fails, the error is only logged and the write
			// below is still attempted.
			file.getParentFile().mkdirs();
			file.createNewFile();
		} catch (IOException e2) {

			Log.i("i", "在保存图片时出错：" + e2.toString());

		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			Bitmap comBitmap = bitmap;
			// With a positive assignSize the bitmap first goes through compressImage and is then
			// stretched, without filtering, to an assignSize by assignSize square, so the aspect
			// ratio is not kept.
			if (assignSize > 0) {
				comBitmap = compressImage(comBitmap);
				comBitmap = Bitmap.createScaledBitmap(comBitmap, assignSize,
						assignSize, false);
			}
			comBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);// 把位图的压缩信息写入到一个指定的输出流中
			try {
				fos.flush();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();// 使用完成后关闭流
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}

		// The absolute path is returned whether or not the write succeeded.
		return file.getAbsolutePath();
	}

	/**
	 * 图片压缩
	 * @param image
	 * @return
	 */
	private static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		// The size is checked in whole KB, so 1,024,000 bytes gives 1000 and ends the loop.
		// Quality steps down 100, 90 and so on to 0, which allows at most ten re-encodes.
		while (baos.toByteArray().length / 1024 > 1000 && options > 0) {	//循环判断如果压缩后图片是否大于1000kb,大于继续压缩
			baos.reset();//重置baos即清空baos
			options -= 10;//每次都减少10
			image.compress(Bitmap.CompressFormat.PNG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
		return bitmap;
	}

	/**
	 * 从指定文件路径获得bitmap
	 * @param filePath
	 * @return
	 */
	public static Bitmap getBitmapFromFileUrl(String filePath) {
		Bitmap bitmap = null;
		try {
			// decodeFile returns null for a missing or undecodable file. If memory runs out, the
			// error is caught, a garbage collection is requested and null is returned as well.
			bitmap = BitmapFactory.decodeFile(filePath);
		} catch (OutOfMemoryError e) {
			System.gc();// 回收
			Log.i("oom", "OOM了！");
		}

		return bitmap;
	}

	/**
	 * 从系统消息的uri读取Bitmap
	 * @param mContext
	 * @param uri
	 * @return
	 */
	public static Bitmap getBitmapFromUri(Context mContext, Uri uri) {
		Bitmap bitmap = null;
		try {
			// The stream is closed in finally even if decoding throws. A missing resource or
			// running out of memory yields null.
			InputStream is = mContext.getContentResolver().openInputStream(uri);
			try {
				bitmap = BitmapFactory.decodeStream(is);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap = null;
		} catch (OutOfMemoryError e) {

		}

		return bitmap;
	}

}
