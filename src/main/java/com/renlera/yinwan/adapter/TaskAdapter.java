/*
 * Shows each TaskInfoBean as a row with a downloaded icon, a title and a description, and makes
 * the whole row open a screen chosen by the bean's model string. A "url" model opens
 * WebViewActivity with getVal plus the stored access token and the row title. The "mobile",
 * "card", "repair" and "shop" models each open a fixed activity, two of them with a fixed extra. A
 * "clockin" model or any unmatched model does nothing.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.CardMoneyActivity;
import com.renlera.yinwan.activity.CompanyRepairAllActivity;
import com.renlera.yinwan.activity.OfPayOrderActivity;
import com.renlera.yinwan.activity.ReviewAllActivity;
import com.renlera.yinwan.activity.WebViewActivity;
import com.renlera.yinwan.bean.TaskInfoBean;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.base.CommonApplication;

import java.util.List;

public class TaskAdapter extends BaseAdapter {

	private Context mContext;
	private List<TaskInfoBean> taskBeanList;

	public TaskAdapter(Context mContext, List<TaskInfoBean> taskBeanList) {
		this.mContext = mContext;
		this.taskBeanList = taskBeanList;
	}

	@Override
	public int getCount() {
		return taskBeanList.size();
	}

	@Override
	public Object getItem(int i) {
		// Unlike getItemId, which returns the index, this returns the TaskInfoBean itself.
		return taskBeanList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_task,
					null);
			viewHolder = new ViewHolder();
			viewHolder.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			viewHolder.tvContent = (TextView) view.findViewById(R.id.tvContent);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		((CommonApplication) mContext.getApplicationContext()).getImgLoader()
				.DisplayImage(taskBeanList.get(i).getIcon(), viewHolder.ivIcon);
		// The title is kept final so the click listener can pass the same text to WebViewActivity.
		final String title = taskBeanList.get(i).getTitle();
		viewHolder.tvTitle.setText(title);
		final String content = taskBeanList.get(i).getDescription();
		viewHolder.tvContent.setText(content);

		// The listener is replaced on every bind, so a recycled row uses the index it currently
		// shows. Models are matched by exact, case-sensitive equals.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String model = taskBeanList.get(i).getModel();
				Intent intent;
				if (model.equals("url")) {
					intent = new Intent(mContext, WebViewActivity.class);
					// The token is appended as a query string starting with "?accessToken=", so
					// the result is getVal followed directly by that parameter.
					String url = taskBeanList.get(i).getVal() + "?accessToken="
							+ SharedPrefUtil.getToken(mContext);
					intent.putExtra("url", url);
					intent.putExtra("title", title);
					mContext.startActivity(intent);
				} else if (model.equals("mobile")) {
					intent = new Intent(mContext, OfPayOrderActivity.class);
					mContext.startActivity(intent);
				} else if (model.equals("card")) {
					intent = new Intent(mContext, CardMoneyActivity.class);
					// The card screen opens with noCardInfo set to true, and the shop screen
					// further down gets init "1".
					intent.putExtra("noCardInfo", true);
					mContext.startActivity(intent);
				} else if (model.equals("repair")) {
					intent = new Intent(mContext,
							CompanyRepairAllActivity.class);
					mContext.startActivity(intent);
				} else if (model.equals("clockin")) {
					// clock-in tasks open nothing
				} else if (model.equals("shop")) {
					intent = new Intent(mContext, ReviewAllActivity.class);
					intent.putExtra("init", "1");
					mContext.startActivity(intent);
				}
			}
		});

		return view;
	}

	class ViewHolder {
		ImageView ivIcon;
		TextView tvTitle;
		TextView tvContent;
	}

}
