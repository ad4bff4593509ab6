/*
 * Shows a fixed number of images from a list of paths and opens a full-screen pager when one is
 * tapped. The isSucess flag decides whether a size suffix is appended to each path, and the suffix
 * also depends on whether more than one image is shown. A tap stores the whole list in the
 * application's cache under "neighbourImgList", then starts ViewPagerActivity with the tapped
 * index.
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
import com.renlera.yinwan.util.UKImageLoader;
import com.renlera.yinwan.util.base.CommonApplication;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.sample.ViewPagerActivity;

class NeighbourImageAdapter extends BaseAdapter {
	private Context  context;
	private int id;//图片显示的布局
	private int size;//要显示的图片数
	private Boolean isSucess;//是否已成功上传
	private List<String> list = new ArrayList<String>();
	
	public NeighbourImageAdapter(Context context, int id, int size,
			Boolean isSucess, List<String> list) {
		super();
		this.context = context;
		this.id = id;
		this.size = size;
		this.isSucess = isSucess;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The count comes from size, not from the list. The list must hold at least size entries,
		// or list.get throws IndexOutOfBoundsException in getView.
		return size;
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
		ViewHolderImage viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.image_load_item_layout, null);
			viewHolder = new ViewHolderImage();
			viewHolder.ivtopicload = (ImageView) convertView.findViewById(R.id.ivtopicload);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderImage) convertView.getTag();
		}
		// isSucess is a Boolean and is unboxed here, so it must not be null.
		if (isSucess) {
			// With several images the "!list.jpg" variant is used, and a single image gets the
			// larger "!middle.jpg" variant.
			if (getCount()>1) {
				UKImageLoader.loadImage(viewHolder.ivtopicload,
						list.get(position) + "!list.jpg");
			}else{
				UKImageLoader.loadImage(viewHolder.ivtopicload,
						list.get(position) + "!middle.jpg");
			}
		
		}else{
			UKImageLoader.loadImage(viewHolder.ivtopicload,
					list.get(position));
		}

		// The listener is set again on every bind, so a recycled row opens the position it
		// currently shows.
		viewHolder.ivtopicload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				((CommonApplication)context.getApplicationContext()).sethmCache("neighbourImgList", list);
				// The intent carries only the flag and the index. The list itself goes through the
				// application cache set just before, so that call must come first.
				try {
					Intent intent = new Intent(context,ViewPagerActivity.class);
					intent.putExtra("fromNeighbour", true);
					intent.putExtra("position", position);
					context.startActivity(intent);
				} catch (Exception e) {
				}
			}
		});
		return convertView;
	}
	
	final static class ViewHolderImage {
		ImageView ivtopicload;
	}
}
