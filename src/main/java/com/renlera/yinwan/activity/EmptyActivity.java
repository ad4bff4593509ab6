/*
 * Shows a placeholder screen titled "暂无信息" with the right-hand button hidden; tapping the back
 * area finishes the activity.
 */
package com.renlera.yinwan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.base.UIBaseActivity;

/**
 * 空界面
 */
public class EmptyActivity extends UIBaseActivity {

	private Button btnmoreright;
	private TextView tvmoreleft;
	private LinearLayout llmoreback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.empty_layout);
		findView();
	}

	@Override
	public void findView() {
		super.findView();
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("暂无信息");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);

		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		// The anonymous listener handles the back area here, so this activity implements no click
		// interface of its own.
		llmoreback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EmptyActivity.this.finish();
			}
		});
	}

}
