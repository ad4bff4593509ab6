/*
 * Binds the signed-in user's phone number in two server calls. Tapping the phone row runs
 * LoadPhoneTask, which posts the number to user/send; on success the code field and the next row
 * appear. Tapping the code row runs LoadCodeTask, which posts the number and the entered code to
 * user/mobile. On success the input rows hide, the done state shows and the "validmobile"
 * preference is set, which onCreate reads to open in the done state on later visits. Cancel
 * returns to the phone row.
 */
package com.renlera.yinwan.activity;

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
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 绑定手机号界面
 *
 */
public class BindingMobileActivity extends UIBaseActivity implements
		View.OnClickListener {

	/** title */
	private Button btnmoreright;
	private LinearLayout llmoreback;
	private TextView tvmoreleft;

	private LinearLayout llPhone, llTip, llCode, llNext, llCancel ,llBindingPhone;
	private TextView tvPhone, tvTip;
	private ImageView ivPhone;
	private EditText etCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.binding_mobile_layout);

		findView();
		// A stored "validmobile" flag, false when absent, skips straight to the done state: the
		// phone rows hide, the tip row shows and the done icon is set.
		Boolean valid = PreferenceManager
				.getDefaultSharedPreferences(context)
				.getBoolean("validmobile", false);
		if (valid) {
			llPhone.setVisibility(View.GONE);
			llBindingPhone.setVisibility(View.GONE);
			llTip.setVisibility(View.VISIBLE);
			ivPhone.setBackgroundResource(R.drawable.mine_mobile_done);
		}
	}

	public void findView() {
		super.findView();

		/** 标题栏 */
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("绑定手机号");

		tvTip = (TextView)findViewById(R.id.tvTip);
		ivPhone = (ImageView) findViewById(R.id.ivPhone);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		// The number comes from the stored user bean, not from user input, and tvPhone is the
		// number both tasks send.
		tvPhone.setText(SharedPrefUtil.getUserBean(context).getMobile());
		tvTip.setText("你的手机号:" + SharedPrefUtil.getUserBean(context).getMobile());
		etCode = (EditText) findViewById(R.id.etCode);

		llPhone = (LinearLayout) findViewById(R.id.llPhone);
		llTip = (LinearLayout) findViewById(R.id.llTip);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llCode = (LinearLayout) findViewById(R.id.llCode);
		llNext = (LinearLayout) findViewById(R.id.llNext);
		llCancel = (LinearLayout)findViewById(R.id.llCancel);
		llBindingPhone = (LinearLayout)findViewById(R.id.llBindingPhone);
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
			// A blank number never starts the send request.
			if (!StringUtil.isBlank(tvPhone.getText().toString())) new LoadPhoneTask(
					tvPhone.getText().toString()).execute();
			break;
		case R.id.llCode:
			// The code is sent as typed, even when empty; the server reply decides what happens
			// next.
			new LoadCodeTask(etCode.getText().toString()).execute();
			break;
		case R.id.llCancel:
			// Cancel clears the typed code and goes back to the phone row, so that a new code can
			// be requested.
			etCode.setText("");
			etCode.setVisibility(View.GONE);
			llNext.setVisibility(View.GONE);
			llPhone.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	class LoadPhoneTask extends AsyncTask<String, Void, JSONObject> {
		private String phone;

		protected LoadPhoneTask(String phone) {
			this.phone = phone;
		}

		/**
		 * Reuses the dialog already held in pd, creating it only when there is none yet.
		 */
		protected void onPreExecute() {
			// 显示进度条
			if (pd == null)
				pd = ProgressDialog.createLoadingDialog(
						BindingMobileActivity.this, "正在发送手机号……");
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				BusinessHelper helper = new BusinessHelper();
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				// 添加参数到postParameters
				parameters.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(BindingMobileActivity.this)));
				parameters.add(new PostParameter("user.mobile", phone));
				// Returns the server's JSON reply; a SystemException is printed and falls through
				// to the null return below.
				return helper.call("user/send", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			// A null result makes onPostExecute close the dialog and show a failure message.
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null)
				pd.dismiss();// 关闭进度条
			try {
				if (result == null) {
					Toast.makeText(BindingMobileActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The status is compared with Constants.SUCCESS and FAIL; any other value shows
				// nothing, and a missing status or msg field throws JSONException, which ends in
				// the failure toast.
				if (result != null&& result
						.getInt("status") == Constants.SUCCESS) {
					Toast.makeText(BindingMobileActivity.this,
							result.getString("msg"), Toast.LENGTH_SHORT).show();
					etCode.setVisibility(View.VISIBLE);
					llPhone.setVisibility(View.GONE);
					llNext.setVisibility(View.VISIBLE);
				} else if (result != null&& result
						.getInt("status") == Constants.FAIL) {
					Toast.makeText(BindingMobileActivity.this,
							result.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(BindingMobileActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	class LoadCodeTask extends AsyncTask<String, Void, JSONObject> {
		private String code;

		protected LoadCodeTask(String code) {
			this.code = code;
		}

		/**
		 * Unlike LoadPhoneTask, this always builds a new dialog and stores it in pd.
		 */
		protected void onPreExecute() {
			// 显示进度条
			pd = ProgressDialog.createLoadingDialog(
					BindingMobileActivity.this, "正在发送验证码……");
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				BusinessHelper helper = new BusinessHelper();
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				// 添加参数到postParameters
				parameters.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(BindingMobileActivity.this)));
				// The number is read from tvPhone again, so it is the same value the send step
				// used.
				parameters.add(new PostParameter("user.mobile", tvPhone
						.getText().toString()));
				parameters.add(new PostParameter("code", code));
				return helper.call("user/mobile", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null)
				pd.dismiss();// 关闭进度条
			try {
				if (result == null) {
					Toast.makeText(BindingMobileActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// On success every input row hides and the done icon shows, the same state
				// onCreate shows when the flag is already set.
				if (result != null&& result
						.getInt("status") == Constants.SUCCESS) {
					Toast.makeText(BindingMobileActivity.this,
							result.getString("msg"), Toast.LENGTH_LONG).show();
					tvPhone.setVisibility(View.GONE);
					llPhone.setVisibility(View.GONE);
					etCode.setVisibility(View.GONE);
					llNext.setVisibility(View.GONE);
					llBindingPhone.setVisibility(View.GONE);
					llTip.setVisibility(View.VISIBLE);
					ivPhone.setBackgroundResource(R.drawable.mine_mobile_done);

					// 记录手机号已绑定
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(context);
					SharedPreferences.Editor e = sp.edit();
					// Storing the flag makes onCreate open in the done state next time; commit
					// writes it synchronously before returning.
					e.putBoolean("validmobile", true);
					e.commit();
				} else if (result != null&& result
						.getInt("status") == Constants.FAIL) {
					Toast.makeText(BindingMobileActivity.this,
							result.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(BindingMobileActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
