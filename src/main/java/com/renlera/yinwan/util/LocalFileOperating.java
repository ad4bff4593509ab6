/*
 * Fetches an image by URL and returns the Bitmap directly. One copy per URL is kept in an icon
 * folder under the app's cache dir, named by ImageFileCache.md5 of the URL. A missing or empty
 * file is downloaded first, and a file that fails to decode is deleted so the next call fetches it
 * again.
 */
package com.renlera.yinwan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 本地文件操作：网络图片先存到应用缓存目录，再从本地读取
 */
public class LocalFileOperating {

	private static final String ICON_DIR = "icon";

	/**
	 * 取图片：本地有缓存时直接读取，否则下载后保存再读取
	 */
	public static Bitmap getBitmap(Context context, String url) throws IOException {
		// Blank URLs, including the text "null", return null without touching disk or network.
		if (StringUtil.isBlank(url)) {
			return null;
		}
		File dir = new File(context.getCacheDir(), ICON_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, ImageFileCache.md5(url));
		if (!file.exists() || file.length() == 0) {
			// The download runs synchronously on the caller's thread.
			download(url, file);
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap == null) {
			file.delete();
		}
		return bitmap;
	}

	/**
	 * Writes into a .tmp sibling and renames it only after the whole body is written, so a failed
	 * download never leaves a partial file under the final name.
	 */
	private static void download(String url, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setInstanceFollowRedirects(true);
		InputStream in = null;
		OutputStream out = null;
		File tmp = new File(file.getAbsolutePath() + ".tmp");
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Closed before the rename so all bytes are flushed; nulling it keeps the finally
			// block from closing it twice.
			out.close();
			out = null;
			if (!tmp.renameTo(file)) {
				throw new IOException("cannot save " + file);
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			// Removes leftovers after a failure; after a successful rename the tmp path no longer
			// exists and this does nothing.
			tmp.delete();
			conn.disconnect();
		}
	}
}
