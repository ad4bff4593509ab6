/*
 * Shows the group-buy order screen, which only sets its title and closes when the back area is
 * tapped; it loads no data.
 */
package com.renlera.yinwan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.base.UIBaseActivity;

public class HomeMineGroupOrderActivity extends UIBaseActivity implements View.OnClickListener{

	private LinearLayout llmoreback;
	private TextView tvmoreleft;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_mine_grouporder_layout);
		findView();
	}
	
	@Override
	public void findView() {
		super.findView();
		
		this.llmoreback = (LinearLayout) this.findViewById(R.id.llmoreback);
		this.llmoreback.setOnClickListener(this);
		this.tvmoreleft = (TextView) this.findViewById(R.id.tvmoreleft);
		this.tvmoreleft.setText("团购订单");
		
	}
	
	@Override
	public void onClick(View v) {
		// Only the back area has a listener, so only that view is handled.
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		}
		
	}

}
