/*
 * Fills each row of a repair-report list from a RepairBean: the praise icon, comment and favorite
 * counts, time, poster name and avatar, a status label, the report text and its pictures. getView
 * reuses row views through a ViewHolder kept in the view tag and then sets every field again, so a
 * recycled row shows only the current report. Pictures come from one comma-separated string. One
 * picture goes to a single image view and several go to a grid with its own adapter. Tapping the
 * praise area opens CompanyRepairPraiseList for that report, and tapping a single picture puts the
 * picture list in the application cache and opens ViewPagerActivity.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.CompanyRepairPraiseList;
import com.renlera.yinwan.bean.RepairBean;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.view.CircularImage;
import com.renlera.yinwan.view.CostomGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.senab.photoview.sample.ViewPagerActivity;

public class CompanpyRepairAdapter extends BaseAdapter{

	/**
	 * Starts empty, so getCount returns 0 until updateData is first called; updateData keeps the
	 * caller's list object itself rather than a copy.
	 */
	private List<RepairBean> repairList=new ArrayList<RepairBean>();
	private Context mContext;
	/**
	 * Overwritten on every getView call, so it always refers to the report bound most recently,
	 * not to any particular visible row.
	 */
	RepairBean repairBean;
	GridviewImageAdapter imageAdapter;
	public CompanpyRepairAdapter(Context context) {
		this.mContext=context;
	}
	//更新數據
	public void updateData(List<RepairBean> list){
		// Replaces the backing list and tells the attached list view to rebuild its rows from it.
		this.repairList=list;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return repairList.size();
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
		ViewHolder viewHolder;
		final List<String> list;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.company_pay_item, null);
			viewHolder = new ViewHolder();
			viewHolder.ivthum=(ImageView) convertView.findViewById(R.id.ivthum);
			viewHolder.ivOneImg=(ImageView) convertView.findViewById(R.id.ivOneImg);
			viewHolder.tvTime=(TextView) convertView.findViewById(R.id.tvTime);
			viewHolder.ivUserPhoto=(CircularImage) convertView.findViewById(R.id.ivUserPhoto);
			viewHolder.tvUserName=(TextView) convertView.findViewById(R.id.tvUserName);
			viewHolder.tvstate=(TextView) convertView.findViewById(R.id.tvstate);
			viewHolder.tvRepairContent=(TextView) convertView.findViewById(R.id.tvRepairContent);
			viewHolder.tvrepairComment=(TextView) convertView.findViewById(R.id.tvrepairComment);
			viewHolder.tvfavorite=(TextView) convertView.findViewById(R.id.tvfavorite);

			viewHolder.llcomment=(LinearLayout) convertView.findViewById(R.id.llcomment);
			viewHolder.llpraise=(LinearLayout) convertView.findViewById(R.id.llpraise);
			viewHolder.tvThum=(TextView) convertView.findViewById(R.id.tvThum);
			viewHolder.gvTopicImage=(CostomGridView) convertView.findViewById(R.id.gvTopicImage);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		repairBean=repairList.get(position);
		// Both branches set an image, so a recycled row never keeps the previous report's thumb
		// icon.
		if(repairList.get(position).getPraise()){
			viewHolder.ivthum.setImageResource(R.drawable.thumbs_up_activation);
		}else{
			viewHolder.ivthum.setImageResource(R.drawable.top_thumbs_up);
		}
		viewHolder.tvrepairComment.setText(repairBean.getRepairComment());
		viewHolder.tvfavorite.setText(repairBean.getFavorite());
		viewHolder.llpraise.setTag(position);
		viewHolder.llpraise.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(mContext, CompanyRepairPraiseList.class);
				// The id is looked up when the tap happens, using the position captured for this
				// binding.
				intent.putExtra("RepairId", repairList.get(position).getId());
				mContext.startActivity(intent);
			}
		});
		viewHolder.tvTime.setText(repairBean.getAddTime());
		// When the report's poster is the user stored in shared preferences, the report's contact
		// name is shown instead of the poster's nickname.
		if (repairBean.getUser().getId().equals(SharedPrefUtil.getUserBean(mContext).getId())) {
			viewHolder.tvUserName.setText(repairBean.getLinkman());
		}else {
			viewHolder.tvUserName.setText(repairBean.getUser().getNickname());
		}
		
		((CommonApplication)(mContext.getApplicationContext())).getImgLoader().DisplayImage(repairBean.getUser().getPhoto()+"!icon.jpg", viewHolder.ivUserPhoto);
		// Integer.parseInt throws NumberFormatException if the state string is null, empty or not
		// a whole number.
		setState(Integer.parseInt(repairBean.getState()), viewHolder.tvstate);   
		viewHolder.tvRepairContent.setText(repairBean.getContent());
		//設置圖片列表
		list = new ArrayList<String>();
		// The string is split on commas, so "a.jpg,b.jpg" gives two entries and shows the grid.
		// String.split drops trailing empty pieces, so "a.jpg," gives one entry and shows the
		// single view.
		if (repairBean.getImg() != null && !StringUtil.isBlank(""+repairBean.getImg())) {
			String[] imagelist = repairBean.getImg().split(",");
			Collections.addAll(list, imagelist);
			//说说的图片集合大于1时，以九宫格的形式显示图片，否则只显示一张图片
			if (imagelist.length>1) {
				//显示gridview
				viewHolder.gvTopicImage.setVisibility(View.VISIBLE);
				viewHolder.ivOneImg.setVisibility(View.GONE);
			}else {
				//显示一张图片
				viewHolder.ivOneImg.setVisibility(View.VISIBLE);
				viewHolder.gvTopicImage.setVisibility(View.GONE);
				//加载图片
				((CommonApplication)(mContext.getApplicationContext())).getImgLoader().DisplayImage(list.get(0)+"!middle.jpg", viewHolder.ivOneImg);
				// The listener captures this binding's own final list, so a tap opens this row's
				// pictures even after the holder is reused. The list is placed in the application
				// cache before ViewPagerActivity starts.
				viewHolder.ivOneImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//将图片集合存入application
						((CommonApplication)(mContext.getApplicationContext())).sethmCache("neighbourImgList", list);
						//打开ViewPagerActivity
						Intent intent = new Intent(mContext,ViewPagerActivity.class);
						mContext.startActivity(intent);
					}
				});
			}
		}else {
			//没有图片
			viewHolder.gvTopicImage.setVisibility(View.GONE);
			viewHolder.ivOneImg.setVisibility(View.GONE);
		}
		//说说图片适配器				
		imageAdapter = new GridviewImageAdapter(mContext,list);
		viewHolder.gvTopicImage.setAdapter(imageAdapter);
		// Four pictures are laid out two by two; any other count uses three columns, so five
		// pictures fill one row of three and one of two.
		if (list.size()==4) {
			//将表格设置为两列
			viewHolder.gvTopicImage.setNumColumns(2);
		}else {
			//将表格设置为3列
			viewHolder.gvTopicImage.setNumColumns(3);
		}
		
		return convertView;
	}
	
	/**
	 * Holds the row's child views, found once when the row is inflated and reused through the view
	 * tag.
	 */
	static class ViewHolder {
		TextView tvThum,tvRepairContent;
		TextView tvstate,tvTime,tvfavorite;
		CostomGridView gvTopicImage;
		CircularImage ivUserPhoto;
		ImageView ivthum,ivOneImg;
        TextView tvUserName,tvrepairComment;
        LinearLayout llcomment,llpraise;
        
	}
	/**
	 * Maps the state code to a label: -1 closed, 0 confirming, 1 dispatched, 2 completed, 3
	 * followed up, 4 rated. All six labels get the same green background and white text. Any other
	 * value matches no case and leaves the label as it was.
	 */
	private void setState(int state,TextView tvState){
		switch (state) {
			case -1: 
				tvState.setText("已关闭");
				tvState.setBackgroundResource(R.drawable.company_repair_greenbg_layout);
				tvState.setTextColor(mContext.getResources().getColor(R.color.color_white));
				break;
			case 0: 
				tvState.setText("确认中");
				tvState.setBackgroundResource(R.drawable.company_repair_greenbg_layout);
				tvState.setTextColor(mContext.getResources().getColor(R.color.color_white));
				break;
			case 1: 
				tvState.setText("已派工");
				tvState.setBackgroundResource(R.drawable.company_repair_greenbg_layout);
				tvState.setTextColor(mContext.getResources().getColor(R.color.color_white));
				break;
			case 2: 
				tvState.setText("已完成");
				tvState.setBackgroundResource(R.drawable.company_repair_greenbg_layout);
				tvState.setTextColor(mContext.getResources().getColor(R.color.color_white));
				break;
			case 3: 
				tvState.setText("已回访");
				tvState.setBackgroundResource(R.drawable.company_repair_greenbg_layout);
				tvState.setTextColor(mContext.getResources().getColor(R.color.color_white));
				break;
			case 4: 
				tvState.setText("已评价");
				tvState.setBackgroundResource(R.drawable.company_repair_greenbg_layout);
				tvState.setTextColor(mContext.getResources().getColor(R.color.color_white));
				break;
		}
		
	}
}
