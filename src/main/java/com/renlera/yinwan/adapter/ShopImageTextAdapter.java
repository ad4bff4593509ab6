/*
 * Binds each ProductBean in the caller's list to a row with an image, a name and a description.
 * The image is loaded through the image loader held by the application object, so the context's
 * application must be a CommonApplication. The list is shared with the caller rather than copied,
 * so the row count follows it.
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
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.bean.ProductBean;
import com.renlera.yinwan.util.ViewHolder;

import java.util.List;

public class ShopImageTextAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Shared with the caller; getCount and getView read it directly.
	 */
	List<ProductBean> productList;
	ProductBean productBean;

	public ShopImageTextAdapter(Context mContext, List<ProductBean> tempList) {
		this.mContext = mContext;
		this.productList = tempList;
	}

	@Override
	public int getCount() {
		return productList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the ProductBean at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row only when the list view has no recycled one to reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.shop_item_imagetext, null);
		}
		ImageView ivImageTextUrl = ViewHolder.get(convertView, R.id.ivImageTextUrl);
		TextView tvImageTextName = ViewHolder.get(convertView, R.id.tvImageTextName);
		TextView tvImageTextDescription = ViewHolder.get(convertView, R.id.tvImageTextDescription);

		// Overwritten on every getView call, so this field only holds the bean of the row bound
		// most recently.
		productBean = productList.get(position);

		((CommonApplication) mContext.getApplicationContext()).getImgLoader().DisplayImage(productBean.getImg(),
				ivImageTextUrl);
		tvImageTextName.setText(productBean.getName());
		tvImageTextDescription.setText(productBean.getContent());

		return convertView;
	}

}
