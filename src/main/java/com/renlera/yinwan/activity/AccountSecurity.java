/*
 * Account and security menu that opens screens for editing profile data, changing the password or
 * binding a phone number. findView binds the rows and registers this activity as the click
 * listener, and onClick picks the target by view id. Profile and password edits are started for a
 * result, and onActivityResult passes a success back to this screen's caller as result code 0 or
 * 1. Phone binding is started without a result.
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

/**
 * 账号与安全页面
 * 
 */
public class AccountSecurity extends UIBaseActivity implements View.OnClickListener {
	private Button btnmoreright;
	private LinearLayout llmoreback;
	private LinearLayout llSetData, llSetPassWord, llBindingPhone;
	private TextView tvmoreleft;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to tell which
	 * sub-screen returned.
	 */
	private int HOME_MINE_UPDATE = 0;
	private int UPDATE_PASSWORD = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.account_security_layout);
		findView();
	}

	public void findView() {
		super.findView();
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llSetData = (LinearLayout) findViewById(R.id.llSetData);
		llSetPassWord = (LinearLayout) findViewById(R.id.llSetPassWord);
		llBindingPhone = (LinearLayout) findViewById(R.id.llBindingPhone);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("账号与安全");
		llmoreback.setOnClickListener(this);
		llSetData.setOnClickListener(this);
		llSetPassWord.setOnClickListener(this);
		llBindingPhone.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llSetData:
			// 修改用户信息
			Intent UpdateDataintent = new Intent(AccountSecurity.this,
					UpdateDataActivity.class);
			startActivityForResult(UpdateDataintent, HOME_MINE_UPDATE);
			break;
		case R.id.llSetPassWord:
			// 修改用户密码
			Intent UpdatePasswordintent = new Intent(AccountSecurity.this,
					UpdatePasswordActivity.class);
			startActivityForResult(UpdatePasswordintent, UPDATE_PASSWORD);
			break;

		case R.id.llBindingPhone:
			// 绑定手机号
			Intent bindingPhoneIntent = new Intent(AccountSecurity.this,
					BindingMobileActivity.class);
			// Started without a result, so onActivityResult never sees this screen's return.
			startActivity(bindingPhoneIntent);
			break;

		case R.id.llmoreback:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On RESULT_OK from the profile or password screen, this screen sets its own result to 0
		// or 1 so its caller can tell which change succeeded; setResult does not finish the
		// activity.
		if (requestCode == HOME_MINE_UPDATE && resultCode == RESULT_OK) {
			this.setResult(0);
		}
		if (requestCode == UPDATE_PASSWORD && resultCode == RESULT_OK) {
			this.setResult(1);
		}
	}
}
