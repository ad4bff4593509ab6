/*
 * Shows reviews as two embedded tabs in an ActivityGroup. The radio group's listener swaps
 * flContent between OrderShopActivity, given an empty "states" extra, and ReviewAlreadyActivity;
 * LocalActivityManager keeps each tab's activity under its tag. The "init" extra picks the
 * starting tab: only the string "2" selects the second, and anything else, including a missing
 * extra, selects the first.
 */
package com.renlera.yinwan.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renlera.yinwan.R;

/**
 * 评价：两个标签，"待评价"（我的订单，从订单去评价）和"已评价"（我的评价）。
 * extra init：从1开始的标签序号，默认第1个。
 */
public class ReviewAllActivity extends ActivityGroup implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private static final String TAB_TO_REVIEW = "toReview";
	private static final String TAB_ALREADY = "already";

	private FrameLayout flContent;
	private LinearLayout llmoreback;
	private TextView tvTitle;
	private RadioGroup rgChoseAll;
	private RadioButton rbChose1, rbChose2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review_all_layout);

		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvTitle = (TextView) findViewById(android.R.id.title);
		tvTitle.setText("评价");

		flContent = (FrameLayout) findViewById(R.id.flContent);

		rgChoseAll = (RadioGroup) findViewById(R.id.rgChoseAll);
		rbChose1 = (RadioButton) findViewById(R.id.rbChose1);
		rbChose2 = (RadioButton) findViewById(R.id.rbChose2);
		rgChoseAll.setOnCheckedChangeListener(this);

		// Checking a button here fires onCheckedChanged, so the starting tab is built during
		// onCreate; the extra is compared as a String, so an int extra 2 does not match.
		if ("2".equals(getIntent().getStringExtra("init"))) {
			rbChose2.setChecked(true);
		} else {
			rbChose1.setChecked(true);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rbChose1:
			showTab(TAB_TO_REVIEW, new Intent(this, OrderShopActivity.class).putExtra("states", ""));
			break;
		case R.id.rbChose2:
			showTab(TAB_ALREADY, new Intent(this, ReviewAlreadyActivity.class));
			// 每次切换到"已评价"都重新加载
			Activity already = getLocalActivityManager().getActivity(TAB_ALREADY);
			if (already instanceof ReviewAlreadyActivity) {
				((ReviewAlreadyActivity) already).onMyResume();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 显示一个标签：标签页的Activity只创建一次，再次切换时恢复原来的那个
	 */
	private void showTab(String tag, Intent intent) {
		// The old tab's view comes out first so the frame holds only the new one.
		flContent.removeAllViews();
		flContent.addView(getLocalActivityManager().startActivity(tag, intent).getDecorView(),
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		default:
			break;
		}
	}
}
