/*
 * Lets the user pick one of two fuel-card providers and opens GasRechargeActivity with a GasType
 * extra of 0 or 1. The back row closes the screen. findView hides the right title button, sets the
 * title and wires the three click targets to this activity's onClick.
 */
package com.renlera.yinwan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.base.UIBaseActivity;

public class GasChooseActivity extends UIBaseActivity implements View.OnClickListener {

	private TextView tvmoreleft;
	private LinearLayout llmoreback;
	private Button btnmoreright;

	private LinearLayout llPetroChina;
	private LinearLayout llSinopec;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gaschoose_layout);

		// Must run after setContentView, because the lookups search this layout.
		findView();
	}

	@Override
	public void findView() {
		// The base class setup runs first, and then this class does its own view lookups.
		super.findView();
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("加油卡服务");
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		llPetroChina = (LinearLayout) findViewById(R.id.llPetroChina);
		llPetroChina.setOnClickListener(this);
		llSinopec = (LinearLayout) findViewById(R.id.llSinopec);
		llSinopec.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id. Only the three rows wired in findView reach this
		// method.
		switch (v.getId()) {
		// 返回
		case R.id.llmoreback:
			finish();
			break;
		// 中国石油
		case R.id.llPetroChina:
			Intent petroChinaIntent = new Intent(this, GasRechargeActivity.class);
			// The two rows differ only in this value: 0 here and 1 for the other row, which the
			// recharge screen receives under the key "GasType".
			petroChinaIntent.putExtra("GasType", 0);
			startActivity(petroChinaIntent);
			break;
		// 中国石化
		case R.id.llSinopec:
			Intent sinopecIntent = new Intent(this,GasRechargeActivity.class);
			sinopecIntent.putExtra("GasType", 1);
			startActivity(sinopecIntent);
			break;
		default:
			break;
		}
	}

}
