/*
 * Binds a list of categories to a grid of icon-and-name cells and reuses cell views through a
 * holder kept in the tag. Icons are loaded through the image loader held by CommonApplication, and
 * the names are set directly.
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
import com.renlera.yinwan.bean.CategorySimpleBean;
import com.renlera.yinwan.util.base.CommonApplication;

import java.util.List;

/**
 * 周边店铺页的商品分类九宫格：分类图标和名称
 */
public class AmbitusCategoryAdapter extends BaseAdapter {

	private Context mContext;
	private List<CategorySimpleBean> simpleCategoryList;

	public AmbitusCategoryAdapter(Context context, List<CategorySimpleBean> simpleCategoryList) {
		this.mContext = context;
		this.simpleCategoryList = simpleCategoryList;
	}

	@Override
	public int getCount() {
		// The count follows the list passed in by reference, so changes to that list appear after
		// notifyDataSetChanged.
		return simpleCategoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return simpleCategoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderCategory viewHolderCategory;
		// Inflates only when there is no view to reuse; otherwise it takes the holder back from
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.category_simple_item_layout, null);
			viewHolderCategory = new ViewHolderCategory();
			viewHolderCategory.ivCategoryImg = (ImageView) convertView
					.findViewById(R.id.ivCategoryImg);
			viewHolderCategory.tvCategoryName = (TextView) convertView
					.findViewById(R.id.tvCategoryName);
			convertView.setTag(viewHolderCategory);
		} else {
			viewHolderCategory = (ViewHolderCategory) convertView.getTag();
		}
		// The suffix is appended to every category image url before loading. For example, an img
		// of a/b.png is requested as a/b.png!small.jpg.
		CategorySimpleBean categorySimpleBean = simpleCategoryList.get(position);
		((CommonApplication) mContext.getApplicationContext()).getImgLoader().DisplayImage(
				categorySimpleBean.getImg() + "!small.jpg", viewHolderCategory.ivCategoryImg);
		viewHolderCategory.tvCategoryName.setText(categorySimpleBean.getName());
		return convertView;
	}

	static class ViewHolderCategory {
		ImageView ivCategoryImg;
		TextView tvCategoryName;
	}
}
