/*
 * Shows the address edit layout and, when SharedPrefUtil reports no login, shows a toast and opens
 * LoginActivity.
 */
package com.renlera.yinwan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.SharedPrefUtil;

public class UpdateAddressActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_update_layout);
		// This screen is not finished, so it remains under the login screen and is visible again
		// when that closes.
		if (!SharedPrefUtil.checkLogin(this)) {
			Intent loginintent = new Intent(this, LoginActivity.class);
			Toast.makeText(this, "请登录之后再进行相关操作", Toast.LENGTH_LONG).show();
			startActivity(loginintent);
		}
	}

}
