/*
 * Backs a photo-picker grid that shows thumbnails through a BitmapCache and lets the user tick up
 * to nine images. Selection is kept twice: mSelectMap maps grid position to checked state for
 * drawing, and selectList holds the chosen image paths as the result. The count label on the
 * static button taken from MainPhotoActivity is rewritten after each change. Tapping an image
 * opens a preview for a result with request code 123 and remembers its path for getImagePath.
 * setSelectList rebuilds the position map from a list of paths.
 */
package com.renlera.yinwan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.BitmapCache;
import com.renlera.yinwan.activity.MainPhotoActivity;
import com.renlera.yinwan.activity.ShowImgActivity;
import com.renlera.yinwan.bean.ImageItem;
import com.renlera.yinwan.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能:相册数据
 */
public class ImageGridAdapter extends BaseAdapter {
	// 展示的数据
	List<ImageItem> dataList;
	/**
	 * This is read once from MainPhotoActivity's static field in the constructor, so that field
	 * must be set before the adapter is built.
	 */
	private Button btnmoreright = null;
	BitmapCache cache;
	Activity act;
	private String strImage = "";
	/**
	 * A missing key means the position is not selected, the same as false.
	 */
	private HashMap<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();
	final String TAG = getClass().getSimpleName();
	List<String> selectList = new ArrayList<String>();

	public ImageGridAdapter(Activity act, List<ImageItem> list) {
		this.act = act;
		dataList = list;
		cache = new BitmapCache();
		btnmoreright = MainPhotoActivity.btnmoreright;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (dataList != null) {
			count = dataList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(act, R.layout.item_image_grid, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.image);
			holder.child_checkbox = (CheckBox) convertView.findViewById(R.id.child_checkbox);
			holder.text = (TextView) convertView.findViewById(R.id.item_image_grid_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ImageItem item = dataList.get(position);
		// The path is stored as the view's tag so the bitmap callback can drop a bitmap that
		// arrives after this view has been recycled for another image.
		holder.iv.setTag(item.imagePath);
		cache.displayBmp(holder.iv, item.thumbnailPath, item.imagePath, callback);
		final Holder holder1 = holder;
		holder.child_checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = dataList.get(position).imagePath;
				// With fewer than nine selected, a tap toggles the item. With nine selected,
				// deselecting still works, but selecting a tenth shows a toast, stores false and
				// redraws, so the redraw unticks the checkbox that the tap had just ticked.
				if (selectList.size() < 9) {
					if (mSelectMap.containsKey(position) && mSelectMap.get(position)) {
						mSelectMap.put(position, false);
						holder1.text.setBackgroundColor(Color.TRANSPARENT);
						// Removal is by path and takes out the first equal string.
						selectList.remove(path);
						btnmoreright.setText("确定(" + selectList.size() + "/9)");
					} else {
						mSelectMap.put(position, true);
						holder1.text.setBackgroundResource(R.drawable.bgd_relatly_line);
						selectList.add(path);
						btnmoreright.setText("确定(" + selectList.size() + "/9)");
					}
				} else if (selectList.size() >= 9) {
					if (mSelectMap.containsKey(position) && mSelectMap.get(position)) {
						mSelectMap.put(position, false);
						holder1.text.setBackgroundColor(Color.TRANSPARENT);
						selectList.remove(path);
						btnmoreright.setText("确定(" + selectList.size() + "/9)");
					} else {
						ToastUtil.showShort(act, "最多选取9张图片");
						mSelectMap.put(position, false);
						holder1.text.setBackgroundColor(Color.TRANSPARENT);
						notifyDataSetChanged();
					}
				}
			}
		});
		// Prefixing "" turns a missing map entry into "null", so only a stored true ticks the
		// checkbox; this also resets recycled views.
		if (("" + mSelectMap.get(position)).equals("true")) {
			holder.child_checkbox.setChecked(true);
			holder.text.setBackgroundResource(R.drawable.bgd_relatly_line);
		} else {
			holder.child_checkbox.setChecked(false);
			holder.text.setBackgroundColor(Color.TRANSPARENT);
		}
		holder.iv.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				strImage = dataList.get(position).imagePath;
				Intent intent = new Intent(act, ShowImgActivity.class);
				intent.putExtra("productName", "图片预览");
				intent.putExtra("imagePath", strImage);
				intent.putExtra("iscamera", true);
				// The caller's onActivityResult must handle request code 123 for the preview
				// result.
				act.startActivityForResult(intent, 123);
			}
		});
		return convertView;
	}

	/**
	 * Returns the live list held by the adapter, not a copy.
	 */
	public List<String> selectlist() {
		return selectList;
	}

	// 回调接口
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {

		// params[0] is the path the bitmap was loaded for; it is shown only if it still equals the
		// view's tag.
		public void imageLoad(ImageView imageView, Bitmap bitmap,
				Object... params) {
			if (imageView != null && bitmap != null) {
				String url = (String) params[0];
				if (url != null && url.equals((String) imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				} 
			}
		}
	};

	class Holder {
		private ImageView iv;
		private CheckBox child_checkbox;
		private TextView text;
	}

	public String getImagePath() {
		return strImage;
	}

	/**
	 * Replaces the list reference and then marks every grid position whose imagePath equals a
	 * selected path; duplicate paths mark every matching position. The grid itself is not redrawn
	 * here, only the count label.
	 */
	public void setSelectList(List<String> selectlist) {
		selectList = selectlist;
		mSelectMap.clear();
		for (int i = 0; i < selectList.size(); i++) {
			for (int j = 0; j < dataList.size(); j++) {
				if (selectList.get(i).equals(dataList.get(j).getImagePath())) {
					mSelectMap.put(j, true);
				}
			}
		}
		btnmoreright.setText("确定(" + selectList.size() + "/9)");
	}
}
