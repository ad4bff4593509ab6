/*
 * Caches bitmaps on disk under Constants.BASE_IMAGE_CACHE, one file per URL named by the lowercase
 * hex MD5 of the URL. getBmp decodes the file, deletes it when it cannot be decoded, and updates
 * its modification time on a hit. savaBmpData writes PNG for URLs ending in ".png" and JPEG at
 * quality 100 otherwise. A blank URL maps to no file, so getBmp returns null and savaBmpData does
 * nothing.
 */
package com.renlera.yinwan.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renlera.yinwan.util.base.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 图片的 SD 卡文件缓存：以图片地址的 MD5 为文件名，存在 Constants.BASE_IMAGE_CACHE 下
 */
public class ImageFileCache {

	private static ImageFileCache instance;

	private ImageFileCache() {
	}

	public static synchronized ImageFileCache getInstance() {
		if (instance == null) {
			instance = new ImageFileCache();
		}
		return instance;
	}

	/**
	 * 从缓存中读取图片，没有时返回 null
	 */
	public Bitmap getBmp(String url) {
		File file = getFile(url);
		if (file == null || !file.exists()) {
			return null;
		}
		Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bmp == null) {
			// 文件已损坏
			file.delete();
			return null;
		}
		// Updating the modification time records the last use; no code in this class reads it.
		file.setLastModified(System.currentTimeMillis());
		return bmp;
	}

	/**
	 * 把图片写入缓存
	 */
	public void savaBmpData(String url, Bitmap bm) {
		File file = getFile(url);
		if (file == null || bm == null) {
			return;
		}
		File dir = file.getParentFile();
		// Creates the cache directory on the first save, and returns without saving if it cannot
		// be created.
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bm.compress(url.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// A partly written file is removed so that a later getBmp does not try to decode it.
			file.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 删除所有缓存文件
	 */
	void clear() {
		File dir = new File(Constants.BASE_IMAGE_CACHE);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Only regular files directly in the cache directory are deleted; subdirectories are
			// left alone.
			if (f.isFile()) {
				f.delete();
			}
		}
	}

	/**
	 * 图片地址对应的缓存文件
	 */
	File getFile(String url) {
		if (StringUtil.isBlank(url)) {
			return null;
		}
		return new File(Constants.BASE_IMAGE_CACHE, md5(url));
	}

	static String md5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, and %02x pads each
				// byte, so the name is always 32 hex characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// The fallback name is the decimal hashCode, which may be negative and can be shared
			// by different URLs.
			return String.valueOf(str.hashCode());
		} catch (IOException e) {
			return String.valueOf(str.hashCode());
		}
	}
}
