/*
 * Fills one grid cell per name by looking the name up as a drawable resource in this app's
 * package.
 */
package com.renlera.yinwan.thirdpart.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.renlera.yinwan.R;

import java.util.List;

/**
 * 表情面板的一页：每格显示一个表情图片，名字即图片资源名（如 smiley_0、delete_expression）
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

	public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.row_expression, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
		String filename = getItem(position);
		int resId = getContext().getResources().getIdentifier(filename, "drawable",
				getContext().getPackageName());
		// getIdentifier returns 0 when no drawable has that name; the image is then cleared so a
		// recycled cell does not keep its previous icon.
		if (resId != 0) {
			imageView.setImageResource(resId);
		} else {
			imageView.setImageDrawable(null);
		}
		return convertView;
	}
}
