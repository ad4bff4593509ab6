/*
 * Feeds chosen feedback images followed by one extra add cell. The cached size marks the add cell:
 * lower positions show a thumbnail, and the position equal to size shows the add background.
 * Tapping the add cell calls showAlertDialog unless nine images are already chosen. Tapping a
 * thumbnail opens a preview of all paths, starting at that image.
 */
package com.renlera.yinwan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.CompanyFeedApplyActivity;
import com.renlera.yinwan.activity.ShowImgActivity;
import com.renlera.yinwan.util.BitmapUtil;
import com.renlera.yinwan.util.ToastUtil;

import java.util.List;

/**
 * 反馈申请的adapter  图片的适配器
 */
public class FeedbackReleaseAdapter extends BaseAdapter {

	private Context context;
	private List<String> imagePathList;
	/**
	 * List size as of the last constructor or refreshList call; getView compares positions with it
	 * to find the add cell.
	 */
	int size;// 图片数量

	public FeedbackReleaseAdapter(Context context, List<String> imagePathList) {
		this.context = context;
		this.imagePathList = imagePathList;
		this.size = this.imagePathList.size();
	}

	@Override
	public int getCount() {
		// 多出一项用于添加图片的按钮
		return imagePathList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 定义一个ViewHolder对象
		ViewHolder viewHolder;
		// 判断convertView是否为空
		if (convertView == null) {
			// 根据自定义的Item布局加载布局
			convertView = LayoutInflater.from(context).inflate(
					R.layout.image_load_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.ivtopicload = (ImageView) convertView
					.findViewById(R.id.ivtopicload);
			// 将设置好的布局保存到缓存中，并将其设置在Tag中
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 设置控件所需显示的内容
		if (position == size) {
			// The bitmap is cleared first because a recycled cell may still hold a thumbnail.
			viewHolder.ivtopicload.setImageBitmap(null);
			viewHolder.ivtopicload.setBackgroundResource(R.drawable.add_neighbour_bg);
		} else {
			// This removes any add background left on a recycled cell before the thumbnail is set.
			viewHolder.ivtopicload.setBackgroundResource(0);
			viewHolder.ivtopicload.setImageBitmap(BitmapUtil.createImageThumbnail(imagePathList.get(position)));
		}
		viewHolder.ivtopicload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position == getCount() - 1) { // 添加图片的按钮
					if (imagePathList.size() >= 9) {
						ToastUtil.showShort(context, "最多选取9张图片");
					} else {
						CompanyFeedApplyActivity.companyfb.showAlertDialog();
					}
				} else { // 图片预览
					String imagepaht = "";
					// Each path gets a trailing comma, so paths a and b become "a,b,".
					for (int i = 0; i < imagePathList.size(); i++) {
						imagepaht += imagePathList.get(i) + ",";
					}
					Intent intent = new Intent(context, ShowImgActivity.class);
					// The preview gets a one-based index: the first thumbnail sends 1.
					intent.putExtra("position", position + 1);
					intent.putExtra("isTopic", true);
					intent.putExtra("imagePath", imagepaht);
					intent.putExtra("productName", "图片预览");
					((Activity) context).startActivityForResult(intent, 0);
				}
			}
		});
		return convertView;
	}

	/**
	 * Replaces the list and its size together, so the add-cell test in getView stays in step with
	 * getCount.
	 */
	public void refreshList(List<String> imagePathList) {
		this.imagePathList = imagePathList;
		this.size = this.imagePathList.size();
	}

	static final class ViewHolder {
		ImageView ivtopicload;
	}
}
