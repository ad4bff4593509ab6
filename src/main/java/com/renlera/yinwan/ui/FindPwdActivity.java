/*
 * Lets the user enter a phone number as the account name, shows a tick while it looks valid, and
 * passes it to ForgetPasswordActivity when the find button is pressed. onCreate sets the layout,
 * stores the context and then wires the views. The field may arrive prefilled from the "userName"
 * extra, and the number is passed on under the "username" extra.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.util.CheckPhoneNum;
import com.renlera.yinwan.util.StringUtil;

public class FindPwdActivity extends UIBaseActivity implements View.OnClickListener{
	private LinearLayout llmoreback;
	private Button btnRight2;
	private EditText etUserName;
	private ImageView ivUsernameok;
	private TextView tvmoreleft;
	private Button btnFind;	
	/**
	 * Set in initContext before findview runs, so the toasts in onClick can use it.
	 */
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpwd_activity);
		initContext();
		findview();
	}
	@Override
	public void initContext() {
		mContext = this;
	}
	private void findview(){
		ivUsernameok=(ImageView) findViewById(R.id.ivUsernameok);
		btnRight2=(Button) findViewById(R.id.btnRight2);
		btnRight2.setVisibility(View.INVISIBLE);
		tvmoreleft=(TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("找回密码");
		llmoreback=(LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		btnFind=(Button) findViewById(R.id.btnFind);
		btnFind.setOnClickListener(this);
		etUserName=(EditText) findViewById(R.id.etUserName);
		// The tick shows only for exactly 11 characters that also pass CheckPhoneNum. Any other
		// length hides it without running the check; for example, 10 digits always hide it.
		etUserName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length()==11){
					if(CheckPhoneNum.isPhoneNumberValid(etUserName.getText().toString())){
						ivUsernameok.setVisibility(View.VISIBLE);
					}else{
						ivUsernameok.setVisibility(View.INVISIBLE);
					}
				}else{
					ivUsernameok.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// The watcher is attached before this call so that the prefilled value also updates the
		// tick.
		etUserName.setText(getIntent().getStringExtra("userName"));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			this.finish();
			break;
		case R.id.btnFind:
			// The trimmed value is used for the checks and is also the value passed on.
			String strUserName=etUserName.getText().toString().trim();
			if(StringUtil.isBlank(strUserName)){
				Toast.makeText(mContext, "请输入用户名", Toast.LENGTH_LONG).show();
				return;
			}
			// A blank value is rejected first, so the phone check only sees non-empty text.
			if(!CheckPhoneNum.isPhoneNumberValid(strUserName)){
				Toast.makeText(mContext, "请输正确的手机号", Toast.LENGTH_LONG).show();
				return;
			}
			
			Intent intent=new Intent(this,ForgetPasswordActivity.class);
			intent.putExtra("username", strUserName);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}	
}
