/*
 * Water-bill payment screen that either looks up the amount owed on a postpaid account or lets the
 * user type a prepaid amount, then submits a charge record. findView fills the form from the
 * account another screen left in the application cache. If that account's company pays "after",
 * LoadChargeAccountSearch fetches the owed price and contract number. Otherwise the manual amount
 * field is shown instead. The submit click checks the input and runs LoadSaveTask, which posts the
 * record using the chargePrice, contractNo and chargeCompanyId fields written earlier, and
 * onDestroy removes the cached account.
 */
package com.renlera.yinwan.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.bean.ChargeAccountBean;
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

public class CompanyPayWaterActivity extends UIBaseActivity implements View.OnClickListener {
	private TextView tvmoreleft,tvDescription;
	private Button btnmoreright,btnSubmit;
	private LinearLayout llmoreback;
	private EditText etAccount, etAmount, etGoneCompany, etGoneAmount;
	private ChargeAccountBean chargeAccountBean;
	/**
	 * chargePrice is set only by a successful bill search; while it stays null the save sends the
	 * typed amount instead. chargeCompanyId comes from the cached account and must be non-blank
	 * before submit proceeds.
	 */
	private String chargePrice,chargeCompanyId;
	/**
	 * Starts empty so a prepaid save, which never runs the search, still sends a contractNo
	 * parameter with an empty value.
	 */
	private String contractNo = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_pay_water_layout);
		findView();
	}

	@Override
	public void findView() {
		super.findView();
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("水费");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		etAccount = (EditText) findViewById(R.id.etAccount);
		etAmount = (EditText) findViewById(R.id.etAmount);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);

		btnSubmit.setOnClickListener(this);
		etGoneCompany = (EditText) findViewById(R.id.etGoneCompany);
		etGoneAmount = (EditText) findViewById(R.id.etGoneAmount);
		tvDescription = (TextView) findViewById(R.id.tvDescription);

		// Populates the form from the account stored in the application cache under
		// chargeAccountInfo, the same entry onDestroy deletes.
		if (!StringUtil.isBlank(((CommonApplication) getApplicationContext())
				.gethmCache("chargeAccountInfo") + "")) {
			chargeAccountBean = (ChargeAccountBean) ((CommonApplication) getApplicationContext())
					.gethmCache("chargeAccountInfo");
			etAccount.setText(chargeAccountBean.getNumber());
			// Places the cursor after the prefilled account number.
			etAccount.setSelection(etAccount.getText().length());
			chargeCompanyId = chargeAccountBean.getChargeCompany().getId();
			etGoneCompany.setText(chargeAccountBean.getChargeCompany().getName());
			tvDescription.setText(chargeAccountBean.getChargeCompany().getDescription());
			// "after" marks a postpaid company, so the owed amount must come from the server and
			// the spinner stays visible until the search returns. Any other payment value is
			// treated as prepaid and swaps the bill display for the editable amount field.
			if(chargeAccountBean.getChargeCompany().getPayment().equals("after")){//后付
				progressbar.setVisibility(View.VISIBLE);
				new LoadChargeAccountSearch(chargeAccountBean.getCity().getId(),
						chargeAccountBean.getProject(), chargeAccountBean
								.getChargeCompany().getId(), chargeAccountBean
								.getNumber()).execute();
			}else{//预付
				// In the prepaid case etGoneAmount is the field that both the submit check and the
				// save read.
				etAmount.setVisibility(View.GONE);
				etGoneAmount.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void fillData() {
		super.fillData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnSubmit:
			// Taps that Utils reports as a fast double click are ignored, so a double tap does not
			// send the save request twice.
			if(!Utils.isFastDoubleClick()){
				if(StringUtil.isBlank(etAccount.getText().toString())){
					ToastUtil.showShort(CompanyPayWaterActivity.this,"请输入户号");
					return;
				}
				if(StringUtil.isBlank(chargeCompanyId)){
					ToastUtil.showShort(CompanyPayWaterActivity.this,"请选择缴费单位");
					return;
				}
				// The amount check passes if either a searched bill price exists or the user typed
				// an amount. For example, a postpaid account with price set passes even when
				// etGoneAmount is empty.
				if(StringUtil.isBlank(chargePrice) && StringUtil.isBlank(etGoneAmount.getText().toString())){
					ToastUtil.showShort(CompanyPayWaterActivity.this,"请输入缴费金额");
					return;
				}
				new LoadSaveTask().execute();
			}
			break;

		default:
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	};

	/**
	 * Deleting the cache entry means the next time this screen opens, another screen must store an
	 * account there first.
	 */
	protected void onDestroy() {
		super.onDestroy();
		((CommonApplication) getApplicationContext()).deletehmCache("chargeAccountInfo");
	}

	/**
	 * Queries the charge-account search endpoint for a postpaid account's bill. Its fields hold
	 * the constructor arguments, and its chargeCompanyId hides the activity field of the same
	 * name.
	 */
	class LoadChargeAccountSearch extends AsyncTask<String, Void, JSONObject> {
		String cityId, project, chargeCompanyId, number;

		protected LoadChargeAccountSearch(String cityId, String project,
				String chargeCompanyId, String number) {
			this.cityId = cityId;
			this.project = project;
			this.chargeCompanyId = chargeCompanyId;
			this.number = number;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				List<PostParameter> pairs = new ArrayList<PostParameter>();
				pairs.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(CompanyPayWaterActivity.this)));
				pairs.add(new PostParameter("query.cityId", cityId));
				pairs.add(new PostParameter("query.project", project));
				pairs.add(new PostParameter("query.chargeCompanyId",
						chargeCompanyId));
				pairs.add(new PostParameter("query.number", number));

				// A SystemException from the call makes this return null, which onPostExecute
				// reports as a load failure.
				return new BusinessHelper().call("jiaofei/charge-account/search", pairs);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					// On success the price and contract number are stored on the activity for
					// LoadSaveTask to send. A status other than SUCCESS or FAIL leaves the screen
					// as it is.
					if (result.getInt("status") == Constants.SUCCESS) {
						chargePrice = result.getString("price");
						contractNo = result.getString("contractNo");
						progressbar.setVisibility(View.GONE);
						etAmount.setVisibility(View.VISIBLE);
						// The label reads 欠费 + price + 元. The red span starts at index 2, after
						// the two-character prefix, so for price "35.5" it covers indices 2 to 6,
						// which is just the number.
						SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder(
								"欠费" + chargePrice + "元");
						mSpannableStringBuilder.setSpan(
								new ForegroundColorSpan(getResources()
										.getColor(R.color.red)), 2,
								chargePrice.trim().length() + 2,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						etAmount.setText(mSpannableStringBuilder);
						etGoneAmount.setVisibility(View.GONE);
						Toast.makeText(CompanyPayWaterActivity.this,
								result.getString("msg"), Toast.LENGTH_LONG)
								.show();
						fillData();
					} else if (result.getInt("status") == Constants.FAIL) {
						// Android rejects showing a dialog on an activity that was already
						// destroyed while the request ran, so the dialog is skipped in that case.
						if (!isDestroyed()) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									CompanyPayWaterActivity.this);
							builder.setTitle("查询信息")
									.setMessage(result.getString("msg"))
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													// Confirming the dialog also closes the screen,
													// since a failed query leaves no bill to pay.
													finish();
												}
											});
							AlertDialog alert = builder.create();
							alert.show();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyPayWaterActivity.this,
							"数据加载失败", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(CompanyPayWaterActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 缴费异步类
	 */
	class LoadSaveTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			// The loading dialog is created once and reused by later saves. The search task only
			// dismisses it and never shows it.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(
						CompanyPayWaterActivity.this, "请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				List<PostParameter> pairs = new ArrayList<PostParameter>();
				pairs.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(CompanyPayWaterActivity.this)));
				pairs.add(new PostParameter("chargeRecord.project",
						"水费"));
				// A searched bill price takes priority over any typed amount, so in postpaid mode
				// the charged amount is the one the server returned.
				if (!StringUtil.isBlank(chargePrice)) {
					pairs.add(new PostParameter("chargeRecord.amount",
							chargePrice));
				}else {
					pairs.add(new PostParameter("chargeRecord.amount",
							etGoneAmount.getText().toString().trim()));
				}
				pairs.add(new PostParameter("chargeRecord.contractNo",
						contractNo));
				// The fee is always sent as 0.
				pairs.add(new PostParameter("chargeRecord.fee", 0));
				pairs.add(new PostParameter("chargeRecord.account",
						etAccount.getText().toString().trim()));
				// The city id comes from shared preferences, not from the cached account that the
				// search used.
				pairs.add(new PostParameter("chargeRecord.city.id",
						SharedPrefUtil.getcityId(CompanyPayWaterActivity.this)));
				pairs.add(new PostParameter("chargeRecord.chargeCompany.id",
						chargeCompanyId));
				return new BusinessHelper().call(
						"jiaofei/charge-record/save",
						pairs);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return null;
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
						ToastUtil.showShort(CompanyPayWaterActivity.this, "缴费成功");
						// Result code 10 is set only after a successful save, so the calling
						// screen can tell a payment apart from a back press.
						setResult(10);
						finish();
					} else if (result.getInt("status") == Constants.FAIL) {
						// On FAIL the server's message is shown and the screen stays open, so the
						// user can try again.
						ToastUtil.showShort(CompanyPayWaterActivity.this, result.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyPayWaterActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(CompanyPayWaterActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}

}
