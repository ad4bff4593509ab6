/*
 * Lists product categories by name. The row whose position equals
 * FaseMovingActivity.intence.myPosition gets a white background, and a badge shows how many items
 * are selected in each category.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.FaseMovingActivity;
import com.renlera.yinwan.bean.ProductCategorieBean;
import com.renlera.yinwan.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 商店类别 适配器
 *
 */
public class FaseMoveingCategoryAdapter extends BaseAdapter{
	
	private Context context;
	private List<ProductCategorieBean> list = new ArrayList<ProductCategorieBean>();
	
	/**
	 * Selection counts indexed like the category list. While it is empty, the badges are left
	 * untouched.
	 */
	List<Integer> selectionList = new ArrayList<Integer>();
	
	public FaseMoveingCategoryAdapter(Context context, List<ProductCategorieBean> list) {
		this.context = context;
		this.list = list;
	}
	public void updataSelectionNum(List<Integer> list){
		// Replaces the counts without refreshing the view. A non-empty list needs an entry for
		// every category position, or getView throws IndexOutOfBoundsException.
		this.selectionList = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.shop_category_item_layout, null);
		}
		TextView tvCategoryName = (TextView) ViewHolder.get(convertView, R.id.tvCategoryName);
		TextView tvSelectSize = (TextView) ViewHolder.get(convertView, R.id.tvSelectSize);
		tvCategoryName.setText(list.get(position).getName());
		// A count of 0 hides the badge, so a category with 2 selections shows "2" and one with
		// none shows nothing. The text is set in both cases.
		if (selectionList.size()>0) {
			if (selectionList.get(position)>0) {
				tvSelectSize.setVisibility(View.VISIBLE);
			}else {
				tvSelectSize.setVisibility(View.GONE);
			}
			tvSelectSize.setText(selectionList.get(position).toString());
		}
		// Both branches set a color, so a recycled row does not keep an old highlight.
		if (position == FaseMovingActivity.intence.myPosition) {
			tvCategoryName.setBackgroundColor(context.getResources().getColor(R.color.color_white));
		}else {
			tvCategoryName.setBackgroundColor(context.getResources().getColor(R.color.color_app_bg));
		}
		return convertView;
	}
}
