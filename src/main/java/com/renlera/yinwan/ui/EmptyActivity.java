/*
 * Displays a placeholder screen titled with a no-information message, with the right title button
 * hidden and the back area closing the activity.
 */
package com.renlera.yinwan.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.base.UIBaseActivity;

public class EmptyActivity extends UIBaseActivity {
	private TextView tvmoreleft;
	private Button btnmoreright;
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
		// The back area finishes only this activity, returning to whichever screen started it.
		llmoreback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
