/*
 * Fills a grid with one gridview_item_layout cell per ProductBean, showing the product image and
 * name. A cell is inflated only when no convertView is offered. Each bind fetches the ImageView
 * and TextView through ViewHolder.get, hands the image address and the view to the application's
 * image loader, and sets the name.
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
import com.renlera.yinwan.bean.ProductBean;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.ViewHolder;

import java.util.List;

/**
 * 店铺相册：每格一件商品的图片和名称
 */
public class ShopPhotoAdapter extends BaseAdapter {

	private Context mContext;
	private List<ProductBean> productList;

	public ShopPhotoAdapter(Context context, List<ProductBean> productList) {
		this.mContext = context;
		this.productList = productList;
	}

	/**
	 * The list must be non-null, because its size is read directly.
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_item_layout, null);
		}
		ImageView ivProductImg = ViewHolder.get(convertView, R.id.ivProductImg);
		TextView tvProductName = ViewHolder.get(convertView, R.id.tvProductName);
		// The loader comes from the application object, which must be a CommonApplication for the
		// cast to succeed.
		ProductBean productBean = productList.get(position);
		((CommonApplication) mContext.getApplicationContext()).getImgLoader().DisplayImage(
				productBean.getImg(), ivProductImg);
		tvProductName.setText(productBean.getName());
		return convertView;
	}
}
