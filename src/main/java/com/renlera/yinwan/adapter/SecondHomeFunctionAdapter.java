/*
 * Feeds a grid of SecondPager_categoryBean cells, each inflated from item_secondhome_function with
 * its icon and title cached in a ViewHolder. getView loads the icon through the image loader held
 * by the application object, sets the title and attaches a click listener for that category. A tap
 * opens either HomeFenLeiActivity or ShopNearbyActivity with the category passed as extras.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.ui.HomeFenLeiActivity;
import com.renlera.yinwan.activity.ShopNearbyActivity;
import com.renlera.yinwan.bean.SecondPager_categoryBean;
import com.renlera.yinwan.util.base.CommonApplication;

import java.util.List;

/**
 * 周边页的店铺分类九宫格（homepage/shop 的 categories）：分类图标和名称，点击打开按该分类筛选的周边店铺
 */
public class SecondHomeFunctionAdapter extends BaseAdapter {

	private Context mContext;
	private List<SecondPager_categoryBean> categoryList;

	public SecondHomeFunctionAdapter(Context mContext, List<SecondPager_categoryBean> categoryList) {
		this.mContext = mContext;
		this.categoryList = categoryList;
	}

	/**
	 * A null list counts as empty. getItem and getView index the list directly, so they are only
	 * reached when the count is positive.
	 */
	@Override
	public int getCount() {
		return categoryList == null ? 0 : categoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return categoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_secondhome_function,
					null);
			viewHolder.ivFunctionImg = (ImageView) convertView.findViewById(R.id.ivFunctionImg);
			viewHolder.tvFunctionTitle = (TextView) convertView.findViewById(R.id.tvFunctionTitle);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The bean is final so the listener below can capture it. The application context must be
		// a CommonApplication, or the cast in the next statement throws ClassCastException.
		final SecondPager_categoryBean categoryBean = categoryList.get(position);
		((CommonApplication) mContext.getApplicationContext()).getImgLoader().DisplayImage(
				categoryBean.getImg(), viewHolder.ivFunctionImg);
		viewHolder.tvFunctionTitle.setText(categoryBean.getName());
		// The listener is replaced on every bind, so a reused cell opens its current category and
		// not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 与周边店铺页的分类一样：“更多”（id为0）打开全部分类，其他打开按该分类筛选的周边店铺
				String categoryId = "" + categoryBean.getId();
				String categoryName = categoryBean.getName();
				Intent intent = new Intent();
				// Both tests must pass. A category with id 0 under any other name still goes to
				// ShopNearbyActivity with categoryId "0", because the id was turned into text by
				// concatenation.
				if (categoryId.equals("0") && "更多".equals(categoryName)) {
					intent.setClass(mContext, HomeFenLeiActivity.class);
				} else {
					intent.setClass(mContext, ShopNearbyActivity.class);
					// The extras are keyed by plain strings, so the receiving activity must read
					// exactly these names.
					intent.putExtra("FromCategory", true);
					intent.putExtra("categoryId", categoryId);
					intent.putExtra("categoryName", categoryName);
				}
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView ivFunctionImg;
		TextView tvFunctionTitle;
	}
}
