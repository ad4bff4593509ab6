/*
 * Lists photo albums with each album's name, image count and a thumbnail of its first image. The
 * thumbnail is requested from a BitmapCache owned by this adapter and comes back through callback.
 * callback checks the ImageView's tag, so a row reused for another album never receives a stale
 * picture.
 */
package com.renlera.yinwan.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.BitmapCache;
import com.renlera.yinwan.bean.ImageBucket;
import com.renlera.yinwan.bean.ImageItem;

import java.util.List;

/**
 * 选图时的相册列表：每个相册的第一张图、相册名和图片数
 */
public class ImageBucketAdapter extends BaseAdapter {

	private Activity act;
	private List<ImageBucket> dataList;
	/**
	 * A single cache per adapter, created in the constructor and shared by every row.
	 */
	private BitmapCache cache;

	public ImageBucketAdapter(Activity act, List<ImageBucket> list) {
		this.act = act;
		dataList = list;
		cache = new BitmapCache();
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(act, R.layout.item_image_bucket, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ImageBucket item = dataList.get(position);
		// Concatenating with "" turns the int into text; a bare int passed to setText would be
		// read as a string resource id.
		holder.count.setText("" + item.count);
		holder.name.setText(item.bucketName);
		if (item.imageList != null && item.imageList.size() > 0) {
			ImageItem first = item.imageList.get(0);
			// The tag records which image this row now expects, and callback compares against it.
			holder.iv.setTag(first.imagePath);
			cache.displayBmp(holder.iv, first.thumbnailPath, first.imagePath, callback);
		} else {
			// An album with no images clears any bitmap left over from a reused row.
			holder.iv.setImageBitmap(null);
		}
		return convertView;
	}

	// 图片加载完的回调：只在这一行还显示同一张图时才设置
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {

		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
			// A load that produced no bitmap, or has no view to show it in, is ignored.
			if (imageView != null && bitmap != null) {
				// params[0] is cast to String and compared with the tag set in getView. A mismatch
				// means the row now belongs to another album, so the bitmap is dropped.
				String url = (String) params[0];
				if (url != null && url.equals((String) imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	};

	class Holder {
		private ImageView iv;
		private TextView name;
		private TextView count;
	}
}
