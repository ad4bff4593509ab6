/*
 * Fills rows of group-buy offers with an image, name, subtitle, group price and original price. A
 * recycled row reuses its ViewHold from the view tag; only a new row is inflated and searched for
 * its child views.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.GrouponBean;
import com.renlera.yinwan.util.base.CommonApplication;

import java.util.List;

public class SecondHomeGrouponAdapter extends BaseAdapter {

	Context mContext;
	List<GrouponBean> dataList;

	public SecondHomeGrouponAdapter(Context mContext, List<GrouponBean> dataList) {
		this.mContext = mContext;
		this.dataList = dataList;
	}

	/**
	 * Caches the five child views of item_groupon_secondhome so recycled rows skip findViewById.
	 */
	class ViewHold {
		private ImageView ivImg;
		private TextView tvName, tvIntroduce, tvGroupPrice, tvPrice;
	}

	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	/**
	 * Row ids are the positions themselves, so an item's id changes when items before it are
	 * inserted or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold viewHold;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_groupon_secondhome, null);
			viewHold = new ViewHold();
			viewHold.ivImg = (ImageView) convertView.findViewById(R.id.ivImg);
			viewHold.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHold.tvIntroduce = (TextView) convertView.findViewById(R.id.tvIntroduce);
			viewHold.tvGroupPrice = (TextView) convertView.findViewById(R.id.tvGroupPrice);
			viewHold.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		String img = dataList.get(position).getImgs();
		((CommonApplication) mContext.getApplicationContext()).getImgLoader().DisplayImage(img, viewHold.ivImg);
		String name = dataList.get(position).getName();
		String introduce = dataList.get(position).getSubtitle();
		String groupPrice = dataList.get(position).getPrice();
		String price = dataList.get(position).getOrigPrice();

		viewHold.tvName.setText(name);
		viewHold.tvIntroduce.setText(introduce);
		// Both prices are shown as given with a yen sign in front, e.g. a price "19.9" shows
		// "￥19.9".
		viewHold.tvGroupPrice.setText("￥" + groupPrice);
		viewHold.tvPrice.setText("￥" + price);
		return convertView;
	}
}
