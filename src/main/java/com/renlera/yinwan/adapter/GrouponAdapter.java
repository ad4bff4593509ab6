/*
 * Lists group-buy products, showing for each row its first image, the days left until its end
 * time, sales, name, group price and a struck-through market price. The join button checks login
 * when it is tapped: without a login it opens the login screen. With a login it checks the
 * product's stock and either opens the order activity with the clicked bean serialized in a bundle
 * or shows a sold-out toast. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.GrouponOrderActivity;
import com.renlera.yinwan.activity.LoginActivity;
import com.renlera.yinwan.bean.GrouponBean;
import com.renlera.yinwan.util.DateUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.base.CommonApplication;

import java.util.List;

public class GrouponAdapter extends BaseAdapter {

	Context mContext;

	/**
	 * Overwritten on every getView call, so it holds only the most recently bound row; the click
	 * handler reads the list by position instead of using this field.
	 */
	GrouponBean grouponBean;

	List<GrouponBean> grouponList;

	public GrouponAdapter(Context context, List<GrouponBean> grouponList) {
		this.mContext = context;
		this.grouponList = grouponList;
	}

	@Override
	public int getCount() {
		return grouponList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.group_on_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.flProduct = (FrameLayout) convertView
					.findViewById(R.id.flProduct);
			mViewHolder.ivImg = (ImageView) convertView
					.findViewById(R.id.ivImg);
			mViewHolder.tvless = (TextView) convertView
					.findViewById(R.id.tvless);
			mViewHolder.tvSales = (TextView) convertView
					.findViewById(R.id.tvSales);
			mViewHolder.tvProductName = (TextView) convertView
					.findViewById(R.id.tvProductName);
			mViewHolder.tvGroupPrice = (TextView) convertView
					.findViewById(R.id.tvGroupPrice);
			mViewHolder.tvPrice = (TextView) convertView
					.findViewById(R.id.tvPrice);
			mViewHolder.btnJoin = (Button) convertView
					.findViewById(R.id.btnJoin);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		grouponBean = grouponList.get(position);
		// Images arrive as one comma-separated string and only the first entry is shown, so
		// "a.jpg,b.jpg" displays "a.jpg". Prefixing "" turns a null value into "null", so split
		// always gets a string and returns at least one element.
		String []group=(""+grouponBean.getImgs()).split(",");
		((CommonApplication) mContext.getApplicationContext()).getImgLoader()
				.DisplayImage(group[0], mViewHolder.ivImg);
		// The day count comes from DateUtil.diffTime2Now applied to the end time and is placed
		// between the "remaining" and "days" labels.
		mViewHolder.tvless.setText("剩余 "
				+ DateUtil.diffTime2Now(grouponBean.getEndTime()) + " 天");
		mViewHolder.tvSales.setText("已售：" + grouponBean.getSales());
		mViewHolder.tvProductName.setText(grouponBean.getName());
		mViewHolder.tvGroupPrice.setText("￥ " + grouponBean.getPrice());
		mViewHolder.tvPrice.setText("市场价：￥" + grouponBean.getOrigPrice());
		// OR-ing the strike-through flag into the existing paint flags keeps the other flags. A
		// recycled view already has the flag set, and OR-ing it again changes nothing.
		mViewHolder.tvPrice.getPaint().setFlags(
				mViewHolder.tvPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		mViewHolder.btnJoin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Login is checked when the button is tapped, not when the row is bound, so a
				// login made after the list was drawn takes effect at once.
				if (!SharedPrefUtil.checkLogin(mContext)) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
				} else {
					GrouponBean clickedBean = grouponList.get(position);
					// A null stock number counts as available. Otherwise it is parsed and must be
					// above zero: "3" opens the order screen and "0" shows the sold-out toast. A
					// non-numeric string makes Integer.valueOf throw NumberFormatException.
					if (clickedBean.getNumber() == null || Integer.valueOf(clickedBean.getNumber())>0) {
						Intent intent = new Intent(mContext,
								GrouponOrderActivity.class);
						Bundle bundle = new Bundle();
						// The whole bean is passed as a Serializable under the key "groupview",
						// not just its id.
						bundle.putSerializable("groupview", grouponList.get(position));
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					} else {
						Toast.makeText(mContext, "商品已售完", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's child views so a recycled row binds without lookups.
	 */
	public static class ViewHolder {
		FrameLayout flProduct;
		ImageView ivImg;
		TextView tvless, tvSales, tvProductName, tvGroupPrice, tvPrice;
		Button btnJoin;
	}
}
