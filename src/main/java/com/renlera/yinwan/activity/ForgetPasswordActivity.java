/*
 * Password reset screen. The code button sends the "username" extra of the launching intent to
 * forget-password/user through LoadForgetTask. On status SUCCESS or FAIL it starts a 120-second
 * countdown, and OnCountDownTimerFinish re-enables the button. The apply button checks the code
 * and the two password fields, then LoadPasswordTask posts them to forget-password/password and
 * returns to LoginActivity on SUCCESS. downTime is shared by the timer callbacks and the button
 * label. The timer is cancelled in onDestroy.
 */
package com.renlera.yinwan.activity;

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
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ZYNCountDownTimer;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends UIBaseActivity implements View.OnClickListener, ZYNCountDownTimer.OnCountDownTimerListener{

	private LinearLayout llmoreback;//返回上一页
	private TextView tvmoreleft;//页面标题
	private Button btnRight;//右上方button
	private Button btnApply;//确定，申请
	private EditText etCheck,etNewPassword, etNewTwoPassword;
	private Button btnGetCheck;
	/**
	 * Seconds shown on the code button. It is decremented on each tick and reset to 120 on finish,
	 * and it must stay equal to the timer's 120 000 ms length.
	 */
	private int downTime = 120;
	/**
	 * Created in findView; onDestroy cancels it without a null check, so findView must have run in
	 * onCreate.
	 */
	ZYNCountDownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password_layout);
		// Must follow setContentView, because findView looks up views in that layout.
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
		//120秒计时器
		countDownTimer = new ZYNCountDownTimer(120 * 1000L, 1000L);
		countDownTimer.setOnCountDownTimerListener(this);
	}
	
/**
 * 点击响应事件
 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//按钮申请响应
		case R.id.btnApply:
			// The checks run in order, and each failure shows one toast and breaks, so only the
			// first problem is reported. Fields are trimmed, so "  " counts as blank.
			if (StringUtil.isBlank(etCheck.getText().toString().trim())) {
				Toast.makeText(this,"请输入验证码", Toast.LENGTH_SHORT).show();
				break;
			}
			//密码判断
			if (StringUtil.isBlank(etNewPassword.getText().toString().trim())) {
				Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
				break;
			}
			//密码判断
			if (StringUtil.isBlank(etNewTwoPassword.getText().toString().trim())) {
				Toast.makeText(this, "请再次输入新密码", Toast.LENGTH_SHORT).show();
				break;
			}
			//密码再次填写判断
			if (! etNewPassword.getText().toString().trim().equals(etNewTwoPassword.getText().toString().trim()) ) {
				Toast.makeText(this, "两次密码输入不一致！", Toast.LENGTH_SHORT).show();
				break;
			}

			// When offline, no request is made and the form stays as entered.
			if (NetUtil.checkNet(this)) {
				new LoadPasswordTask(etCheck.getText().toString().trim(),
						etNewPassword.getText().toString().trim(),
						etNewTwoPassword.getText().toString().trim()).execute();
			}else {
				Toast.makeText(this,R.string.NoSignalException, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.llmoreback:
			finish();
			break;
			//获取验证码点击响应
		case R.id.btnGetCheck:
			// The button is disabled before the request and only OnCountDownTimerFinish enables it
			// again. If the request returns null, fails to parse, or has a status other than 0 or
			// 1, the timer never starts and OnCountDownTimerFinish is called at once.
			btnGetCheck.setBackgroundResource(R.drawable.bg_drawable_code_pressed_layout);
			btnGetCheck.setEnabled(false);
			new LoadForgetTask(getIntent().getStringExtra("username")).execute();
			break;
		case R.id.btnRight2:
			Intent intentLogin = new Intent(this, LoginActivity.class);
			finish();
			startActivity(intentLogin);
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling keeps later timer callbacks from updating btnGetCheck after the activity is
		// gone.
		countDownTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void OnCountDownTimerFinish() {
		btnGetCheck.setText("发送验证码");
		// Reset so that the next countdown starts from 120 again.
		downTime = 120;
		btnGetCheck.setBackgroundResource(R.drawable.bg_select_code);
		btnGetCheck.setEnabled(true);
	}

	@Override
	public void OnCountDownTimer() {
		// Decremented before display, so the first tick after a start from 120 shows 119.
		downTime--;
		btnGetCheck.setText("等待" + downTime + "秒");
	}
	/**
	 * Submits the code and the new password pair, then acts on the JSON status.
	 */
	class LoadPasswordTask extends AsyncTask<String, Void, JSONObject> {

		String code;
		String password;
		String confirmPassword;

		public LoadPasswordTask(String code, String password, String confirmPassword) {
			super();
			this.code = code;
			this.password = password;
			this.confirmPassword = confirmPassword;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			// A SystemException leaves null, which onPostExecute reports as a load failure.
			JSONObject result = null;

			try {

				List<PostParameter> postParams = new ArrayList<PostParameter>();
				postParams.add(new PostParameter("code", code));
				postParams.add(new PostParameter("password", password));
				postParams.add(new PostParameter("confirmPassword", confirmPassword));
				result = new BusinessHelper().call("forget-password/password",postParams);

			} catch (SystemException e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			super.onPostExecute(result);

			if (result != null) {
				try {
					// A status that is neither SUCCESS nor FAIL produces no toast and no
					// navigation.
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(ForgetPasswordActivity.this,result.getString("msg"), Toast.LENGTH_SHORT).show();
						//修改成功返回登录界面
						Intent intent = new Intent();
						intent.setClass(ForgetPasswordActivity.this,LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						// setFlags replaces every flag, including the one added on the line
						// before, so the intent carries only FLAG_ACTIVITY_CLEAR_TOP.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						//修改失败提示
						Toast.makeText(ForgetPasswordActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ForgetPasswordActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(ForgetPasswordActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");
			}

		}
	}
	/**
	 * Requests a verification code for the username, then starts or resets the countdown depending
	 * on the status.
	 */
	class LoadForgetTask extends AsyncTask<String, Void, JSONObject> {
		String username;
		public LoadForgetTask(String username) {
			super();
			this.username = username;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			JSONObject result = null;

			try {

				List<PostParameter> postParams = new ArrayList<PostParameter>();
				postParams.add(new PostParameter("username", username));
				result = new BusinessHelper().call("forget-password/user",postParams);

			} catch (SystemException e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			super.onPostExecute(result);

			if (result != null) {
				try {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(ForgetPasswordActivity.this,"发送成功", Toast.LENGTH_SHORT).show();
						// The label set here is overwritten two lines later with downTime, for
						// example "120", and the first tick then shows 119 seconds.
						btnGetCheck.setText("请等待" + 120 + "秒");
						countDownTimer.start();
						btnGetCheck.setText(downTime + "");
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						// FAIL also starts the countdown, with a toast saying the code was already
						// sent, so the button stays locked either way.
						Toast.makeText(ForgetPasswordActivity.this, "已发送", Toast.LENGTH_SHORT).show();
						btnGetCheck.setText("请等待" + 120 + "秒");
						countDownTimer.start();
						btnGetCheck.setText(downTime + "");
					} else {
						// Any other status unlocks the button at once, without a toast.
						OnCountDownTimerFinish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ForgetPasswordActivity.this, "数据加载失败",Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
					OnCountDownTimerFinish();
				}
			} else {
				Toast.makeText(ForgetPasswordActivity.this, "数据加载失败",Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");
				OnCountDownTimerFinish();
			}

		}
	}

}
