/*
 * Resets a password in two network steps: it requests a verification code for the phone number
 * received in the "username" extra, then submits that code with the new password entered twice.
 * The code button drives a countdown. onClick disables the button, and LoadForgetTask starts
 * countDownTimer on a SUCCESS or FAIL status. Each OnCountDownTimer tick lowers downTime and
 * relabels the button, and OnCountDownTimerFinish restores it. LoadPasswordTask runs only after
 * the form checks in onClick pass; on SUCCESS it opens LoginActivity and closes this screen.
 */
package com.renlera.yinwan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.helper.UserHelper;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ZYNCountDownTimer;
import com.litesuits.android.async.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends UIBaseActivity implements
		View.OnClickListener, ZYNCountDownTimer.OnCountDownTimerListener {

	private EditText etCheck;
	private EditText etNewPassword;
	private EditText etNewTwoPassword;

	private Button btnGetCheck;
	private Button btnApply;

	private Button btnRight;

	private TextView tvmoreleft;

	private LinearLayout llmoreback;
	ZYNCountDownTimer countDownTimer;
	/**
	 * Seconds left on the countdown, shown on the code button. It matches the 120 s span of
	 * countDownTimer and is reset to 120 by OnCountDownTimerFinish.
	 */
	private int downTime =  120;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password_layout);
		findView();
	}

	@Override
	public void initContext() {
		super.initContext();
		context = this;
	}

	@Override
	public void findView() {
		super.findView();
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("找回密码");

		btnRight = (Button) findViewById(R.id.btnRight2);
		btnRight.setOnClickListener(this);

		etCheck = (EditText) findViewById(R.id.etCheck);

		etNewPassword = (EditText) findViewById(R.id.etNewPassword);

		etNewTwoPassword = (EditText) findViewById(R.id.etNewTwoPassword);


		btnGetCheck = (Button) findViewById(R.id.btnGetCheck);
		btnGetCheck.setOnClickListener(this);

		btnApply = (Button) findViewById(R.id.btnApply);
		btnApply.setOnClickListener(this);
		// A 120000 ms span with 1000 ms steps, matching the 120 seconds held in downTime.
		countDownTimer = new ZYNCountDownTimer(120000, 1000);
		countDownTimer.setOnCountDownTimerListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			this.finish();
			break;
		

		case R.id.btnGetCheck:
			// The button is disabled before the request is sent. Only OnCountDownTimerFinish
			// re-enables it: when the timer ends, or at once if the request fails.
			btnGetCheck.setBackgroundResource(R.drawable.bg_drawable_code_pressed_layout);
			btnGetCheck.setEnabled(false);
			// The phone number is read from the extra at click time and passed through the
			// constructor, not through execute.
			new LoadForgetTask(getIntent().getStringExtra("username")).execute();
			break;
		case R.id.btnApply:
			// The checks run in this order: code, new password, repeat, match, network. The first
			// one that fails shows its toast and returns, so no request is sent.
			if (StringUtil.isBlank(etCheck.getText().toString().trim())) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				return;
			}

			if (StringUtil.isBlank(etNewPassword.getText().toString().trim())) {
				Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
				return;
			}

			if (StringUtil.isBlank(etNewTwoPassword.getText().toString().trim())) {
				Toast.makeText(this, "请再次输入新密码", Toast.LENGTH_SHORT).show();
				return;
			}
			// Both values are trimmed before comparing, so "abc " and "abc" count as equal, and
			// the trimmed text is what gets sent.
			if (!etNewPassword.getText().toString().trim().equals(etNewTwoPassword.getText().toString().trim())) {
				Toast.makeText(this, "两次密码输入不一致！", Toast.LENGTH_SHORT).show();
				return;
			}
			if (NetUtil.checkNet(this)) {
				new LoadPasswordTask(etCheck.getText().toString().trim(), etNewPassword.getText().toString().trim(), etNewTwoPassword.getText().toString().trim()).execute();
			} else {
				Toast.makeText(this, R.string.NoSignalException,
						Toast.LENGTH_SHORT).show();
			}
			
			
			break;
		case R.id.btnRight2:
			Intent intentLogin = new Intent(this, LoginActivity.class);
			// finish only marks this screen to close, so the startActivity call after it still
			// runs.
			this.finish();
			startActivity(intentLogin);
			break;
		default:
			break;
		}

	}

	

	class LoadForgetTask extends AsyncTask<String, Void, JSONObject> {
		String username;
		public LoadForgetTask(String username) {
			this.username = username;
		}
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			// A SystemException is printed and swallowed, leaving json null; onPostExecute then
			// treats that as a load failure.
			JSONObject json = null;
			try {
				UserHelper helper = new UserHelper();
				json = helper.forget(username);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (null != result) {
				try {
					// Status 1 (sent) and status 0 (already sent) both start the countdown. Any
					// other status enables the button again at once.
					if (result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(ForgetPasswordActivity.this, "发送成功", Toast.LENGTH_SHORT)
								.show();
						btnGetCheck.setText("请等待120秒");
						countDownTimer.start();
						// The count replaces the wait message at once, so the button reads 120
						// until OnCountDownTimer lowers it.
						btnGetCheck.setText(downTime+"");
					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(ForgetPasswordActivity.this, "已发送", Toast.LENGTH_SHORT)
								.show();
						btnGetCheck.setText("请等待120秒");
						countDownTimer.start();
						btnGetCheck.setText(downTime+"");
					} else {
						OnCountDownTimerFinish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ForgetPasswordActivity.this, "数据加载失败", Toast.LENGTH_LONG)
							.show();
					Log.i("ProductListActivity", "JSONException");
					// A malformed reply also re-enables the button, since the countdown was never
					// started.
					OnCountDownTimerFinish();
				}
			} else {
				Toast.makeText(ForgetPasswordActivity.this, "数据加载失败", Toast.LENGTH_LONG)
						.show();
				Log.i("ProductListActivity", "result==null");
				// A failed request likewise re-enables the code button so the user can try again.
				OnCountDownTimerFinish();
			}
		}
	}
	
	class LoadPasswordTask extends AsyncTask<String, Void, JSONObject> {
		String code;
	
		String password;

		String confirmPassword;
		
		public LoadPasswordTask(String code,String password,String confirmPassword) {
			this.code = code;
			this.password = password;
			this.confirmPassword = confirmPassword;
		}
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			JSONObject json = null;
			try {
				UserHelper helper = new UserHelper();
				// Sends the trimmed code and both password fields as they were checked in onClick.
				json = helper.newPassword(code, password, confirmPassword);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (null != result) {
				try {
					// Only SUCCESS leaves this screen. FAIL shows the server's msg and keeps the
					// form, and any other status shows nothing.
					if (result.getInt("status") ==Constants.SUCCESS) {
						Toast.makeText(ForgetPasswordActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
			        	Intent intent = new Intent();  
			        	intent.setClass(ForgetPasswordActivity.this, LoginActivity.class);  
			        	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);   
			        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        	startActivity(intent); 
			        	finish();
					}else if (result.getInt("status") ==Constants.FAIL){
						Toast.makeText(ForgetPasswordActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ForgetPasswordActivity.this, "数据加载失败", Toast.LENGTH_LONG)
							.show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(ForgetPasswordActivity.this, "数据加载失败", Toast.LENGTH_LONG)
						.show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops ticks that would otherwise keep relabelling btnGetCheck after the
		// screen is gone.
		countDownTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void OnCountDownTimerFinish() {
		btnGetCheck.setText("发送验证码");
		// Resetting here lets the next countdown start again from 120.
		downTime =  120;
		btnGetCheck.setBackgroundResource(R.drawable.bg_select_code);
		btnGetCheck.setEnabled(true);
	}

	@Override
	public void OnCountDownTimer() {
		// Each tick lowers the count before relabelling, so after the first tick the label reads
		// 等待119秒.
		downTime--;
		btnGetCheck.setText("等待"+downTime+"秒");
	}
}
