/*
 * Lets the user change the account password by entering the old one and the new one twice. onClick
 * checks the three fields in order and, when the two new entries match, starts LoadPasswordTask.
 * The task reads the access token through SharedPrefUtil, posts the new and old passwords to the
 * user/password endpoint off the main thread, and handles the reply on the main thread. On success
 * it clears the image loader cache, opens LoginActivity and closes this screen.
 */
package com.renlera.yinwan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 * 
 */
public class UpdatePasswordActivity extends UIBaseActivity implements View.OnClickListener {
	private LinearLayout llmoreback;
	private EditText etOldPassword;
	private EditText etNewPassword;
	private EditText etNewPassword2;
	private Button btnPasswordUpdate;
	private TextView tvmoreleft;
	private Button btnmoreright;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_update_layout);
		findview();

	}

	/**
	 * Binds views and wires clicks; onCreate calls it so the fields exist before any click reaches
	 * onClick.
	 */
	private void findview() {
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("修改密码");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		btnPasswordUpdate = (Button) findViewById(R.id.btnPasswordUpdate);
		btnPasswordUpdate.setOnClickListener(this);
		etOldPassword = (EditText) findViewById(R.id.etOldPassword);
		etNewPassword = (EditText) findViewById(R.id.etNewPassword);
		etNewPassword2 = (EditText) findViewById(R.id.etNewPassword2);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			UpdatePasswordActivity.this.finish();
			break;
		case R.id.btnPasswordUpdate:
			String strOldPassword = etOldPassword.getText().toString().trim();
			String strNewPassword = etNewPassword.getText().toString().trim();
			String strNewPassword2 = etNewPassword2.getText().toString().trim();
			// Checks stop at the first failure: old password, new password, confirmation, then
			// equality. Inputs are trimmed first, so "abc " and "abc" count as the same password,
			// and input of only spaces becomes empty.
			if (StringUtil.isBlank(strOldPassword)) {
				Toast.makeText(this, "请输入原密码", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isBlank(strNewPassword)) {
				Toast.makeText(this, "请输入新密码！", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isBlank(strNewPassword2)) {
				Toast.makeText(this, "请确认新密码！", Toast.LENGTH_SHORT).show();
			} else if (strNewPassword.equals(strNewPassword2)) {
				// The new password is the first argument, matching the constructor's order of
				// password, then oldPassword.
				new LoadPasswordTask(strNewPassword, strOldPassword).execute();
			} else {
				Toast.makeText(this, "两次密码不一致！请核对！", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	class LoadPasswordTask extends AsyncTask<String, Void, JSONObject> {
		private String password;
		private String oldPassword;

		protected LoadPasswordTask(String password, String oldPassword) {
			this.password = password;
			this.oldPassword = oldPassword;
		}

		@Override
		protected void onPreExecute() {
			if (pd == null)
				pd = ProgressDialog.createLoadingDialog(
						UpdatePasswordActivity.this, "请稍后...");
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> postParams = new ArrayList<PostParameter>();
				// The token is read when the request runs rather than passed in, so it reflects
				// whatever is stored at that moment.
				postParams.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(UpdatePasswordActivity.this)));
				postParams.add(new PostParameter("user.password", password));
				// Unlike the new password, the old one is sent without the user. prefix.
				postParams.add(new PostParameter("oldPassword", oldPassword));
				object = new BusinessHelper()
						.call("user/password", postParams);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					// Constants.SUCCESS leads to a fresh login, Constants.FAIL is reported as a
					// wrong password, and any other status shows nothing and leaves the form as it
					// is. A null reply, left by a caught SystemException, shows the load-failure
					// toast instead.
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(UpdatePasswordActivity.this,
								"密码修改成功，请重新登录！", Toast.LENGTH_SHORT).show();
						// getApplicationContext is cast to CommonApplication to reach its image
						// loader, whose cache is cleared before the user is sent to log in again.
						CommonApplication application = (CommonApplication) getApplicationContext();
						application.getImgLoader().clearCache();
						Toast.makeText(UpdatePasswordActivity.this,
								"密码修改成功，原用户信息已清除，请重新登录！", Toast.LENGTH_SHORT).show();
						Intent UpdatePasswordIntent = new Intent(
								UpdatePasswordActivity.this,
								LoginActivity.class);
						startActivity(UpdatePasswordIntent);
						// Finishing means this screen is not left behind LoginActivity on the back
						// stack.
						finish();
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						Toast.makeText(UpdatePasswordActivity.this,
								"密码输入有误，请认真核对！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(UpdatePasswordActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(UpdatePasswordActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
