/*
 * Shows up to the first three product comments. Each row carries the reviewer's name and photo,
 * the product's name, category, price and image, the comment time, a star rating with a text
 * grade, and the comment text. Child views are fetched from the row through ViewHolder.get instead
 * of a holder class of this adapter's own.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.ProductCommentsBean;
import com.renlera.yinwan.util.ViewHolder;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.view.CircularImage;

import java.util.List;

public class ShopCommentAdapter extends BaseAdapter {
	Context mContext;
	List<ProductCommentsBean> commentList;
	ProductCommentsBean commentBean;

	public ShopCommentAdapter(Context context, List<ProductCommentsBean> commentList) {
		this.mContext = context;
		this.commentList = commentList;
	}

	// Shows at most three comments
	public int getCount() {
		return commentList.size() <= 3 ? commentList.size() : 3;
	}

	/**
	 * Returns the position itself rather than the comment bean.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.review_already_item2, null);
		}
		ImageView ivProductImg = ViewHolder.get(convertView, R.id.ivProductImg);
		TextView tvProductName = ViewHolder.get(convertView, R.id.tvProductName);
		TextView tvProductTime = ViewHolder.get(convertView, R.id.tvProductTime);
		RatingBar RatingBar = ViewHolder.get(convertView, R.id.RatingBar);
		TextView tvProductContent = ViewHolder.get(convertView, R.id.tvProductContent);
		TextView tvCategory = ViewHolder.get(convertView, R.id.tvCategory);
		TextView tvPrice = ViewHolder.get(convertView, R.id.tvPrice);
		TextView tvStar = ViewHolder.get(convertView, R.id.tvStar);
		TextView tvUserName = ViewHolder.get(convertView, R.id.tvUserName);
		CircularImage ivUser = ViewHolder.get(convertView, R.id.ivUser);

		// Shared scratch field, overwritten on each bind.
		commentBean = commentList.get(position);

		tvUserName.setText(commentBean.getUser().getNickname());
		tvCategory.setText("类别：" + commentBean.getProduct().getProductCategory().getName());
		tvProductName.setText(commentBean.getProduct().getName());
		// Drops the last three characters of addTime, e.g. "12:30:45" shows "12:30"; a value
		// shorter than three characters throws StringIndexOutOfBoundsException.
		tvProductTime.setText(commentBean.getAddTime().substring(0, commentBean.getAddTime().length() - 3));
		RatingBar.setRating((int) Float.parseFloat(commentBean.getScore()));

		// The same truncated score picks the grade: 0 to 2 bad, 3 middle, 4 and 5 good. Any other
		// value leaves tvStar with whatever text the row already had.
		switch ((int) Float.parseFloat(commentBean.getScore())) {
		case 1:
		case 2:
		case 0:
			tvStar.setText("差评");
			break;

		case 3:
			tvStar.setText("中评");
			break;

		case 4:
		case 5:
			tvStar.setText("好评");
			break;
		}

		tvPrice.setText("¥" + commentBean.getProduct().getPrice());
		// Content must be non-null; an empty string shows a fixed no-comment notice instead.
		if (commentBean.getContent().isEmpty()) {
			tvProductContent.setText("暂无评论");
		} else {
			tvProductContent.setText("" + commentBean.getContent());
		}
		((CommonApplication) mContext.getApplicationContext()).getImgLoader().DisplayImage(commentBean.getProduct().getImg() + "!small.jpg", ivProductImg);
		((CommonApplication) mContext.getApplicationContext()).getImgLoader().DisplayImage(commentBean.getUser().getPhoto() + "!small.jpg", ivUser);
		// Both image loads above append "!small.jpg" to the stored path before handing it to the
		// application's image loader.
		return convertView;
	}
}
