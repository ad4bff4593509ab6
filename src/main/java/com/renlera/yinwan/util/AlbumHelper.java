/*
 * Scans external MediaStore images, groups them by folder, and caches the result in one lazily
 * created shared instance. init must be called before anything else, because without it the
 * resolver is null and a build returns leaving empty lists. Each build first loads a map from
 * image id to thumbnail path, then walks the images newest first, adding each image both to its
 * folder and to the flat list. Both getters return copies of the lists.
 */
package com.renlera.yinwan.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;

import com.renlera.yinwan.bean.ImageBucket;
import com.renlera.yinwan.bean.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册工具：从媒体库读出所有图片，并按所在文件夹分组
 */
public class AlbumHelper {

	/**
	 * Created on first getHelper call; every caller shares the same cached lists.
	 */
	private static AlbumHelper instance;

	private Context context;
	private ContentResolver cr;

	/** 图片 id → 缩略图路径 */
	private final HashMap<String, String> thumbnailList = new HashMap<String, String>();

	/** 文件夹 id → 文件夹 */
	private final LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();

	/** 所有图片，按添加时间从新到旧 */
	private final List<ImageItem> allImageList = new ArrayList<ImageItem>();

	/**
	 * Set only after a full scan succeeds, so a null cursor or an exception leaves it false and
	 * the next getter call scans again.
	 */
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		// Only the first Context is kept, and only as the application context, so later init calls
		// change nothing.
		if (this.context == null) {
			this.context = context.getApplicationContext();
			cr = this.context.getContentResolver();
		}
	}

	/**
	 * 得到图片文件夹列表，refresh 为 true 或还没读过时重新读取媒体库
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// Returns a new list, but the ImageBucket objects inside it are shared. Folders come in
		// first-seen order, which is the order of each folder's newest image because the query
		// sorts by DATE_ADDED descending.
		return new ArrayList<ImageBucket>(bucketList.values());
	}

	/**
	 * 得到所有图片
	 */
	public List<ImageItem> getAllimage() {
		// Unlike getImagesBucketList, this getter never forces a rescan once a build has
		// succeeded.
		if (!hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		return new ArrayList<ImageItem>(allImageList);
	}

	private void getThumbnail() {
		thumbnailList.clear();
		String[] projection = { Thumbnails.IMAGE_ID, Thumbnails.DATA };
		Cursor cursor = null;
		try {
			cursor = cr.query(Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
			if (cursor == null) {
				return;
			}
			int imageIdColumn = cursor.getColumnIndex(Thumbnails.IMAGE_ID);
			int dataColumn = cursor.getColumnIndex(Thumbnails.DATA);
			while (cursor.moveToNext()) {
				// The image id is stored as a string key so it matches Media._ID, which
				// buildImagesBucketList reads with getString.
				thumbnailList.put("" + cursor.getInt(imageIdColumn), cursor.getString(dataColumn));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void buildImagesBucketList() {
		if (cr == null) {
			return;
		}
		getThumbnail();
		// Cleared before the query, so a failed query leaves the lists empty rather than holding
		// stale entries.
		bucketList.clear();
		allImageList.clear();
		String[] columns = { Media._ID, Media.BUCKET_ID, Media.DATA, Media.BUCKET_DISPLAY_NAME };
		Cursor cur = null;
		try {
			cur = cr.query(Media.EXTERNAL_CONTENT_URI, columns, null, null,
					Media.DATE_ADDED + " DESC");
			if (cur == null) {
				return;
			}
			int photoIDIndex = cur.getColumnIndexOrThrow(Media._ID);
			int photoPathIndex = cur.getColumnIndexOrThrow(Media.DATA);
			int bucketDisplayNameIndex = cur.getColumnIndexOrThrow(Media.BUCKET_DISPLAY_NAME);
			int bucketIdIndex = cur.getColumnIndexOrThrow(Media.BUCKET_ID);
			while (cur.moveToNext()) {
				String id = cur.getString(photoIDIndex);
				String path = cur.getString(photoPathIndex);
				String bucketName = cur.getString(bucketDisplayNameIndex);
				String bucketId = cur.getString(bucketIdIndex);
				// Rows without a file path are skipped, so they appear in no folder and not in the
				// flat list.
				if (path == null) {
					continue;
				}

				ImageBucket bucket = bucketList.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.imageList = new ArrayList<ImageItem>();
					bucket.bucketName = bucketName;
					bucketList.put(bucketId, bucket);
				}
				ImageItem imageItem = new ImageItem();
				imageItem.imagePath = path;
				// Null when the thumbnail table has no row for this image id.
				imageItem.thumbnailPath = thumbnailList.get(id);
				bucket.imageList.add(imageItem);
				bucket.count++;
				allImageList.add(imageItem);
			}
			hasBuildImagesBucketList = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}
}
