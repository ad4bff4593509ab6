/*
 * Screen that shows home_mine_mycoupon_layout, titles the shared header with the coupon label, and
 * finishes when the header's back area is tapped.
 */
package com.renlera.yinwan.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.base.UIBaseActivity;

public class HomeMineMyCouponActivity extends UIBaseActivity implements View.OnClickListener{

	private LinearLayout llmoreback;
	private TextView tvmoreleft;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_mine_mycoupon_layout);
		findView();
		
	}
	
	@Override
	public void findView() {
		super.findView();
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("我的代金券");
		

	}

	public void onClick(View v) {
		switch (v.getId()) {
		
		// Only llmoreback gets this listener, so this is the sole case; the switch has no default,
		// and any other id does nothing.
		case R.id.llmoreback:
			finish();
			break;
		
		}
		
	}

}
