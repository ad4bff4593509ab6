/*
 * Shows a list of remote picture addresses as thumbnails, each loaded with the "!icon.jpg" suffix.
 * A tap on any cell stores the whole list in the application cache under "neighbourImgList" and
 * opens ViewPagerActivity.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.ImageLoader;
import com.renlera.yinwan.util.base.CommonApplication;

import java.util.List;

import uk.co.senab.photoview.sample.ViewPagerActivity;

/**
 * 图片适配器
 */
public class CompanyRepairImageAdapter extends BaseAdapter{
	
	private Context context;
	/**
	 * This is the caller's own list object. The same object is put in the cache on a tap, so later
	 * edits the caller makes to it are seen there too.
	 */
	private List<String> list;
	
	public CompanyRepairImageAdapter(Context context,List<String> list) {
		this.context = context;
		this.list = list;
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
		ViewHolderImage holder;
		// A new ImageLoader is created for every bound cell instead of using the application's
		// shared loader.
		ImageLoader imageLoader = new ImageLoader(context, true);//加載圖片工具類
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.image_load_item_layout, null);
			holder = new ViewHolderImage();
			holder.ivtopicload = (ImageView)convertView.findViewById(R.id.ivtopicload);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderImage) convertView.getTag();
		}
		// Both size branches load the cell's own entry. An empty list would hide the view, but
		// with an empty list getCount is 0, so no cell is bound.
		if (list.size()>0) {
			if (list.size()==1) {
				holder.ivtopicload.setVisibility(View.VISIBLE);
				imageLoader.DisplayImage(list.get(position)+"!icon.jpg", holder.ivtopicload);
			}else {
				holder.ivtopicload.setVisibility(View.VISIBLE);
				imageLoader.DisplayImage(list.get(position)+"!icon.jpg", holder.ivtopicload);
			}
		}else {
			holder.ivtopicload.setVisibility(View.GONE);
		}
		// The listener does not use the tapped cell. The intent carries no extras, so the viewer
		// gets no starting index, only the cached list.
		holder.ivtopicload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//将图片集合存入application
				((CommonApplication)(context.getApplicationContext())).sethmCache("neighbourImgList", list);
				//打开ViewPagerActivity
				Intent intent = new Intent(context,ViewPagerActivity.class);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
    static final class ViewHolderImage {
    	ImageView ivtopicload;
        
    }

}
