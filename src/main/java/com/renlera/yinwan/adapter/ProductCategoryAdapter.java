/*
 * Feeds a list of product categories to a list view, one row per category showing its name and,
 * when positive, a count read from ShopDetailFasterActivity.categorySize at the same index. One
 * row is highlighted in white and the rest are transparent. setPosition only stores which row that
 * is, so the highlight moves the next time the rows are redrawn.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.ProductCategorieBean;
import com.renlera.yinwan.ui.ShopDetailFasterActivity;
import com.renlera.yinwan.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品分类的适配器
 */
public class ProductCategoryAdapter extends BaseAdapter {
	private Context context;
	private List<ProductCategorieBean> list = new ArrayList<ProductCategorieBean>(); // 商品分类数据
	/**
	 * Index of the highlighted row; it starts at 0, so the first category is highlighted until
	 * setPosition changes it.
	 */
	private int myPosition = 0; // 记住选中的position
	TestSectionedAdapter sectionedAdapter;

	public ProductCategoryAdapter(Context context, List<ProductCategorieBean> list) {
		this.context = context;
		// Keeps the caller's list reference, so getCount follows later changes to that list.
		this.list = list;
		sectionedAdapter = new TestSectionedAdapter();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the category bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates a new row only when no recycled view is passed in.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.shop_category_item_layout, null);
		}

		final TextView tvCategoryName = ViewHolder.get(convertView, R.id.tvCategoryName);
		TextView tvSelectSize = ViewHolder.get(convertView, R.id.tvSelectSize);

		tvCategoryName.setText(list.get(position).getName());
		// Both branches set a colour because a recycled row keeps the background of the category
		// it showed before.
		if (myPosition == position) {
			tvCategoryName.setBackgroundColor(Color.rgb(255, 255, 255));
		} else {
			tvCategoryName.setBackgroundColor(Color.TRANSPARENT);
		}

		// categorySize is looked up by the row position, so it must have an entry for every
		// category index. For example, 3 shows "3" and 0 hides the badge, and INVISIBLE keeps the
		// badge's space.
		int tempSize = ShopDetailFasterActivity.categorySize.get(position);
		if (tempSize > 0) {
			tvSelectSize.setText(tempSize + "");
			tvSelectSize.setVisibility(View.VISIBLE);
		} else {
			tvSelectSize.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	public void setPosition(int position) {
		this.myPosition = position;
	}
}
