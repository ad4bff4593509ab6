/*
 * Lists payment project categories for a popup and shows a check icon on every row whose name
 * equals the currently selected name. The caller drives selection: setIsCheckName changes that
 * name and redraws, and the adapter sets no click handlers of its own.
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
import com.renlera.yinwan.bean.PaymentProjectBean;

import java.util.List;

public class PropertyCategoryAdapter extends BaseAdapter {
	/**
	 * Selected name; it starts as the 全部分类 label, so only a row with exactly that name is checked
	 * until setIsCheckName is called.
	 */
	String name  = "全部分类";
	private Context mContext;
	List<PaymentProjectBean> categortList;
	public PropertyCategoryAdapter(Context mContext,
			List<PaymentProjectBean>categortList) {
		this.mContext = mContext;
		this.categortList = categortList;
	}
	@Override
	public int getCount() {
		return categortList.size();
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
        viewHolder.tvPropertyCategoryName.setText(categortList.get(position).getName());
        // Matching uses exact string equality, so rows with duplicate names are all checked.
        // INVISIBLE rather than GONE keeps the icon's space, so the row text does not shift.
        if(name.equals(categortList.get(position).getName())){
        	viewHolder.ivIsCheck.setVisibility(View.VISIBLE);
        }else{
        	viewHolder.ivIsCheck.setVisibility(View.INVISIBLE);
        }
		return convertView;
	}
	/**
	 * Passing null makes the next getView throw NullPointerException at name.equals.
	 */
	public void setIsCheckName(String checkname){
		name = checkname;
		notifyDataSetChanged();
	}
	
	static class ViewHolderOne{
    	TextView tvPropertyCategoryName;//分类名字
    	ImageView ivIsCheck;//是否选中
    }
}
