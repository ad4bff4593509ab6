/*
 * Prepares images from files. getimage decodes a file at a reduced sample size so it fits roughly
 * within 480x800, applies the EXIF rotation, then quality-compresses it as JPEG. Each decode is
 * two-pass: a bounds-only pass reads the size, then a real decode uses the chosen inSampleSize.
 * The other methods save a bitmap as a JPEG, build a small thumbnail using computeSampleSize, and
 * read or apply rotation.
 */
package com.renlera.yinwan.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩、旋转、保存工具类
 */
public class BitmapUtil {

	/** 上传前压缩的目标尺寸 */
	private static final float MAX_HEIGHT = 800f;
	/**
	 * Limit for the width of landscape or square images; MAX_HEIGHT is the limit for the height of
	 * portrait images.
	 */
	private static final float MAX_WIDTH = 480f;

	/** 质量压缩的目标大小（KB） */
	private static final int MAX_SIZE_KB = 100;

	/**
	 * 按比例缩小到 480x800 以内，再做质量压缩
	 */
	public static Bitmap getimage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, no bitmap is returned, but outWidth and outHeight are
		// filled in.
		BitmapFactory.decodeFile(srcPath, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		int be = 1;
		// Only the longer side is checked, against its own limit, with truncating division:
		// 1920x1080 gives 1920/480 = 4, and 1080x1920 gives 1920/800 = 2.4, so 2.
		if (w >= h && w > MAX_WIDTH) {
			be = (int) (w / MAX_WIDTH);
		} else if (w < h && h > MAX_HEIGHT) {
			be = (int) (h / MAX_HEIGHT);
		}
		if (be <= 0) {
			be = 1;
		}
		newOpts.inSampleSize = be;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		if (bitmap == null) {
			return null;
		}
		// Rotation runs after downsampling, so the smaller bitmap is the one rotated, and the
		// result comes out upright.
		int degree = getBitmapDegree(srcPath);
		if (degree != 0) {
			bitmap = rotateBitmapByDegree(bitmap, degree);
		}
		return compressImage(bitmap);
	}

	/**
	 * 质量压缩：JPEG 质量从 100 每次降 10，直到小于 100KB
	 */
	public static Bitmap compressImage(Bitmap image) {
		if (image == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		// Quality drops by 10 while the size in whole KB is over 100 and quality is above 10, so
		// it never goes below 10; 102400 bytes is 100 KB and stops the loop.
		while (baos.toByteArray().length / 1024 > MAX_SIZE_KB && options > 10) {
			baos.reset();
			options -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		// Returns the re-decoded JPEG, or the uncompressed input when decoding fails.
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
		return bitmap == null ? image : bitmap;
	}

	/**
	 * 把图片以 JPEG 保存为外部存储目录下的 &lt;name&gt;.jpg
	 */
	public static void saveMyBitmap(String bitName, Bitmap mBitmap) {
		if (mBitmap == null) {
			return;
		}
		// Any existing file with that name is overwritten; I/O failures are only logged.
		File f = new File(Environment.getExternalStorageDirectory(), bitName + ".jpg");
		FileOutputStream fOut = null;
		try {
			f.createNewFile();
			fOut = new FileOutputStream(f);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 生成缩略图（最多约 128x128 像素）
	 */
	public static Bitmap createImageThumbnail(String filePath) {
		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		// -1 means no side-length limit, so only the pixel cap of 128*128 = 16384 applies.
		opts.inSampleSize = computeSampleSize(opts, -1, 128 * 128);
		opts.inJustDecodeBounds = false;
		try {
			bitmap = BitmapFactory.decodeFile(filePath, opts);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 读取照片 EXIF 中的旋转角度
	 */
	public static int getBitmapDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotation tags map to an angle; other orientation values, such
			// as mirrored ones, give 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 将图片按照某个角度进行旋转
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		if (bm == null) {
			return null;
		}
		Bitmap returnBm = null;
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			// Running out of memory here is caught, and the original bitmap is kept instead.
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		// The input is recycled only when a new bitmap was made, so the caller must use the
		// returned bitmap and not bm.
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}

	/**
	 * 计算 inSampleSize：小于等于 8 时取 2 的幂，否则取 8 的倍数
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength,
			int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
		int roundedSize;
		// Values up to 8 round up to a power of two (3→4, 5→8); larger values round up to a
		// multiple of 8 (9→16, 17→24).
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength,
			int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// The smallest sample that keeps w*h/s² within the pixel cap: 4000x3000 with cap 16384
		// gives ceil(sqrt(732.4)) = 28, which computeSampleSize then rounds to 32.
		int lowerBound = (maxNumOfPixels == -1) ? 1
				: (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128
				: (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		// When the side limit would allow a smaller sample than the pixel cap needs, the pixel
		// cap's lower bound wins.
		if (upperBound < lowerBound) {
			return lowerBound;
		}
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}
}
