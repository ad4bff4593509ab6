/*
 * Lets the user bind the mobile number stored in their profile, in two requests. Tapping the phone
 * row sends that number to "user/send". When that succeeds, the code field and the next row
 * appear. Tapping the code row posts the number and the typed code to "user/mobile". When that
 * succeeds, the form is hidden and a "validmobile" flag is saved in the default shared
 * preferences. onCreate reads that flag, so a number already bound opens straight into the done
 * state. Both tasks use the same dialog field pd.
 */
package com.renlera.yinwan.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.widget.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingMobileActivity extends UIBaseActivity implements
		View.OnClickListener {

	private ImageView ivPhone;// 手机图标
	private TextView tvPhone;// 手机号
	private LinearLayout llPhone;// 手机框
	private LinearLayout llCode;
	private LinearLayout llCancel;// 取消
	private LinearLayout llmoreback;
	private LinearLayout llTip;
	private LinearLayout llNext;
	private LinearLayout llBindingPhone;
	private TextView tvTip;
	private EditText etCode;
	private TextView tvmoreleft;
	private Button btnmoreright;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.binding_mobile_layout);
		findView();

		// The flag is set to true only by a successful LoadCodeTask. With the default of false the
		// full binding form stays visible.
		Boolean valid = PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("validmobile", false);
		// Shows the same done state that LoadCodeTask switches to on success, so a bound number
		// cannot start the flow again.
		if (valid) {
			llPhone.setVisibility(View.GONE);
			llBindingPhone.setVisibility(View.GONE);
			llTip.setVisibility(View.VISIBLE);
			ivPhone.setBackgroundResource(R.drawable.mine_mobile_done);
		}
	}

	@Override
	public void findView() {
		super.findView();

		// Must run after setContentView, because every lookup here searches that layout. onCreate
		// then uses these fields to change visibility.
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("绑定手机号");
		tvTip = (TextView) findViewById(R.id.tvTip);
		ivPhone = (ImageView) findViewById(R.id.ivPhone);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		// The number comes from the stored user bean, not from typing. Both tasks send whatever
		// text this view holds.
		tvPhone.setText(SharedPrefUtil.getUserBean(context).getMobile());

		tvTip.setText("你的手机号:" + SharedPrefUtil.getUserBean(context).getMobile());
		etCode = (EditText) findViewById(R.id.etCode);
		llPhone = (LinearLayout) findViewById(R.id.llPhone);
		llTip = (LinearLayout) findViewById(R.id.llTip);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llCode = (LinearLayout) findViewById(R.id.llCode);
		llNext = (LinearLayout) findViewById(R.id.llNext);
		llCancel = (LinearLayout) findViewById(R.id.llCancel);
		llBindingPhone = (LinearLayout) findViewById(R.id.llBindingPhone);
		// Only these four rows get click handling. llNext, llTip and llBindingPhone are only shown
		// or hidden.
		llCancel.setOnClickListener(this);
		llCode.setOnClickListener(this);
		llmoreback.setOnClickListener(this);
		llPhone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.llPhone:
			// A blank number sends no request and shows no message.
			if (!StringUtil.isBlank(tvPhone.getText().toString())) {
				new LoadPhoneTask(tvPhone.getText().toString()).execute();
			}
			break;
		case R.id.llCode:

			// The code is sent as typed, even when empty, and the server's status decides the
			// outcome.
			new LoadCodeTask(etCode.getText().toString()).execute();
			break;
		case R.id.llCancel:
			// Goes back to step one: clears the code, hides the code field and next row, and shows
			// the phone row again.
			etCode.setText("");
			etCode.setVisibility(View.GONE);
			llNext.setVisibility(View.GONE);
			llPhone.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Sends the number given to the constructor. The execute parameters are never read.
	 */
	class LoadPhoneTask extends AsyncTask<String, Void, JSONObject> {
		private String phone;

		protected LoadPhoneTask(String phone) {
			this.phone = phone;
		}

		protected void onPreExecute() {
			// Reuses an existing dialog if there is one, whereas LoadCodeTask always builds a new
			// one and replaces pd.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(
						BindingMobileActivity.this, "正在发送手机号……");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> postParams = new ArrayList<PostParameter>();

				postParams.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(BindingMobileActivity.this)));
				postParams.add(new PostParameter("user.mobile", phone));

				result = new BusinessHelper().call("user/send", postParams);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			// Null here means the request failed; onPostExecute then shows a failure message.
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}

			if (result != null) {
				try {
					// Only SUCCESS and FAIL get a message; any other status does nothing. A
					// missing "status" or "msg" raises JSONException, which is caught below.
					if (result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(BindingMobileActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
						// Moves to step two: the code input and next row appear and the phone row
						// is hidden.
						etCode.setVisibility(View.VISIBLE);
						llPhone.setVisibility(View.GONE);
						llNext.setVisibility(View.VISIBLE);
					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(BindingMobileActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(BindingMobileActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(BindingMobileActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Confirms the code together with the number currently shown in tvPhone, which is the same
	 * number sent in step one.
	 */
	class LoadCodeTask extends AsyncTask<String, Void, JSONObject> {
		private String code;

		protected LoadCodeTask(String code) {
			this.code = code;
		}

		protected void onPreExecute() {
			// Creates a new dialog on every run and stores it in pd, which LoadPhoneTask later
			// reuses.
			pd = ProgressDialog.createLoadingDialog(
					BindingMobileActivity.this, "正在发送验证码……");
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> postParams = new ArrayList<PostParameter>();

				postParams.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(BindingMobileActivity.this)));
				postParams.add(new PostParameter("user.mobile", tvPhone
						.getText().toString()));
				postParams.add(new PostParameter("code", code));

				result = new BusinessHelper().call("user/mobile", postParams);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}

			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(BindingMobileActivity.this,
								result.getString("msg"), Toast.LENGTH_LONG)
								.show();
						tvPhone.setVisibility(View.GONE);
						llPhone.setVisibility(View.GONE);
						etCode.setVisibility(View.GONE);
						llNext.setVisibility(View.GONE);
						llBindingPhone.setVisibility(View.GONE);
						llTip.setVisibility(View.VISIBLE);
						ivPhone.setBackgroundResource(R.drawable.mine_mobile_done);
						// Saves the flag so onCreate shows the bound state next time. commit
						// writes the change before it returns.
						SharedPreferences sp = PreferenceManager
								.getDefaultSharedPreferences(context);
						SharedPreferences.Editor e = sp.edit();
						e.putBoolean("validmobile",true);
						e.commit();
					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(BindingMobileActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(BindingMobileActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(BindingMobileActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
