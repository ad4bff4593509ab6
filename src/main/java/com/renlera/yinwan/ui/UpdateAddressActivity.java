/*
 * Shows the address update layout and, if SharedPrefUtil reports no login, shows a toast and opens
 * LoginActivity.
 */
package com.renlera.yinwan.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.SharedPrefUtil;

public class UpdateAddressActivity  extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_update_layout);
		// This screen is not finished, so it stays beneath the login screen.
		if (!SharedPrefUtil.checkLogin(this)) {//没有登录，跳转登录或注册界面
			Intent loginintent= new Intent(this, LoginActivity.class);
			Toast.makeText(this, "请登录之后再进行相关操作", Toast.LENGTH_LONG).show();
			startActivity(loginintent);
		}
	}

}
