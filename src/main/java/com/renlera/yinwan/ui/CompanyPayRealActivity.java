/*
 * Lets the user pay a project's charge company by entering an account number and an amount.
 * onCreate reads the project, company name, company id and account from the launching Intent and
 * builds the views in findView. It then starts LoadChargeCompanyList, which fills the spinner's
 * list from "jiaofei/charge-company/search". The price field's watcher keeps finalPrice up to
 * date. The submit button checks the fields and runs LoadChargeRecordSaveTask, which posts
 * finalPrice, the account and the Intent's company id to "jiaofei/charge-record/save".
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.CardMoneyActivity;
import com.renlera.yinwan.activity.LoginActivity;
import com.renlera.yinwan.adapter.ChargeCompanyAdapter;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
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

public class CompanyPayRealActivity extends UIBaseActivity implements
		View.OnClickListener {
	private TextView tvmoreleft;
	private Button btnmoreright;
	private LinearLayout llmoreback;
	ChargeCompanyBean chargeCompanyBean;
	private Context mContext;
	private Button btnSubmit;
	private TextView tvChargeCompanyName, tvFinalPrice;
	private EditText etAccount, etPrice;
	private String chargeCompanyId, chargeCompanyName, project;
	/**
	 * Backs chargeCompanyAdapter as the same list object. LoadChargeCompanyList refills it in
	 * place, so the adapter only needs notifyDataSetChanged to show new data.
	 */
	List<ChargeCompanyBean> chargeCompanyList = new ArrayList<ChargeCompanyBean>();
	public ChargeCompanyAdapter chargeCompanyAdapter;
	Spinner spVerify;
	/**
	 * Null until the price text matches the number pattern in the watcher. onClick refuses to
	 * submit while it is null.
	 */
	Double finalPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_pay_real_layout);
		mContext = this;
		// getStringExtra returns null for a missing extra. The title and both requests then carry
		// a null project.
		project = getIntent().getStringExtra("project");
		chargeCompanyName = getIntent().getStringExtra("chargeCompanyName");
		chargeCompanyId = getIntent().getStringExtra("chargeCompanyId");
		// findView must run before the load task starts, because its onPostExecute notifies
		// chargeCompanyAdapter, which findView creates.
		findView();
		new LoadChargeCompanyList().execute();

	}

	@Override
	public void findView() {
		super.findView();
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText(project);
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		// INVISIBLE hides the button but keeps its space in the layout.
		btnmoreright.setVisibility(View.INVISIBLE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvChargeCompanyName = (TextView) findViewById(R.id.tvChargeCompanyName);
		if (!StringUtil.isBlank(chargeCompanyName)) {
			tvChargeCompanyName.setText(chargeCompanyName);
		}
		chargeCompanyAdapter = new ChargeCompanyAdapter(mContext,
				chargeCompanyList);
		spVerify = (Spinner) findViewById(R.id.spVerify);
		spVerify.setAdapter(chargeCompanyAdapter);
		spVerify.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Only updates chargeCompanyBean. The submit request takes its company id from
				// chargeCompanyId, read from the Intent.
				chargeCompanyBean = chargeCompanyList.get(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		tvChargeCompanyName.setOnClickListener(this);
		etAccount = (EditText) findViewById(R.id.etAccount);
		etAccount.setText(getIntent().getStringExtra("account"));
		etPrice = (EditText) findViewById(R.id.etPrice);
		tvFinalPrice = (TextView) findViewById(R.id.tvFinalPrice);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		// Runs whatever the blank check above decided, so a null name leaves the label empty.
		tvChargeCompanyName.setText(chargeCompanyName);
		etPrice.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only text the pattern allows, a whole or decimal number, is priced. For any
				// other input, such as empty text, finalPrice and the label are cleared.
				String tempPriceString = etPrice.getText().toString().trim();
				// For example "12" and "12.5" match, while ".5", "12." and "-3" do not and clear
				// the price.
				Boolean flag = tempPriceString.matches("[0-9]+(\\.[0-9]+)?");
				if (flag) {
					Double enteredPrice = Double
							.parseDouble(tempPriceString);
					// The submitted amount is the entered amount times 0.99, to the cent. For
					// example, 100 gives 99.0, shown as "99.0元", and 96 gives 95.04.
					Double tempFinalPrice = Math.round(enteredPrice * 0.99 * 100) / 100.0;
					finalPrice = tempFinalPrice;
					tvFinalPrice.setText(tempFinalPrice + "元");

				} else {
					finalPrice = null;
					tvFinalPrice.setText("");
				}
			}
		});
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnSubmit:
			if (!Utils.isFastDoubleClick()) {

				String priceString = etPrice.getText().toString();
				String accountString = etAccount.getText().toString();
				// Checks run in order: price text, account text, then finalPrice. Text such as
				// "abc" passes the blank check but stops at the null finalPrice with the same
				// toast.
				if (StringUtil.isBlank(priceString)) {
					ToastUtil.showShort(this, "请输入缴费金额");
					return;
				}
				if (StringUtil.isBlank(accountString)) {
					ToastUtil.showShort(this, "请输入户号");
					return;
				}
				if (finalPrice == null) {
					ToastUtil.showShort(this, "请输入缴费金额");
					return;
				}
				// Every task argument is a string: finalPrice + "" turns 99.0 into "99.0". The
				// order must match doInBackground, which reads amount, account and company id as
				// params[0], [1] and [2].
				new LoadChargeRecordSaveTask().execute(finalPrice + "",
						accountString, chargeCompanyId);
			}
			break;
		default:
			break;
		}
	}

	class LoadChargeCompanyList extends
			AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(mContext)));
				parameters.add(new PostParameter("locationId",
						SharedPrefUtil.getLocationId(mContext)));
				parameters.add(new PostParameter("query.project", project));
				object = new BusinessHelper().call(
						"jiaofei/charge-company/search", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			// Returns null when the call throws, and onPostExecute then shows a load error.
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						List<ChargeCompanyBean> temp = ChargeCompanyBean
								.constractList(result
										.getJSONArray("chargeCompanies"));
						// The first company is preselected when the result has any. An empty
						// result still clears the list below.
						if (temp.size() > 0) {
							chargeCompanyBean = temp.get(0);
						}
						chargeCompanyList.clear();
						chargeCompanyList.addAll(temp);
						chargeCompanyAdapter.notifyDataSetChanged();


					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(mContext, result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
			}
		}

	}

	class LoadChargeRecordSaveTask extends
			AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			// The dialog is created once and reused by later submissions from this activity.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(mContext, "请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(mContext)));
				parameters
						.add(new PostParameter("chargeRecord.project", project));
				parameters
						.add(new PostParameter("chargeRecord.amount", params[0]));
				parameters.add(new PostParameter("chargeRecord.account",
						params[1]));
				// The fee is always sent as 0, whatever the difference between the entered amount
				// and finalPrice.
				parameters.add(new PostParameter("chargeRecord.fee", 0));
				parameters.add(new PostParameter(
						"chargeRecord.chargeCompany.id", params[2]));
				parameters.add(new PostParameter("chargeRecord.city.id",
						SharedPrefUtil.getcityId(mContext)));
				object = new BusinessHelper().call("jiaofei/charge-record/save",
						parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			// Dismissed before the result is read, so the dialog closes on every outcome,
			// including a null result.
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						ToastUtil.showShort(mContext, result.getString("msg"));
						// Closing the activity on success returns the user to the previous screen.
						finish();

					} else if (result.getInt("status") == Constants.FAIL) {
						ToastUtil.showShort(mContext, result.getString("msg"));
					} else if (result.getInt("status") == -1) {
						Toast.makeText(mContext, result.getString("msg"),
								Toast.LENGTH_LONG).show();
						if (SharedPrefUtil.checkLogin(mContext)) {
							Intent intentMoney = new Intent(mContext,
									CardMoneyActivity.class);
							startActivity(intentMoney);

						} else {
							Intent intentLogin = new Intent(mContext,
									LoginActivity.class);
							startActivity(intentLogin);

						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
				}
			} else {
				// Reached when doInBackground caught a SystemException and returned null.
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
			}
		}

	}
}
