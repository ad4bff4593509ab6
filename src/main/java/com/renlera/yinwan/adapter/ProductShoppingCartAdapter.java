/*
 * Displays shopping-cart entries, each with a check box, product image, name, unit price, quantity
 * and line total. The quantity buttons never change the data here. Instead they send local
 * broadcasts with action "add" or "reduce" and the row index, and a receiver elsewhere updates the
 * cart. Reducing a quantity of 1 instead asks for confirmation and then runs LoadDeleteCart with
 * the handler given to the constructor. Both buttons ignore taps that StringUtil.isFastDoubleClick
 * reports as too quick.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.CartsBean;
import com.renlera.yinwan.task.LoadDeleteCart;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.view.CustomDialog;

import java.util.List;

//商品布局适配器
public class ProductShoppingCartAdapter extends BaseAdapter {

	private Context mContext;
	private List<CartsBean> cartList;
	/**
	 * Used only to hand to LoadDeleteCart when an item is deleted.
	 */
	private Handler mHandler;

	public ProductShoppingCartAdapter(Context context, List<CartsBean> cartList,
			Handler handler) {
		this.mContext = context;
		this.cartList = cartList;
		this.mHandler = handler;

	}

	@Override
	public int getCount() {

		return cartList.size();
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
		ViewHolder mViewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.cart_layout, null);
			mViewHolder = new ViewHolder();
			mViewHolder.btnIsCheck = (CheckBox) convertView
					.findViewById(R.id.btnIsCheck);
			mViewHolder.ivProductImg = (ImageView) convertView
					.findViewById(R.id.ivProductImg);
			mViewHolder.tvProductName = (TextView) convertView
					.findViewById(R.id.tvProductName);
			mViewHolder.tvNumberTwo = (TextView) convertView
					.findViewById(R.id.tvNumberTwo);
			mViewHolder.ivNumReduce = (ImageView) convertView
					.findViewById(R.id.ivNumReduce);
			mViewHolder.ivNumAdd = (ImageView) convertView
					.findViewById(R.id.ivNumAdd);
			mViewHolder.tvProductPrice = (TextView) convertView
					.findViewById(R.id.tvProductPrice);
			mViewHolder.tvIndexAllNumber = (TextView) convertView
					.findViewById(R.id.tvIndexAllNumber);
			mViewHolder.tvIndexAllPrice = (TextView) convertView
					.findViewById(R.id.tvIndexAllPrice);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		((CommonApplication) mContext.getApplicationContext())
				.getImgLoader().DisplayImage(
						cartList.get(position).getProduct().getImg()
								+ "!icon.jpg", mViewHolder.ivProductImg);

		mViewHolder.tvProductName.setText(cartList.get(position).getProduct()
				.getName());
		// The unit price is shown through StringUtil.getDoubleTwo.
		mViewHolder.tvProductPrice.setText("￥"
				+ StringUtil.getDoubleTwo(cartList.get(position).getPrice()));
		mViewHolder.tvIndexAllNumber.setText("共计："
				+ cartList.get(position).getQuantity() + "件商品");
		// The line total is quantity times the parsed price, rounded to two decimals. For example,
		// quantity 3 and price "12.5" give "￥37.50". A price string that is not a number throws
		// NumberFormatException.
		mViewHolder.tvIndexAllPrice.setText("￥"
				+ String.format(
						"%.2f",
						cartList.get(position).getQuantity()
								* Double.parseDouble(cartList.get(position)
										.getPrice())));
		mViewHolder.tvNumberTwo.setText(cartList.get(position).getQuantity()
				.toString());
		mViewHolder.tvNumberTwo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});

		// A quantity of 0 does nothing, 1 opens the delete dialog, and anything larger broadcasts
		// "reduce". The listener is set again on each bind so it refers to the row's current
		// position.
		mViewHolder.ivNumReduce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!StringUtil.isFastDoubleClick()) {
					if (cartList.get(position).getQuantity() == 0) {
					} else if (cartList.get(position).getQuantity() == 1) {
						deletecart(position);
					} else {
						Intent intent = new Intent();
						// The extra key is spelled "postion", and receivers must read it with the
						// same spelling.
						intent.putExtra("postion", position);
						intent.setAction("reduce");
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
					
					}
				}
			}
		});
		// Adding always broadcasts, and no upper limit is checked in this adapter.
		mViewHolder.ivNumAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!StringUtil.isFastDoubleClick()) {
					Intent intent = new Intent();
					intent.putExtra("postion", position);
					intent.setAction("add");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				}
			}
		});
		// Set on every bind so a recycled row never shows the previous item's check state.
		mViewHolder.btnIsCheck.setChecked(cartList.get(position).getIsCheck());
		
		return convertView;
	}

	static class ViewHolder {
		CheckBox btnIsCheck;
		ImageView ivProductImg;
		TextView tvProductName;
		TextView tvNumberTwo;
		ImageView ivNumReduce;
		ImageView ivNumAdd;
		TextView tvProductPrice;
		TextView tvIndexAllNumber;
		TextView tvIndexAllPrice;
	}

	// 删除商品
	private void deletecart(final int postion) {
		// Builds a yes/no confirmation before removing the row's item from the cart.
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setMessage("是否删除当前商品");
		// "是" is attached as the negative button and carries the delete, while "否" on the positive
		// button only dismisses the dialog.
		builder.setNegativeButton("是",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The task gets the context, the handler and the row index, and is
						// executed with the item's cart id read when the button is tapped.
						new LoadDeleteCart(mContext, mHandler, postion)
								.execute(cartList.get(postion).getId());
						dialog.dismiss();
					}
				});

		builder.setPositiveButton("否",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();

	}

}
