/*
 * Lists a shop's ProductBean items in list_item rows, each with the product name and a price line
 * built from price and unit. A row is inflated only when no convertView is offered, and its two
 * TextViews are fetched through ViewHolder.get on every bind.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.ProductBean;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ViewHolder;

import java.util.List;

/**
 * 店铺价目表：商品名和“价格元 /单位”
 */
public class ShopFarelistAdapter extends BaseAdapter {

	private Context mContext;
	private List<ProductBean> productList;

	public ShopFarelistAdapter(Context context, List<ProductBean> objects) {
		mContext = context;
		productList = objects;
	}

	/**
	 * Assumes a non-null list, since the count has no null guard.
	 */
	@Override
	public int getCount() {
		return productList.size();
	}

	@Override
	public Object getItem(int position) {
		return productList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item,
					null);
		}
		TextView tvProductName = ViewHolder.get(convertView, R.id.tvProductName);
		TextView tvProductPrice = ViewHolder.get(convertView, R.id.tvProductPrice);

		ProductBean productBean = productList.get(position);
		tvProductName.setText(productBean.getName());
		// 没有单位时只显示“12元 ”
		if (StringUtil.isBlank(productBean.getUnit() + "")) {
			tvProductPrice.setText(productBean.getPrice() + "元 ");
		} else {
			// With price 12 and unit 斤, this branch shows "12元 /斤". The unit is turned into a
			// string before the blank check above.
			tvProductPrice.setText(productBean.getPrice() + "元 /" + productBean.getUnit());
		}
		return convertView;
	}
}
