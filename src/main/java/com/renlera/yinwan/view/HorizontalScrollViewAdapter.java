/*
 * An adapter shows one adviser per cell, with the avatar and real name taken from the steward of
 * each AdviserBean. Cells are recycled through a ViewHolder kept as the view's tag, and avatars go
 * through the image loader held by the application object.
 */
package com.renlera.yinwan.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.AdviserBean;
import com.renlera.yinwan.util.base.CommonApplication;

import java.util.List;

/**
 * 生活顾问横向选择条的数据：每格一个顾问的头像和名字
 */
public class HorizontalScrollViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<AdviserBean> mDatas;

	public HorizontalScrollViewAdapter(Context context, List<AdviserBean> mDatas) {
		this.mContext = context;
		this.mDatas = mDatas;
	}

	@Override
	public int getCount() {
		// The list is held as given, not copied, so changes to it appear after
		// notifyDataSetChanged.
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new cell is inflated only when no recycled view is offered; otherwise the holder saved
		// in its tag supplies the views without another lookup.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_useradviser_scroll, parent, false);
			viewHolder.ivUserIcon = (CircularImage) convertView.findViewById(R.id.ivUserIcon);
			viewHolder.tvAdviserName = (TextView) convertView.findViewById(R.id.tvAdviserName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The application context is cast to CommonApplication, so this adapter needs an
		// application of that class; the steward's photo is loaded into the holder's image view.
		AdviserBean adviserBean = mDatas.get(position);
		((CommonApplication) mContext.getApplicationContext()).getImgLoader()
				.DisplayImage(adviserBean.getSteward().getUser().getPhoto(), viewHolder.ivUserIcon);
		viewHolder.tvAdviserName.setText(adviserBean.getSteward().getRealname());
		return convertView;
	}

	private static class ViewHolder {
		CircularImage ivUserIcon;
		TextView tvAdviserName;
	}
}
