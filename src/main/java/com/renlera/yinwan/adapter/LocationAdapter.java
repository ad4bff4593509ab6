/*
 * Backs a list of LocationBean rows. getView inflates near_location_item only when no row is
 * offered for reuse, keeps the six TextViews in a ViewHolder stored as the row's tag, and then
 * fills them from the bean at that position. The adapter keeps the caller's list itself, so the
 * caller changes that list and then calls notifyDataSetChanged.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.LocationBean;

import java.util.List;

/**
 * 城市里的小区列表（近的在前）：小区名、“我的小区”“热门”标记、所在区、物业公司和距离
 */
public class LocationAdapter extends BaseAdapter {

	private Context mContext;
	private List<LocationBean> locationList;

	public LocationAdapter(Context mContext, List<LocationBean> locationList) {
		this.mContext = mContext;
		this.locationList = locationList;
	}

	/**
	 * The list must be non-null, because the count is its size with no null guard.
	 */
	@Override
	public int getCount() {
		return locationList.size();
	}

	@Override
	public Object getItem(int position) {
		return locationList.get(position);
	}

	/**
	 * The position doubles as the id, so an id follows the row's place and not the bean.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means there is no row to reuse. Otherwise the row's tag holds the
		// ViewHolder set on this branch, which the cast below depends on.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.near_location_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvLocationName = (TextView) convertView.findViewById(R.id.tvLocationName);
			viewHolder.tvMy = (TextView) convertView.findViewById(R.id.tvMy);
			viewHolder.tvHot = (TextView) convertView.findViewById(R.id.tvHot);
			viewHolder.tvCompanyName = (TextView) convertView.findViewById(R.id.tvCompanyName);
			viewHolder.tvCity = (TextView) convertView.findViewById(R.id.tvCity);
			viewHolder.tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		LocationBean locationBean = locationList.get(position);
		viewHolder.tvLocationName.setText(locationBean.getName());
		// Visibility is set both ways because a reused row keeps whatever the previous item left
		// visible.
		viewHolder.tvMy.setVisibility(locationBean.getMyself() ? View.VISIBLE : View.GONE);
		viewHolder.tvHot.setVisibility(locationBean.getHot() ? View.VISIBLE : View.GONE);
		// A missing district or company writes an empty string instead of skipping, so a reused
		// row drops the previous item's text.
		viewHolder.tvCity.setText(locationBean.getDistrict() == null ? "" : locationBean
				.getDistrict().getName());
		viewHolder.tvCompanyName.setText(locationBean.getCompany() == null ? "" : locationBean
				.getCompany().getName());
		// The distance is appended as it is, for example 1.5 becomes "1.5km".
		viewHolder.tvDistance.setText(locationBean.getDistance() + "km");
		return convertView;
	}

	/**
	 * Caches the row's views so that findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		TextView tvLocationName;
		TextView tvMy;
		TextView tvHot;
		TextView tvCompanyName;
		TextView tvCity;
		TextView tvDistance;
	}
}
