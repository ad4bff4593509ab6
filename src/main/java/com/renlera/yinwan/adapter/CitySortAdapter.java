/*
 * Shows a city list that is already sorted by sort letter and puts a letter header above the first
 * city of each letter group. getView asks getSectionForPosition for the row's first letter as a
 * char code. It then asks getPositionForSection for the first row with that code and shows the
 * header only when the two positions match. Because the header appears once per letter, at the
 * earliest matching row, the list must be sorted for the groups to line up.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.CityBean;

import java.util.List;

/**
 * 按拼音首字母排好序的城市列表：每组第一个城市上面显示该组的字母
 */
public class CitySortAdapter extends BaseAdapter implements SectionIndexer {

	private Context mContext;
	private List<CityBean> list;

	public CitySortAdapter(Context mContext, List<CityBean> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.city_item_layout, null);
			viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.tvLetter);
			viewHolder.tvCityName = (TextView) convertView.findViewById(R.id.tvCityName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CityBean cityBean = list.get(position);
		// 该组第一个城市显示字母
		int section = getSectionForPosition(position);
		// For example, with rows A-city, B-city1 and B-city2, row 2 has section 'B' (66), whose
		// first row is 1, so its header stays hidden.
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(cityBean.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvCityName.setText(cityBean.getName());
		return convertView;
	}

	static class ViewHolder {
		TextView tvLetter;
		TextView tvCityName;
	}

	/**
	 * 第position个城市首字母的char值
	 */
	@Override
	public int getSectionForPosition(int position) {
		String letters = list.get(position).getSortLetters();
		// A null or empty letter gives -1, which matches no row in getPositionForSection, so such
		// a city never gets a header.
		return letters == null || letters.length() == 0 ? -1 : letters.charAt(0);
	}

	/**
	 * 首字母为section（char值）的第一个城市的位置，没有时为-1
	 */
	@Override
	public int getPositionForSection(int section) {
		// A linear scan from the top, so each call costs time proportional to the list size.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			if (sortStr != null && sortStr.length() > 0
					&& sortStr.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
