/*
 * Lets the user add a utility-payment account. It lists the charge companies passed in the intent
 * in a spinner and collects an account number, plus an account-holder name for some company types.
 * It then either opens CostOfLivingPayActivity directly or queries the server first. Choosing a
 * company sets chargeCompanyBean, which the button-label logic, the submit handler and both query
 * tasks all read, so a company must be selected before submitting. Both query tasks show the
 * shared loading dialog and post to a BusinessHelper endpoint on a background thread. On a SUCCESS
 * status they forward the server's price and name to the payment screen.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.ChargeCompanyAdapter;
import com.renlera.yinwan.bean.ChargeCompanyBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SwitchCostType;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缴费 新增账户
 */
public class AddCostActivity extends UIBaseActivity implements
		View.OnClickListener {
	private Context mContext = this;
	private TextView tvmoreleft;
	private Button btnmoreright;
	private LinearLayout llmoreback;
	private LinearLayout llInputName;
	private EditText etName;
	private Button btnSubmit;
	private EditText etAccount;
	/**
	 * Project code from the launching intent; it is sent to the server and forwarded to the
	 * payment screen.
	 */
	private String project;
	private Spinner spVerify;
	private ChargeCompanyAdapter chargeCompanyAdapter;
	/**
	 * Companies shown in the spinner, from the CostList serializable extra; spinner positions
	 * index directly into this list.
	 */
	List<ChargeCompanyBean> costList;
	/**
	 * The company last chosen in the spinner; it is null until onItemSelected first fires.
	 */
	ChargeCompanyBean chargeCompanyBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcost);
		project = getIntent().getStringExtra("project");
		// Must be read before findView, because findView hands costList to the adapter.
		costList = (List<ChargeCompanyBean>) getIntent().getSerializableExtra(
				"CostList");
		findView();
	}

	@Override
	public void findView() {
		super.findView();
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("新增缴费账户");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setText("说明");
		btnmoreright.setOnClickListener(this);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		llInputName = (LinearLayout) findViewById(R.id.llInputName);
		etName = (EditText) findViewById(R.id.etName);

		spVerify = (Spinner) findViewById(R.id.spVerify);

		chargeCompanyAdapter = new ChargeCompanyAdapter(this, costList);
		spVerify.setAdapter(chargeCompanyAdapter);
		spVerify.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes costList directly because the adapter was built from this same
				// list.
				chargeCompanyBean = costList.get(position);
				String type = chargeCompanyBean.getType();
				// The instance is not kept, so any change to the button label and name row comes
				// from the callback SwitchCostType invokes for this type while it is constructed.
				new SwitchCostType(type) {

					@Override
					public void onRealTime() {
						btnSubmit.setText("查询");
						// No name is typed for real-time lookups; the name comes back in the
						// search reply instead.
						llInputName.setVisibility(View.GONE);
					}

					@Override
					public void onPlatformPay() {
						btnSubmit.setText("下一步");
						// Only the platform-pay path uses a name typed by the user, so only it
						// shows the name row.
						llInputName.setVisibility(View.VISIBLE);
					}

					@Override
					public void onPropertyPay() {
						btnSubmit.setText("查询");
						llInputName.setVisibility(View.GONE);
					}
				};
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		etAccount = (EditText) findViewById(R.id.etAccount);

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			String account = etAccount.getText().toString().trim();
			// The trimmed account is used only for this blank check; the branches below read the
			// field again without trimming.
			if (StringUtil.isBlank(account)) {
				ToastUtil.showShort(mContext, "请输入户号！");
				return;
			}
			String type = chargeCompanyBean.getType();

			// Same type dispatch as the spinner listener, so the button text shown there matches
			// the action taken here.
			new SwitchCostType(type) {

				@Override
				public void onRealTime() {
					new SearchCostTask().execute();

				}

				@Override
				public void onPlatformPay() {
					// No server call on this path: the typed account and name go straight to the
					// payment screen, with no price extra.
					String name = etName.getText().toString();
					if (StringUtil.isBlank(name)) {
						ToastUtil.showShort(mContext, "请输入户名！");
					} else {
						Intent intent = new Intent(mContext,
								CostOfLivingPayActivity.class);
						intent.putExtra("account", etAccount.getText()
								.toString());
						intent.putExtra("name", name);
						intent.putExtra("project", project);
						intent.putExtra("chargeCompanyName",
								chargeCompanyBean.getName());
						intent.putExtra("chargeCompanyId",
								chargeCompanyBean.getId());
						intent.putExtra("type", chargeCompanyBean.getType());
						startActivity(intent);
					}

				}

				@Override
				public void onPropertyPay() {
					// The account is captured now and passed into the task, unlike SearchCostTask,
					// which reads the field itself.
					String account = etAccount.getText().toString();
					new SearchPlatformCostTask(account, project).execute();

				}
			};

			break;
		case R.id.llmoreback:
			this.finish();
			break;
		case R.id.btnmoreright:
			Intent explainIntent = new Intent(mContext, UrlWebView.class);
			explainIntent.putExtra("url", "http://api.example/recharge/state.jsp");
			explainIntent.putExtra("title", "生活缴费");
			startActivity(explainIntent);

			break;
		default:
			break;
		}

	}

	// 平台查询
	class SearchPlatformCostTask extends AsyncTask<String, Void, JSONObject> {
		String account;
		String project;

		public SearchPlatformCostTask(String account, String project) {
			this.account = account;
			this.project = project;
		}

		@Override
		protected void onPreExecute() {
			// pd is created once and shared by both tasks, so later queries reuse the same dialog
			// and its first message.
			if (pd == null) {

				pd = ProgressDialog.createLoadingDialog(mContext,
						"正在查询账号信息");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> paraList = new ArrayList<PostParameter>();

				paraList.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(mContext)));
				paraList.add(new PostParameter("number", account));
				// Here the project goes under the type key, whereas SearchCostTask sends the
				// company's type under that key.
				paraList.add(new PostParameter("type", project));
				result = new BusinessHelper().call("jiaofei/charge-account/inquire",
						paraList);
			} catch (SystemException e) {
				// A SystemException leaves result null, which onPostExecute reports as a load
				// failure.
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
					// Only SUCCESS and FAIL are handled; any other status just closes the dialog.
					// A reply missing price or name throws JSONException and ends in the failure
					// toast.
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						// success
						Log.d("SearchPlatformCostTask", "result:" + result);
						Intent intent = new Intent(mContext,
								CostOfLivingPayActivity.class);
						String price = result.getString("price");
						String name = result.getString("name");
						// The account is read again from the field, not from this.account, so text
						// edited during the request is what gets forwarded.
						intent.putExtra("account", etAccount.getText()
								.toString());
						intent.putExtra("price", price);
						intent.putExtra("name", name);
						intent.putExtra("project", project);
						intent.putExtra("chargeCompanyName",
								chargeCompanyBean.getName());
						intent.putExtra("chargeCompanyId",
								chargeCompanyBean.getId());
						intent.putExtra("type", chargeCompanyBean.getType());
						startActivity(intent);
					}else if (result != null && result.getInt("status") == Constants.FAIL) {
						// FAIL replies carry their text under the msg key.
						Toast.makeText(mContext, result.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showShort(mContext, "数据加载失败");
				}
			} else {
				ToastUtil.showShort(mContext, "数据加载失败");
			}
		}
	}

	// 实时查询
	class SearchCostTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			if (pd == null) {

				pd = ProgressDialog.createLoadingDialog(mContext,
						"正在查询账号信息");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> paraList = new ArrayList<PostParameter>();

				paraList.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(mContext)));
				// Project, company and account are read from the activity when the task runs
				// rather than captured up front; the company's city must be non-null for its id to
				// be read.
				paraList.add(new PostParameter("query.project", project));
				paraList.add(new PostParameter("query.chargeCompanyId",
						chargeCompanyBean.getId()));
				paraList.add(new PostParameter("query.cityId", chargeCompanyBean.getCity()
						.getId()));
				String number = etAccount.getText().toString();
				paraList.add(new PostParameter("query.number", number));
				paraList.add(new PostParameter("type", chargeCompanyBean.getType()));
				Log.d("AddCostActivity", "query.project:" + project);
				Log.d("AddCostActivity", "query.chargeCompanyId:" + chargeCompanyBean.getId());
				Log.d("AddCostActivity", "query.cityId:" + chargeCompanyBean.getCity()
						.getId());
				Log.d("AddCostActivity", "query.number:" + number);
				Log.d("AddCostActivity", "type:" + chargeCompanyBean.getType());
				result = new BusinessHelper().call("jiaofei/charge-account/search", paraList);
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
					// Same reply handling as SearchPlatformCostTask: SUCCESS forwards price and
					// name, FAIL shows msg.
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						// success
						Intent intent = new Intent(mContext,
								CostOfLivingPayActivity.class);
						String price = result.getString("price");
						String name = result.getString("name");
						intent.putExtra("account", etAccount.getText()
								.toString());
						intent.putExtra("price", price);
						intent.putExtra("name", name);
						intent.putExtra("project", project);
						intent.putExtra("chargeCompanyName",
								chargeCompanyBean.getName());
						intent.putExtra("chargeCompanyId",
								chargeCompanyBean.getId());
						intent.putExtra("type", chargeCompanyBean.getType());
						startActivity(intent);
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						Toast.makeText(mContext, result.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showShort(mContext, "数据加载失败");
				}
			} else {
				ToastUtil.showShort(mContext, "数据加载失败");
			}
		}
	}
}
