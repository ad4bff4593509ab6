/*
 * Shows VisitorBean records in company_visit_item rows. getView inflates a row only when none is
 * offered for reuse and keeps its six TextViews in a ViewHolder tag. It then writes the name, sex,
 * head count, purpose, time and plate from the bean at that position, and hides the plate view
 * when the visitor did not come by car.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.VisitorBean;

import java.util.List;

/**
 * 我的访客登记记录：访客姓名、性别、人数、来访目的、来访时间和车牌
 */
public class VisitorAdapter extends BaseAdapter {

	private Context mContext;
	private List<VisitorBean> visitorList;

	public VisitorAdapter(Context mContext, List<VisitorBean> visitorList) {
		this.mContext = mContext;
		this.visitorList = visitorList;
	}

	/**
	 * The list must be non-null, because the count is its size with no guard.
	 */
	@Override
	public int getCount() {
		return visitorList.size();
	}

	@Override
	public Object getItem(int position) {
		return visitorList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.company_visit_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvVisitorName = (TextView) convertView.findViewById(R.id.tvVisitorName);
			viewHolder.tvVisitorMale = (TextView) convertView.findViewById(R.id.tvVisitorMale);
			viewHolder.tvVisitorNumber = (TextView) convertView.findViewById(R.id.tvVisitorNumber);
			viewHolder.tvVisitorPurpose = (TextView) convertView.findViewById(R.id.tvVisitorPurpose);
			viewHolder.tvVisitorTime = (TextView) convertView.findViewById(R.id.tvVisitorTime);
			viewHolder.tvVisitorCar = (TextView) convertView.findViewById(R.id.tvVisitorCar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		VisitorBean visitorBean = visitorList.get(position);
		viewHolder.tvVisitorName.setText(visitorBean.getName());
		// The flag is compared through its string form, so a true value shows 男. Anything else,
		// including null, shows 女.
		viewHolder.tvVisitorMale.setText("true".equals(String.valueOf(visitorBean.getMale())) ? "男" : "女");
		// A number of 3 shows "3人".
		viewHolder.tvVisitorNumber.setText(visitorBean.getNumber() + "人");
		viewHolder.tvVisitorPurpose.setText(visitorBean.getPurpose());
		viewHolder.tvVisitorTime.setText(visitorBean.getVisitorTime());
		// 开车来访时才显示车牌
		if ("true".equals(String.valueOf(visitorBean.getCar()))) {
			viewHolder.tvVisitorCar.setVisibility(View.VISIBLE);
			viewHolder.tvVisitorCar.setText(visitorBean.getCarNumber());
		} else {
			// Hiding the view on this branch matters because a reused row may still show the
			// previous visitor's plate.
			viewHolder.tvVisitorCar.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the row's views so that findViewById runs once per inflated row.
	 */
	static class ViewHolder {
		TextView tvVisitorName;
		TextView tvVisitorMale;
		TextView tvVisitorNumber;
		TextView tvVisitorPurpose;
		TextView tvVisitorTime;
		TextView tvVisitorCar;
	}
}
