/*
 * Shows one bitmap per emoticon group in the panel's menu and marks the focused group with a grey
 * background. The owner changes the images through setImages and the focus through setCurrFocusId.
 * Neither setter calls notifyDataSetChanged, so the caller has to do so for the change to show.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renlera.yinwan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板底部的表情组菜单：每组一个图标，当前组的图标灰底显示
 */
public class FaceMenuAdapter extends BaseAdapter {

	private Context mContext;
	private List<Bitmap> images = new ArrayList<Bitmap>();
	/**
	 * Position of the highlighted group; a value outside 0 to count-1 highlights no cell.
	 */
	private int currFocusId;

	public FaceMenuAdapter(Context context, int currFocusId) {
		this.mContext = context;
		this.currFocusId = currFocusId;
	}

	public void setImages(List<Bitmap> images) {
		// Replaces the list reference; passing null would make getCount throw.
		this.images = images;
	}

	/**
	 * 当前选中的表情组
	 */
	public void setCurrFocusId(int currFocusId) {
		this.currFocusId = currFocusId;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only inflation is skipped on reuse. The background is set on every call, so a reused
		// cell loses an old highlight.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.face_menu_item, null);
		}
		ImageView ivFaceMenu = (ImageView) convertView.findViewById(R.id.ivFaceMenu);
		ivFaceMenu.setImageBitmap(images.get(position));
		// 当前组的格子用灰底标出
		convertView.setBackgroundColor(position == currFocusId ? Color.parseColor("#e5e5e5")
				: Color.TRANSPARENT);
		return convertView;
	}
}
