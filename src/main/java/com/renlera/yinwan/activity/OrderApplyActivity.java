/*
 * Shows a "submission succeeded" screen after an order and sends the user back to MainActivity.
 * onCreate sets the layout before findView, which wires the back row and the go-to-order button to
 * onClick. The button stores a marker in CommonApplication's cache through sethmCache before
 * starting MainActivity: "stateGroupon" when the "grouponOrderPrice" extra equals "chu", otherwise
 * "states", which is also passed as an extra.
 */
package com.renlera.yinwan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.UIBaseActivity;

public class OrderApplyActivity extends UIBaseActivity implements
		View.OnClickListener {
	private LinearLayout llmoreback;
	private TextView tvmoreleft;
	private Button btnmoreright;
	private Button btnGoOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_apply_layout);
		findView();
	}

	@Override
	public void findView() {
		super.findView();
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("提交成功");

		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);

		btnGoOrder = (Button) findViewById(R.id.btnGoOrder);
		btnGoOrder.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnGoOrder:
			// The "states" path is used both when there is no intent and when the extra is missing
			// or differs from "chu".
			if (getIntent() != null) {
				if (getIntent().getStringExtra("grouponOrderPrice") != null
						&& getIntent().getStringExtra("grouponOrderPrice")
								.equals("chu")) {
					// 跳转到团购页面
					Intent grouponIntetn = new Intent(this, MainActivity.class);
					((CommonApplication) getApplicationContext()).sethmCache(
							"stateGroupon", "stateGroupon");
					startActivity(grouponIntetn);
				} else {
					Intent intent = new Intent(this, MainActivity.class);
					((CommonApplication) getApplicationContext()).sethmCache(
							"states", "states");
					intent.putExtra("states", "states");
					// SINGLE_TOP with CLEAR_TOP returns to an existing MainActivity in the task,
					// removing the activities above it, rather than stacking a new copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);

				}
			} else {
				Intent intent = new Intent(this, MainActivity.class);
				((CommonApplication) getApplicationContext()).sethmCache(
						"states", "states");
				intent.putExtra("states", "states");
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
