/*
 * Binds a list of HomepageBean entries to list rows, each showing an image, a title and body text.
 * getView reuses rows through a ViewHolderHome kept as the row's tag. It loads the image through
 * the application's shared image loader, with "!small.jpg" appended to the bean's image path. The
 * title is coloured from the bean's colour string only when colorMatch accepts it, and is gray
 * otherwise.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.HomepageBean;
import com.renlera.yinwan.util.base.CommonApplication;

import java.util.List;

public class MyHomeListAdapter extends BaseAdapter{
	private Context mContext;
	private List<HomepageBean> homeList;
	/**
	 * Overwritten on every getView call, so it only ever holds the bean most recently bound.
	 */
	HomepageBean  homepageBean;
	public MyHomeListAdapter(Context context,List<HomepageBean> dataList){
		this.mContext = context;
		this.homeList = dataList;
	}
	
	@Override
	public int getCount() {
		return homeList.size();
	}

	@Override
	public Object getItem(int position) {
		
		// Returns the position itself, not the bean at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolderHome  mViewHolder=null;
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.home_item_layout, null);
			mViewHolder = new ViewHolderHome();
			mViewHolder.ivHomeImg=(ImageView)convertView.findViewById(R.id.ivHomeImg);
			mViewHolder.tvHomeTitle =(TextView)convertView.findViewById(R.id.tvHomeTitle);
			mViewHolder.tvHomeContent=(TextView)convertView.findViewById(R.id.tvHomeContent);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolderHome)convertView.getTag();
		}
		
		 homepageBean = homeList.get(position);
		((CommonApplication) mContext.getApplicationContext())
		.getImgLoader().DisplayImage(
				homepageBean.getImg()+"!small.jpg", mViewHolder.ivHomeImg);
		mViewHolder.tvHomeTitle.setText(homepageBean.getTitle());
		// Color.parseColor throws on strings it cannot read, so only strings that pass colorMatch
		// are parsed: "#FF0000" (7 characters) is used, while "#FFF" or "red" falls back to gray.
		if(colorMatch(homepageBean.getColor())){
			mViewHolder.tvHomeTitle.setTextColor(Color.parseColor(homepageBean.getColor()));
		}else{
			mViewHolder.tvHomeTitle.setTextColor(Color.GRAY);
		}
		
		mViewHolder.tvHomeContent.setText(homepageBean.getContent());
		return convertView;
		
	}
	/**
	 * Checks only that the string is longer than six characters and starts with '#'. A null string
	 * throws NullPointerException at length().
	 */
	public boolean colorMatch(String str){
		if(str.length()>6){
			 if(str.substring(0, 1).equals("#")){
				 return true;
			 }else{
				 return false;
			 }
		}else{
			return false;
		}
	}
	/**
	 * Holds the row's child views, found once when the row is inflated.
	 */
	static class ViewHolderHome {
		ImageView  ivHomeImg;
		TextView   tvHomeTitle;
		TextView   tvHomeContent;
	}
}
