/*
 * Shows the account-and-security menu, whose rows open the profile editor, the password editor and
 * the phone-binding screen, while the back row closes the screen. The profile and password screens
 * are started for a result with request codes 0 and 1. onActivityResult turns a successful return
 * from either into this screen's own result code, so the caller can tell which change was made.
 * The phone-binding screen is started without a result, so nothing comes back from it.
 */
package com.renlera.yinwan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.base.UIBaseActivity;

public class AccountSecurity extends UIBaseActivity implements View.OnClickListener{
	private LinearLayout llSetData;
	private LinearLayout llSetPassWord;
	private LinearLayout llBindingPhone;
	
	private Button btnmoreright;
	/**
	 * Request code for the profile editor; onActivityResult compares returned request codes
	 * against this and UPDATE_PASSWORD, so the two values must stay distinct.
	 */
	private int HOME_MINE_UPDATE = // 用户登录更新个人资料
			0;
	private int UPDATE_PASSWORD = 1;
	private LinearLayout llmoreback;
	private TextView tvmoreleft;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_security_layout);
		findView();
	}
	/**
	 * Runs the base class's findView first, then hides the right-hand header button and registers
	 * this activity as the click listener of the three menu rows and the back row; onClick
	 * dispatches on the view id.
	 */
	public void findView() {
		super.findView();
		
		btnmoreright=(Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		
		llSetData=(LinearLayout) findViewById(R.id.llSetData);
		llSetPassWord=(LinearLayout) findViewById(R.id.llSetPassWord);
		llBindingPhone=(LinearLayout) findViewById(R.id.llBindingPhone);
		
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
		case R.id.llSetData://资料设置
			Intent UpdateDataintent = new Intent(this,
					UpdateDataActivity.class);
			startActivityForResult(UpdateDataintent, HOME_MINE_UPDATE);
			break;
		case R.id.llSetPassWord://修改密码
			Intent UpdatePasswordintent = new Intent(this,
					UpdatePasswordActivity.class);
			startActivityForResult(UpdatePasswordintent, UPDATE_PASSWORD);
			break;
		case R.id.llBindingPhone:// 绑定手机
			Intent bindingPhoneIntent = new Intent(this,
					BindingMobileActivity.class);
			// Started with plain startActivity, so no request code comes back and onActivityResult
			// never sees this screen.
			startActivity(bindingPhoneIntent);
			break;
		case R.id.llmoreback:
			finish();
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful profile edit sets this screen's result to 0, and a
		// successful password change sets it to 1. If both happen, the later call wins.
		if (requestCode == HOME_MINE_UPDATE && resultCode == RESULT_OK) {// 用户登录更新个人资料
			this.setResult(0);
		}
		if (requestCode == UPDATE_PASSWORD && resultCode == RESULT_OK) {
			this.setResult(1);
		}
	}
}
