/*
 * Lets the user pick a charge company and enter an account number for a payment project, then
 * checks that account with the server before opening the payment screen. onCreate reads the
 * project (and, when not opened from "more", a prefilled number), builds the views in findView,
 * then runs LoadChargeCompanyList to fill the spinner or show the "not supported" panel on FAIL.
 * Spinner selection stores chargeCompanyBean, which onClick validates before
 * LoadChargeAcountSeatchTask posts the search and, on SUCCESS, starts CompanyPayRealActivity. Both
 * tasks share the inherited pd dialog field, and the feedback button opens a UrlWebView page and
 * closes this screen.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.UrlWebView;
import com.renlera.yinwan.adapter.ChargeCompanyAdapter;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.bean.ChargeAccountBean;
import com.renlera.yinwan.bean.ChargeCompanyBean;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.Utils;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyPayRealSearchActivity extends UIBaseActivity implements
		OnClickListener {
	private Button btnGo, btnSubmit;
	private TextView tvtittlemore;
	private TextView tvProject,tvmoreleft;
	private LinearLayout llNoPay, llSee,llmoreback;
	private EditText etAccount;
	/**
	 * Backs the spinner adapter by reference, so the list task appends to this same instance
	 * instead of replacing it.
	 */
	private List<ChargeCompanyBean> chargeCompanyList = new ArrayList<ChargeCompanyBean>();
	private ChargeCompanyAdapter chargeCompanyAdapter;
	Context mContext;
	private String project, number;
	private Spinner spVerify;
	/**
	 * Current spinner choice; stays null until the spinner reports a selection, which the submit
	 * handler checks before searching.
	 */
	ChargeCompanyBean chargeCompanyBean;
	private Button btnmoreright;
	ChargeAccountBean chargeAccountBean;
	/**
	 * Read from the "isFromMore" extra, defaulting to false; it decides whether a
	 * ChargeAccountBean extra is expected.
	 */
	Boolean isFromMore=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_pay_realsearch_layout);
		mContext = this;

		isFromMore = getIntent().getBooleanExtra("isFromMore", false);
		//如果从更多中开通查缴费
		//只需展示 project，number为空
		if (isFromMore) {
			// From "more" only the project is passed, so number stays null and the account field
			// is left empty.
			project = getIntent().getStringExtra("project");
		}else {
			//展示project，number
			chargeAccountBean = (ChargeAccountBean) getIntent()
					.getSerializableExtra("chargeAccountBean");
			// This branch requires a ChargeAccountBean extra; its project and number feed the
			// title and the prefilled account field.
			project = chargeAccountBean.getProject();
			number = chargeAccountBean.getNumber();
		}
		// Must run after project and number are set, because findView writes both into the views.
		findView();
		// Started after findView because its onPostExecute uses the adapter, llNoPay, llSee and
		// tvProject created there.
		new LoadChargeCompanyList().execute();
	}

	@Override
	public void findView() {
		super.findView();
		// Stays visible until the company list returns status 1 or 0, or returns no result. On a
		// parse error it is never hidden.
		progressbar.setVisibility(View.VISIBLE);

		tvmoreleft=(TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText(project);
		
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.INVISIBLE);
		llmoreback=(LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		llSee = (LinearLayout) findViewById(R.id.llSee);
		btnGo = (Button) findViewById(R.id.btnGo);
		btnGo.setOnClickListener(this);
		tvtittlemore = (TextView) findViewById(R.id.tvtittlemore);
		etAccount = (EditText) findViewById(R.id.etAccount);
		etAccount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves the cursor to the trimmed text length; for "123  " (length 5) it lands at
				// 3, right after the digits.
				etAccount.setSelection(etAccount.getText().toString().trim()
						.length());
			}
		});
		// Prefills only when a number came from the ChargeAccountBean, with the cursor placed at
		// the end.
		if (!StringUtil.isBlank(number)) {
			etAccount.setText(number);
			etAccount.setSelection(number.length());
		}

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		
		chargeCompanyAdapter = new ChargeCompanyAdapter(this,
				chargeCompanyList);

		spVerify = (Spinner) findViewById(R.id.spVerify);
		spVerify.setAdapter(chargeCompanyAdapter);
		spVerify.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Takes the bean at the same position in chargeCompanyList, which is the list the
				// adapter displays.
				chargeCompanyBean = chargeCompanyList.get(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 没有该功能条件下显示
		tvProject = (TextView) findViewById(R.id.tvProject);
		llNoPay = (LinearLayout) findViewById(R.id.llNoPay);
		tvProject = (TextView) findViewById(R.id.tvProject);
		// Set here in advance and set again on a FAIL status, so the panel shows the project name
		// whenever it is made visible.
		tvProject.setText("该地区暂时不支持缴" + project);
		btnGo = (Button) findViewById(R.id.btnGo);

		btnGo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Logged-in users get a feedback link carrying their mobile, location name and the
				// project; others get the bare page. Both paths finish this screen after
				// launching.
				if (SharedPrefUtil.checkLogin(mContext)) {
					Intent feedbackintent = new Intent(
							mContext, UrlWebView.class);
					feedbackintent.putExtra(
							"url",
							"http://api.service.example/feedback"
									+ "?username="
									+ SharedPrefUtil.getUserBean(mContext)
											.getMobile()
									+ "&content=我是"
									+ SharedPrefUtil.getLocationName(mContext)
									+ "业主，我希望开通" + project + "缴费功能。");
					feedbackintent.putExtra("title", "意见反馈");
					startActivity(feedbackintent);
					finish();
				} else {
					Intent feedbackintent = new Intent(
							mContext, UrlWebView.class);
					feedbackintent.putExtra("url", "http://api.service.example/feedback");
					feedbackintent.putExtra("title", "意见反馈");
					startActivity(feedbackintent);
					finish();
				}
				
			}
		});

	}

	@Override
	public void fillData() {
		super.fillData();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			// Taps that Utils.isFastDoubleClick flags are dropped so a burst of taps does not
			// start several searches.
			if (Utils.isFastDoubleClick()) {
				return;
			} else {
				// The account is checked before the company, so an empty field is reported first
				// even when no company is chosen either.
				if (StringUtil.isBlank(etAccount.getText().toString())) {
					ToastUtil.showShort(this, "请输入户号");
				} else if (chargeCompanyBean == null) {
					ToastUtil.showShort(this, "请选择缴费单位");
				} else {
					new LoadChargeAcountSeatchTask().execute();
				}
			}
			break;
		case R.id.btnGo:

			if (SharedPrefUtil.checkLogin(this)) {
			Intent feedbackintent = new Intent(this,
					UrlWebView.class);
			feedbackintent.putExtra("url", "http://api191.service.example/feedback"
							+ "?username="
							+ SharedPrefUtil.getUserBean(this).getMobile()
							+ "&content=我是"
							+ SharedPrefUtil.getLocationName(this)
							+ "业主，我希望开通" + project + "缴费功能");
			feedbackintent.putExtra("title", "意见反馈");
			startActivity(feedbackintent);
			finish();
			} else {
				Intent feedbackintent = new Intent(this, UrlWebView.class);
				feedbackintent.putExtra("url", "http://api191.service.example/feedback");
				feedbackintent.putExtra("title", "意见反馈");
				startActivity(feedbackintent);
				finish();
			}
			break;
			
		case R.id.llmoreback:
			// The back area only closes this screen; no result is returned.
			finish();
			break;	
		default:
			break;
		}
	}

	/**
	 * Checks the entered account against the chosen company; it runs only after onClick has
	 * confirmed both are present.
	 */
	class LoadChargeAcountSeatchTask extends
			AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			// Overwrites the shared pd field, so onPostExecute dismisses whichever dialog was
			// created last.
			pd = ProgressDialog.createLoadingDialog(mContext, "请稍后……");
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null when the call throws SystemException; onPostExecute then dismisses the
			// dialog and shows a load failure message.
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(mContext)));
				parameters.add(new PostParameter("query.cityId",
						SharedPrefUtil.getcityId(mContext)));
				parameters.add(new PostParameter("query.project", project));
				// Uses chargeCompanyBean as it is when the task runs, so the spinner choice at tap
				// time decides the company id sent.
				parameters.add(new PostParameter("query.chargeCompanyId",
						chargeCompanyBean.getId()));
				parameters.add(new PostParameter("query.number", etAccount.getText().toString()));
				object = new BusinessHelper().call(
						"jiaofei/charge-account/search", parameters);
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
					// Only SUCCESS and FAIL are handled; any other status closes the dialog with
					// no message. A missing "status" key throws JSONException and shows the load
					// failure toast.
					if (result.getInt("status") == Constants.SUCCESS) {
						Intent intent = new Intent(mContext,
								CompanyPayRealActivity.class);
						intent.putExtra("account", etAccount.getText()
								.toString());
						intent.putExtra("project", project);
						intent.putExtra("chargeCompanyName",
								chargeCompanyBean.getName());
						intent.putExtra("chargeCompanyId",
								chargeCompanyBean.getId());
						// This screen stays open underneath, so returning from the payment screen
						// lands back on the search form.
						startActivity(intent);

					} else if (result.getInt("status") == Constants.FAIL) {
						// On FAIL the server's "msg" text is shown directly to the user.
						Toast.makeText(mContext, result.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	// 获取物业缴费单位情况
	class LoadChargeCompanyList extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.createLoadingDialog(mContext, "加载缴费单位……");
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(mContext)));
				parameters.add(new PostParameter("query.cityId",
						SharedPrefUtil.getcityId(mContext)));
				// Only token, city and project are sent, so the company list depends on the stored
				// city and this screen's project.
				parameters.add(new PostParameter("query.project", project));
				object = new BusinessHelper().call(
						"jiaofei/charge-company/search", parameters);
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
					if (result.getInt("status") == Constants.SUCCESS) {
						// Appends to the list the adapter already holds; notifyDataSetChanged then
						// lets the spinner show the new entries. ChargeCompanyBean.constractList
						// may throw SystemException, handled below.
						chargeCompanyList.addAll(ChargeCompanyBean
								.constractList(result
										.getJSONArray("chargeCompanies")));
						chargeCompanyAdapter.notifyDataSetChanged();

						progressbar.setVisibility(View.GONE);
						llNoPay.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						// FAIL swaps the search form (llSee) for the llNoPay panel with the
						// feedback button.
						llNoPay.setVisibility(View.VISIBLE);
						progressbar.setVisibility(View.GONE);
						//暂时不支持缴费单位情况下
						llSee.setVisibility(View.GONE);
						tvProject.setText("该地区暂时不支持缴" + project);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyPayRealSearchActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(CompanyPayRealSearchActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
				}
			} else {
				// With no response at all the progress bar is hidden, but the form stays as it was
				// and the spinner remains empty.
				progressbar.setVisibility(View.GONE);
				Toast.makeText(CompanyPayRealSearchActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}

}
