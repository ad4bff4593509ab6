/*
 * Binds function entries to grid cells, each with an image loaded through the application's image
 * loader and a title. Tapping a real cell constructs SwitchFirstHomeFunction with the context and
 * that cell's bean. Null entries become blank cells that cannot be tapped, and a null list gives
 * no cells at all.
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
import com.renlera.yinwan.bean.FirstHomeFunctionBean;
import com.renlera.yinwan.internet.SwitchFirstHomeFunction;
import com.renlera.yinwan.util.base.CommonApplication;

import java.util.List;

/**
 * 服务功能九宫格：图标和名称，点击按功能类型跳转。
 * 列表里可以有 null，用来把最后一行补满，这样的格子是空白的且不能点。
 */
public class FirstHomeFunctionAdapter extends BaseAdapter {

	private Context mContext;
	private List<FirstHomeFunctionBean> functionList;

	public FirstHomeFunctionAdapter(Context mContext, List<FirstHomeFunctionBean> functionList) {
		this.mContext = mContext;
		this.functionList = functionList;
	}

	@Override
	public int getCount() {
		return functionList == null ? 0 : functionList.size();
	}

	@Override
	public Object getItem(int position) {
		return functionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_firsthome_function,
					null);
			viewHolder.ivFunctionImg = (ImageView) convertView.findViewById(R.id.ivFunctionImg);
			viewHolder.tvFunctionTitle = (TextView) convertView.findViewById(R.id.tvFunctionTitle);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final FirstHomeFunctionBean functionBean = functionList.get(position);
		// Both branches set visibility, text and the listener, because a cell may be reused across
		// blank and real entries. A blank cell must drop an old listener, and a real cell must
		// show its image again.
		if (functionBean == null) {
			viewHolder.ivFunctionImg.setVisibility(View.INVISIBLE);
			viewHolder.tvFunctionTitle.setText("");
			convertView.setOnClickListener(null);
			// setOnClickListener makes a view clickable even when given null, so clickable is
			// cleared afterwards.
			convertView.setClickable(false);
		} else {
			viewHolder.ivFunctionImg.setVisibility(View.VISIBLE);
			((CommonApplication) mContext.getApplicationContext()).getImgLoader().DisplayImage(
					functionBean.getImg(), viewHolder.ivFunctionImg);
			viewHolder.tvFunctionTitle.setText(functionBean.getTitle());
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The object is created only for its constructor's effect and is not kept.
					new SwitchFirstHomeFunction(mContext, functionBean);
				}
			});
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView ivFunctionImg;
		TextView tvFunctionTitle;
	}
}
