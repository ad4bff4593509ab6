/*
 * Lists year strings for a popup and shows a check icon on the row equal to the selected year. The
 * selection starts as the value DateUtil.getYear() returns, and setIsCheckYear changes it and
 * redraws the list. The adapter sets no click handlers of its own.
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
import com.renlera.yinwan.util.DateUtil;

import java.util.List;

public class PropertyYearAdapter extends BaseAdapter {
	/**
	 * Overwritten in the constructor, so this initial value is never used for matching.
	 */
	String year = "2015";
	private Context mContext;
	List<String> yearList;
	public PropertyYearAdapter(Context mContext,
			List<String>yearList) {
		this.mContext = mContext;
		this.yearList = yearList;
		year = DateUtil.getYear();
	}
	@Override
	public int getCount() {
		return yearList.size();
	}

	/**
	 * Unlike getItemId, which returns the position, this returns the year string at that position.
	 */
	@Override
	public Object getItem(int i) {
		return yearList.get(i);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolderOne viewHolder;
        if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.property_category_popuitem_layout, null);
			viewHolder = new ViewHolderOne();
			viewHolder.tvPropertyCategoryName = (TextView) convertView.findViewById(R.id.tvPropertyCategoryName);
			viewHolder.ivIsCheck = (ImageView) convertView.findViewById(R.id.ivIsCheck);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolderOne)convertView.getTag();
        }
        viewHolder.tvPropertyCategoryName.setText(yearList.get(position));
        // Exact string comparison; INVISIBLE keeps the icon's space so the row text stays aligned.
        // Passing null to setIsCheckYear makes this line throw NullPointerException.
        if(year.equals(yearList.get(position))){
        	viewHolder.ivIsCheck.setVisibility(View.VISIBLE);
        }else{
        	viewHolder.ivIsCheck.setVisibility(View.INVISIBLE);
        }
		return convertView;
	}
	/**
	 * Only one value is held, so at most one distinct year string is marked at a time; duplicate
	 * entries of that year are all marked.
	 */
	public void setIsCheckYear(String year){
		this.year = year;
		notifyDataSetChanged();
	}
	
	static class ViewHolderOne{
    	TextView tvPropertyCategoryName;//分类名字
    	ImageView ivIsCheck;//是否选中
    }
}
