/*
 * Lists review texts with one TextView per row. assessList is private, and this class never adds
 * to it, so getCount stays 0.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlera.yinwan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务的评价列表：每行一条评价内容。评价页还没有加载数据，所以列表开始是空的。
 */
public class ComFirmAssessAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> assessList = new ArrayList<String>();

	public ComFirmAssessAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return assessList.size();
	}

	@Override
	public Object getItem(int position) {
		return assessList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only inflation is skipped on reuse. With no holder, the TextView is looked up again on
		// every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.comfirm_assess_item_layout,
					null);
		}
		TextView tvAssessContent = (TextView) convertView.findViewById(R.id.tvAssessContent);
		tvAssessContent.setText(assessList.get(position));
		return convertView;
	}
}
