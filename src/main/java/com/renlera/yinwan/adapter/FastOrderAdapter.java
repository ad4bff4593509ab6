/*
 * Renders fast-order products, one row per ProductFastBean, showing image, name, quantity and
 * total price. getView reuses or inflates the row and fills it from the bean at that position.
 * When the bean carries SKU properties as a JSON array, the name, quantity and price come from
 * those SKU entries instead of the bean's own fields.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.ProductFastBean;
import com.renlera.yinwan.bean.SkuItemBean;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ViewHolder;
import com.renlera.yinwan.util.base.CommonApplication;

import java.util.List;

public class FastOrderAdapter extends BaseAdapter {

	Context mContext;
	/**
	 * Holds the bean of the row most recently bound. Every getView call overwrites it, so it only
	 * means something within one getView pass.
	 */
	ProductFastBean productFastBean;
	List<ProductFastBean> productFastList;
	
	public FastOrderAdapter(Context mContext, List<ProductFastBean> productFastList) {
		super();
		this.mContext = mContext;
		this.productFastList = productFastList;
	}

	@Override
	public int getCount() {
		return productFastList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fast_shop_apply_item, null);
		}
		ImageView ivImg = (ImageView) ViewHolder.get(convertView, R.id.ivImg);
		TextView tvName = (TextView) ViewHolder.get(convertView, R.id.tvName);
		TextView tvQuantity = (TextView) ViewHolder.get(convertView, R.id.tvQuantity);
		TextView tvTotalPrice = (TextView) ViewHolder.get(convertView, R.id.tvTotalPrice);
		
		productFastBean = productFastList.get(position);
		((CommonApplication) mContext.getApplicationContext()).getImgLoader()
				.DisplayImage(productFastBean.getImg(), ivImg);
		if(!StringUtil.isBlank(productFastBean.getSkuProperties())){
			// Example: two entries named A and B, with quantities 2 and 3 and prices 1.5 and 2.0,
			// show as "Name(AB)", x5 and ￥3.5. Each entry's price is added once and is not
			// multiplied by its quantity.
			List<SkuItemBean> itemlist = JSONArray.parseArray(productFastBean.getSkuProperties(), SkuItemBean.class);
			String name = "";
			int quantity = 0;
			double totalPrice = 0.0;
			for (int i = 0; i < itemlist.size(); i++) {
				name = name + itemlist.get(i).getName();
				quantity = quantity + itemlist.get(i).getQuantity();
				totalPrice = totalPrice + itemlist.get(i).getPrice();
			}
			tvName.setText(productFastBean.getName() + "(" + name + ")");
			tvQuantity.setText("数量：x" + quantity);
			tvTotalPrice.setText("￥" + totalPrice);
		}else{
			// Without SKU JSON, the bean's own quantity and total price are shown directly.
			tvName.setText(productFastBean.getName());
			tvQuantity.setText("数量：x" + productFastBean.getQuantity());
			tvTotalPrice.setText("￥" + productFastBean.getTotalPrice());
		}
		return convertView;
	}

}
