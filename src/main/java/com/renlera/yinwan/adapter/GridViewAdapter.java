/*
 * Shows one product image per cell from a list of image urls, loaded through the image loader held
 * by CommonApplication. A null list shows no cells.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.base.CommonApplication;

import java.util.List;

/**
 * 订单里商品图片的横排：每格一张网络图片
 */
public class GridViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> imgList;

	public GridViewAdapter(Context mContext, List<String> imgList) {
		this.mContext = mContext;
		this.imgList = imgList;
	}

	@Override
	public int getCount() {
		return imgList == null ? 0 : imgList.size();
	}

	@Override
	public Object getItem(int position) {
		return imgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only inflation is skipped on reuse; the ImageView is looked up again on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_item, null);
		}
		ImageView ivProductImg = (ImageView) convertView.findViewById(R.id.ivProductImg);
		((CommonApplication) mContext.getApplicationContext()).getImgLoader().DisplayImage(
				imgList.get(position), ivProductImg);
		return convertView;
	}
}
