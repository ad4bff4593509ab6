/*
 * Shows gas-card top-up records grouped by month. Each outer row has a month label and a nested
 * ListView of that month's orders, bound through GasonlineItemAdapter. The nested list's height is
 * computed from its adapter before the adapter is attached, so every order of the month fits
 * inside the outer row.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.GasonlineCardBean;
import com.renlera.yinwan.bean.GasonlineCardResponse;
import com.renlera.yinwan.util.Utils;
import com.renlera.yinwan.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示油卡的List View的列表
 */
public class GasCardRecordAdapter extends BaseAdapter {

	/**
	 * Bean of the row being bound; each getView call replaces it.
	 */
	GasonlineCardResponse gasonlineCardResponse;
	private Context mContext;
	List<GasonlineCardResponse> gasonlineCardResponseList;

	public GasCardRecordAdapter(Context con,
			List<GasonlineCardResponse> dataList) {
		super();
		mContext = con;
		this.gasonlineCardResponseList = dataList;
	}

	@Override
	public int getCount() {
		return gasonlineCardResponseList.size();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.gas_card__recodr_item, null);
		}
		TextView tvMonth = (TextView) ViewHolder.get(convertView, R.id.tvMonth); // 月份
		ListView lvGasonline = (ListView) ViewHolder.get(convertView,
				R.id.lvGasonline); // item里面的listview

		gasonlineCardResponse = gasonlineCardResponseList.get(position);

		// The label is the characters at indexes 5 and 6 of the month string followed by the month
		// character. The string must be at least seven characters long, or subSequence throws.
		tvMonth.setText(gasonlineCardResponse.getMonth().subSequence(5, 7)
				+ "月");
		List<GasonlineCardBean> gasonlineCardList = gasonlineCardResponse
				.getGasonlineOrders();

		// When a month has no orders, the inner list is given an empty adapter and matching height.
		if (gasonlineCardList == null) {
			gasonlineCardList = new ArrayList<GasonlineCardBean>();
		}
		if (gasonlineCardList != null) {
			// A new inner adapter is built on every bind, so a recycled row never keeps a previous
			// month's orders.
			GasonlineItemAdapter gasonlineItemAdapter = new GasonlineItemAdapter(mContext,
					gasonlineCardList);
			ViewGroup.LayoutParams params = Utils.getListViewHeight(gasonlineItemAdapter, lvGasonline);
			lvGasonline.setLayoutParams(params);
			lvGasonline.setAdapter(gasonlineItemAdapter);
		}

		return convertView;
	}
}
