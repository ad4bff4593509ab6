/*
 * Collects a phone-number username for password recovery and forwards it to ForgetPasswordActivity
 * under the extra "username". As the user types, a check icon appears only for an 11-character
 * valid number. The field is prefilled from the incoming "userName" extra.
 */
package com.renlera.yinwan.activity;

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
import com.renlera.yinwan.util.CheckPhoneNum;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.UIBaseActivity;

public class FindPwdActivity extends UIBaseActivity implements
		View.OnClickListener {
	TextView tvmoreleft;
	LinearLayout llmoreback;
	Button btnFind, btnRight2;
	ImageView ivUsernameok;
	EditText etUserName;
	Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpwd_activity);
		initContext();
		findview();
	}

	/**
	 * 初始化变量
	 */
	@Override
	public void initContext() {
		// Context used by the toasts in onClick.
		mContext = FindPwdActivity.this;
	}

	private void findview() {
		ivUsernameok = (ImageView) findViewById(R.id.ivUsernameok);
		btnRight2 = (Button) findViewById(R.id.btnRight2);
		btnRight2.setVisibility(View.INVISIBLE);
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("找回密码");
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		btnFind = (Button) findViewById(R.id.btnFind);
		btnFind.setOnClickListener(this);
		etUserName = (EditText) findViewById(R.id.etUserName);
		etUserName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any length other than 11 hides the icon without calling the validator.
				if (s.length() == 11
						&& CheckPhoneNum.isPhoneNumberValid(etUserName
								.getText().toString())) {
					ivUsernameok.setVisibility(View.VISIBLE);
				} else {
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
		// The field is prefilled after the watcher is attached, so a valid prefilled number shows
		// the check icon at once.
		etUserName.setText(getIntent().getStringExtra("userName"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnFind:
			// The checks and the forwarded extra use the trimmed text.
			String strUserName = etUserName.getText().toString().trim();
			if (StringUtil.isBlank(strUserName)) {
				Toast.makeText(mContext, "请输入用户名", Toast.LENGTH_LONG)
						.show();
				break;
			}
			// A blank or invalid number shows a toast and breaks out before any navigation
			// happens.
			if (!CheckPhoneNum.isPhoneNumberValid(strUserName)) {
				Toast.makeText(mContext, "请输正确的手机号", Toast.LENGTH_LONG)
						.show();
				break;
			}
			Intent intent = new Intent(this, ForgetPasswordActivity.class);
			// The outgoing key is lowercase "username", while the incoming one read above is
			// "userName".
			intent.putExtra("username", strUserName);
			startActivity(intent);

			break;

		default:
			break;
		}
	}

}
