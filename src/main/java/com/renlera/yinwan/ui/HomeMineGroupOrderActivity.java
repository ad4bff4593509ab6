/*
 * Screen that shows home_mine_grouporder_layout, sets the shared header title to the group-order
 * label, and closes itself when the header's back area is tapped.
 */
package com.renlera.yinwan.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.base.UIBaseActivity;

public class HomeMineGroupOrderActivity extends UIBaseActivity implements
		View.OnClickListener {
	private LinearLayout llmoreback;
	private TextView tvmoreleft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_mine_grouporder_layout);
		// Must run after setContentView, because the views it looks up exist only once the layout
		// is set; it also registers this activity as the back area's listener.
		findView();
	}

	@Override
	public void findView() {
		super.findView();
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("团购订单");
	}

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
