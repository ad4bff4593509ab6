/*
 * Shows the electricity bill payment screen for an account record that an earlier screen left in
 * the application cache under "chargeAccountInfo". findView reads that record and fills the
 * account number, company name and description. If the company's payment mode is "after",
 * LoadChargeAccountSearch asks the server for the amount owed and the contract number; otherwise
 * the user types the amount into etGoneAmount. Pressing submit checks the inputs and runs
 * LoadSaveTask, which posts a charge record and, on success, returns result code 10 and closes the
 * screen. onDestroy removes the cached record, so each visit needs the earlier screen to store it
 * again.
 */
package com.renlera.yinwan.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

/**
 * 支付电费/缴纳电费
 * 
 */
public class CompanyPayElectricityActivity extends UIBaseActivity implements
		View.OnClickListener {

	/**
	 * Assigned only from the application cache in findView; LoadSaveTask reads the city id from
	 * it.
	 */
	private ChargeAccountBean chargeAccountBean;

	// 顶部视图
	private TextView tvmoreleft;
	private Button btnmoreright;
	private LinearLayout llmoreback;

	private EditText etAccount;// 户号
	private EditText etAmount;// 缴费金额
	private EditText etGoneAmount;// 缴费金额
	private EditText etGoneCompany;// 缴费单位(已知缴费单位)
	private LinearLayout llAmount;

	private Button btnSubmit;
	private TextView tvDescription;

	/**
	 * Assigned only from chargeAccountBean, so a non-blank value at submit also means the bean was
	 * loaded.
	 */
	private String chargeCompanyId;// 收费单位ID
	/**
	 * Stays null unless the account search succeeds; when it is not blank, the save request uses
	 * it instead of the typed amount.
	 */
	private String chargePrice;// 实际缴费金额

	/**
	 * Starts as "" so the save request still carries a contract number when no search has filled
	 * it in, as in the prepaid branch.
	 */
	private String contractNo = "";// 合同号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_pay_electricity_layout);

		findView();
	}

	@Override
	public void findView() {
		super.findView();

		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("电费");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		etAccount = (EditText) findViewById(R.id.etAccount);
		etAmount = (EditText) findViewById(R.id.etAmount);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		etGoneAmount = (EditText) findViewById(R.id.etGoneAmount);
		llAmount = (LinearLayout) findViewById(R.id.llAmount);
		etGoneCompany = (EditText) findViewById(R.id.etGoneCompany);
		tvDescription = (TextView) findViewById(R.id.tvDescription);

		// Converts the cached entry to a string and tests it with StringUtil.isBlank, so the
		// fields are only filled when that string is not blank.
		if (!StringUtil.isBlank(""
				+ ((CommonApplication) this.getApplicationContext())
						.gethmCache("chargeAccountInfo"))) {
			this.chargeAccountBean = (ChargeAccountBean) ((CommonApplication) this
					.getApplicationContext()).gethmCache("chargeAccountInfo");
			etAccount.setText(chargeAccountBean.getNumber());
			etAccount.setSelection(etAccount.getText().length());
			chargeCompanyId = chargeAccountBean.getChargeCompany().getId();

			etGoneCompany.setText(chargeAccountBean.getChargeCompany()
					.getName());
			tvDescription.setText(chargeAccountBean.getChargeCompany()
					.getDescription());
			// "after" means the amount comes from the server: the progress bar stays visible until
			// LoadChargeAccountSearch finishes. Any other mode hides etAmount and shows
			// etGoneAmount for manual entry.
			if (chargeAccountBean.getChargeCompany().getPayment()
					.equals("after")) {
				progressbar.setVisibility(View.VISIBLE);
				new LoadChargeAccountSearch(chargeAccountBean.getCity().getId(),
						chargeAccountBean.getProject(), chargeAccountBean
								.getChargeCompany().getId(), chargeAccountBean
								.getNumber()).execute();
			} else {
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
			// Only runs the checks and the save when Utils.isFastDoubleClick reports false. This
			// stops two quick taps from starting two save requests.
			if (!Utils.isFastDoubleClick()) {
				if (StringUtil.isBlank(etAccount.getText().toString())) {
					ToastUtil.showShort(this, "请输入户号");
					return;
				}
				if (StringUtil.isBlank(chargeCompanyId)) {
					ToastUtil.showShort(this, "请选择缴费单位");
					return;
				}
				// The amount check passes if either the searched price or the typed amount is
				// present, because LoadSaveTask falls back from the first to the second.
				if (StringUtil.isBlank(chargePrice)
						&& StringUtil.isBlank(etGoneAmount.getText().toString())) {
					ToastUtil.showShort(this, "请输入缴费金额");
					return;
				}

				new LoadSaveTask().execute();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Clears the shared cache entry so a later payment screen does not pick up this account.
		super.onDestroy();
		((CommonApplication) this.getApplicationContext())
				.deletehmCache("chargeAccountInfo");
	}

	/**
	 * Looks up the bill for one account and stores the returned price and contract number in the
	 * activity fields. The submit request needs both.
	 */
	class LoadChargeAccountSearch extends AsyncTask<String, Void, JSONObject> {

		String cityId;
		String project;
		/**
		 * Shadows the activity's field of the same name; inside this task it is the value passed
		 * to the constructor.
		 */
		String chargeCompanyId;
		String number;

		protected LoadChargeAccountSearch(String cityId, String project,
				String chargeCompanyId, String number) {
			super();
			this.cityId = cityId;
			this.project = project;
			this.chargeCompanyId = chargeCompanyId;
			this.number = number;
		}

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Runs off the main thread. A SystemException from BusinessHelper.call is printed and
		 * turned into a null result, which onPostExecute reports as a load failure.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				List<PostParameter> p = new ArrayList<PostParameter>();
				p.add(new PostParameter("accessToken",
						SharedPrefUtil
								.getToken(CompanyPayElectricityActivity.this)));
				p.add(new PostParameter("query.cityId", cityId));
				p.add(new PostParameter("query.project", project));
				p.add(new PostParameter("query.chargeCompanyId",
						chargeCompanyId));
				p.add(new PostParameter("query.number", number));

				BusinessHelper res = new BusinessHelper();
				JSONObject result = res
						.call("jiaofei/charge-account/search", p);
				return result;
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Dismisses the shared dialog in case LoadSaveTask showed it; this task itself only
			// uses the progress bar.
			if (pd != null) {
				pd.dismiss();
			}

			if (result != null) {
				try {
					// Only SUCCESS and FAIL are handled. Any other status leaves the progress bar
					// showing and changes nothing.
					if (result.getInt("status") == Constants.SUCCESS) {
						// getString throws JSONException when "price" or "contractNo" is missing,
						// which leads to the failure toast below.
						chargePrice = result.getString("price");
						contractNo = result.getString("contractNo");
						if (!StringUtil.isBlank(chargePrice)) {
							etAmount.setText(chargePrice);
						}
						progressbar.setVisibility(View.GONE);
						// Shows the server amount in llAmount and hides the manual field, so the
						// amount paid cannot be typed in this mode.
						llAmount.setVisibility(View.VISIBLE);
						etGoneAmount.setVisibility(View.GONE);
						Toast.makeText(CompanyPayElectricityActivity.this,
								result.getString("msg"), Toast.LENGTH_LONG)
								.show();
					} else if (result.getInt("status") == Constants.FAIL) {
						// Skips the dialog once the activity is destroyed, because a dialog cannot
						// be attached to a destroyed window. Confirming the dialog closes the
						// screen, since no amount is known.
						if (!isDestroyed()) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									CompanyPayElectricityActivity.this);
							builder.setTitle("查询信息")
									.setMessage(result.getString("msg"))
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													finish();
												}
											});
							AlertDialog alert = builder.create();
							alert.show();
						}
					}
				} catch (JSONException e) {
					// Covers missing or mistyped keys in the reply. It shows the same message as a
					// null result.
					e.printStackTrace();
					Toast.makeText(CompanyPayElectricityActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(CompanyPayElectricityActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Posts the charge record, using the shared progress dialog during the request.
	 */
	class LoadSaveTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			// Creates the loading dialog on first use and reuses it after that; both tasks dismiss
			// the same pd field.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(
						CompanyPayElectricityActivity.this, "请稍后...");
			}
			pd.show();

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {

				List<PostParameter> p = new ArrayList<PostParameter>();
				p.add(new PostParameter("accessToken",
						SharedPrefUtil
								.getToken(CompanyPayElectricityActivity.this)));
				p.add(new PostParameter("chargeRecord.project", "电费"));// 项目
				// For example, if the search returned price "120.00", that string is sent and
				// etGoneAmount is ignored. If the search never ran, the trimmed typed text is
				// sent.
				if (!StringUtil.isBlank(chargePrice)) {
					p.add(new PostParameter("chargeRecord.amount", chargePrice));// 缴费金额(非“已知缴费单位”时需要单独输入)(元)
				} else {
					p.add(new PostParameter("chargeRecord.amount", etGoneAmount
							.getText().toString().trim()));// 缴费金额(非“已知缴费单位”时需要单独输入)(元)
				}

				p.add(new PostParameter("chargeRecord.contractNo", contractNo));// 合同号
				// The handling fee is always sent as 0.
				p.add(new PostParameter("chargeRecord.fee", 0));// 手续费(元)
				p.add(new PostParameter("chargeRecord.account", etAccount
						.getText().toString().trim()));// 账号
				// Reads the city id from the cached account bean, not from stored preferences.
				p.add(new PostParameter("chargeRecord.city.id",
						chargeAccountBean.getCity().getId()));// 城市ID
				p.add(new PostParameter("chargeRecord.chargeCompany.id",
						chargeCompanyId));// 收费单位ID

				BusinessHelper res = new BusinessHelper();
				JSONObject result = res.call("jiaofei/charge-record/save",
						p);

				return result;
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

			// A null result only dismisses the dialog here; no message is shown.
			if (result != null) {
				try {
					// Result code 10 tells the calling screen that payment went through. Any
					// status other than SUCCESS or FAIL does nothing.
					if (result.getInt("status") == Constants.SUCCESS) {
						ToastUtil.showShort(
								CompanyPayElectricityActivity.this, "缴费成功");
						setResult(10);
						finish();
					} else if (result.getInt("status") == Constants.FAIL) {
						ToastUtil.showShort(
								CompanyPayElectricityActivity.this,
								result.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyPayElectricityActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

}
