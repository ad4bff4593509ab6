/*
 * Shows one message's type, time and content, taken from the "messageType", "messageTime" and
 * "messageContent" string extras of the launching intent. onCreate sets the layout, then findview
 * binds the title bar, hides the right button and fills the three text views. Only the back area
 * has a click handler, and it finishes the activity.
 */
package com.renlera.yinwan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.base.UIBaseActivity;

public class MessageDetailActivity extends UIBaseActivity implements
		View.OnClickListener {
	private Button btnmoreright;
	private TextView tvmoreleft;
	private LinearLayout llmoreback;
	private TextView tvMessage;
	private TextView tvAddTime;
	private TextView tvcontent;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagecenter_detail_layout);
		findview();
	}

	/**
	 * Must run after setContentView, since every view it looks up comes from that layout.
	 */
	private void findview() {
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("消息详情");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		// This screen has no action, so the title bar's right button is hidden.
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvMessage = (TextView) findViewById(R.id.tvMessage);
		tvAddTime = (TextView) findViewById(R.id.tvAddTime);
		tvcontent = (TextView) findViewById(R.id.tvcontent);

		// A missing extra yields null.
		tvMessage.setText(getIntent().getStringExtra("messageType"));
		tvAddTime.setText(getIntent().getStringExtra("messageTime"));
		tvcontent.setText(getIntent().getStringExtra("messageContent"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		}
	}

}
