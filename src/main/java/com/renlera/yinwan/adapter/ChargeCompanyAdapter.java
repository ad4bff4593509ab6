/*
 * Supplies the payment-company choices to a Spinner, showing each company by name in a reused row
 * layout. A null list gives zero rows, so the adapter can be created before the companies have
 * been loaded.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.ChargeCompanyBean;

import java.util.List;

/**
 * 缴费单位的下拉列表（Spinner）：每项显示单位名称
 */
public class ChargeCompanyAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Kept by reference; filling this list and notifying the adapter updates the choices.
	 */
	private List<ChargeCompanyBean> chargeCompanyList;

	public ChargeCompanyAdapter(Context context, List<ChargeCompanyBean> chargeCompanyList) {
		this.mContext = context;
		this.chargeCompanyList = chargeCompanyList;
	}

	@Override
	public int getCount() {
		return chargeCompanyList == null ? 0 : chargeCompanyList.size();
	}

	@Override
	public Object getItem(int position) {
		return chargeCompanyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Reuses the building-list row layout; its single TextView holds the company name.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.verifylocation_building_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvBuildingName = (TextView) convertView.findViewById(R.id.tvBuildingName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvBuildingName.setText(chargeCompanyList.get(position).getName());
		return convertView;
	}

	static class ViewHolder {
		TextView tvBuildingName;
	}
}
