/*
 * Shows the first products from the caller's list as rows with an image, a name and a price per
 * unit, capped at three rows. getCount applies the cap, so getView is only asked for positions 0
 * to 2. The image is loaded through the application's image loader after a fixed suffix is
 * appended to the product's image URL.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.bean.ProductBean;
import com.renlera.yinwan.util.ViewHolder;

import java.util.List;

public class ShopPersonAdapter extends BaseAdapter {
	private Context mContext;
	List<ProductBean> productList;
	ProductBean productBean;

	public ShopPersonAdapter(Context mContext, List<ProductBean> tempList) {
		this.mContext = mContext;
		this.productList = tempList;

	}

	@Override
	public int getCount() {
		// Caps the rows at three. For example, a list of 5 gives 3 rows, a list of 2 gives 2 rows,
		// and an empty list gives none.
		return productList.size() <= 3 ? productList.size() : 3;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row only when no recycled view is passed in.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.shop_item_person, null);
		}

		ImageView ivPersonImg = ViewHolder.get(convertView, R.id.ivPersonImg);
		TextView tvPersonName = ViewHolder.get(convertView, R.id.tvPersonName);
		RatingBar rbPerson = ViewHolder.get(convertView, R.id.rbPerson);
		TextView tvTimePrice = ViewHolder.get(convertView, R.id.tvTimePrice);
		TextView tvOpenTime = ViewHolder.get(convertView, R.id.tvOpenTime);
		ImageView ivCall = ViewHolder.get(convertView, R.id.ivCall);
		TextView tvCallTimes = ViewHolder.get(convertView, R.id.tvCallTimes);

		// Reassigned on each bind, so the field only reflects the row drawn most recently.
		productBean = productList.get(position);
		((CommonApplication) mContext.getApplicationContext()).getImgLoader().DisplayImage(
				productBean.getImg() + "!small.jpg", ivPersonImg);
		tvPersonName.setText(productBean.getName());
		// Joins price and unit with " / ". For example, price 80 and unit "h" show "80 / h".
		tvTimePrice.setText(productBean.getPrice() + " / " + productBean.getUnit());

		ivCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		return convertView;
	}
}
