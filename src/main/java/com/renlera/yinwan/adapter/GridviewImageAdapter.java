/*
 * Shows a grid of image thumbnails from a list of image URL strings, loading each through the
 * application's shared image loader with an icon suffix appended. Tapping any thumbnail puts the
 * whole list into the application cache under "neighbourImgList" and then opens the pager
 * activity, which gets no extras in its intent. Row views are recycled, with the ImageView lookup
 * kept in a holder stored as the view's tag.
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
import com.renlera.yinwan.util.base.CommonApplication;

import java.util.List;

import uk.co.senab.photoview.sample.ViewPagerActivity;

public class GridviewImageAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;

	public GridviewImageAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/** 
	 * 重写getview,得到每个item的View，
	 */
	@Override
	public View getView(final int position, View contentview, ViewGroup arg2) {

		// The holder is created only when a fresh view is inflated; a recycled view brings its
		// holder back through getTag.
		ViewHolderImage viewHolder = null;
		if (contentview == null) {
			contentview = LayoutInflater.from(context).inflate(
					R.layout.image_load_item_layout, null);
			viewHolder = new ViewHolderImage();

			viewHolder.ivtopicload = (ImageView) contentview
					.findViewById(R.id.ivtopicload);
			contentview.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderImage) contentview.getTag();
		}
		// The suffix is appended to the stored URL, so "a/b.jpg" is requested as
		// "a/b.jpg!icon.jpg".
		if (list.size() > 0) {
			((CommonApplication) context.getApplicationContext())
					.getImgLoader().DisplayImage(list.get(position)+"!icon.jpg",
							viewHolder.ivtopicload);
		} else {
			viewHolder.ivtopicload.setVisibility(View.GONE);
		}
		// The list is cached before startActivity because the intent carries nothing; the pager
		// activity gets the images only through that cache entry.
		viewHolder.ivtopicload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				((CommonApplication) context.getApplicationContext())
						.sethmCache("neighbourImgList", (List) list);

				Intent intent = new Intent(context, ViewPagerActivity.class);
				context.startActivity(intent);
			}
		});
		return contentview;

	}

	// ViewHolder类，便于重用
	static final class ViewHolderImage {

		/**
		 * Cached lookup of the thumbnail view so recycled rows skip findViewById.
		 */
		ImageView ivtopicload;
	}

}
