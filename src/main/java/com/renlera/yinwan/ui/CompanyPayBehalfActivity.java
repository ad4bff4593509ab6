/*
 * Lets the user pay a bill for one project to a charge company, starting from the
 * ChargeAccountBean passed in the intent, which supplies the project, the account number and a
 * preset company. onCreate builds the views, then LoadChargeCompanyList fetches the companies for
 * the saved city and project and either fills the spinner or shows the not-supported panel with a
 * feedback button. Each edit of the amount shows that amount times 0.99 as the final price. Submit
 * checks the amount and the account, asks for confirmation, and then LoadChargeRecordSaveTask
 * saves the record. chargeCompanyBean is shared state: it is set from the intent, replaced by the
 * first fetched company and then by each spinner pick, and read when the user confirms.
 */
package com.renlera.yinwan.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.CardMoneyActivity;
import com.renlera.yinwan.activity.LoginActivity;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyPayBehalfActivity extends UIBaseActivity implements
		View.OnClickListener {

	private Context mContext;
	private TextView tvmoreleft;
	private Button btnmoreright;
	private LinearLayout llmoreback;
	private TextView tvInfo;
	private EditText etAccount;
	private EditText etPrice;
	private TextView tvFinalPrice;
	private Button btnSubmit;
	private LinearLayout llNoPay;
	private TextView tvProject;
	private Button btnGo;
	Spinner spVerify;
	/**
	 * Backs the spinner adapter; it is cleared and refilled in place after each fetch, so spinner
	 * positions index straight into it.
	 */
	List<ChargeCompanyBean> chargeCompanyList = new ArrayList<ChargeCompanyBean>();
	public ChargeCompanyAdapter chargeCompanyAdapter;
	/**
	 * Passed to setResult only after the server reports a successful save.
	 */
	private static final int RESULTOK = 2231;
	ChargeAccountBean chargeAccountBean;
	/**
	 * Discounted amount with two decimals, rewritten on every amount edit.
	 */
	String finalPrice = "";
	private String project;
	ChargeCompanyBean chargeCompanyBean;
	private ImageView ivRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_pay_behalf_layout);
		mContext = this;
		// The chargeAccountBean extra must be present. project is read before findView because
		// findView writes it into the title and the not-supported text.
		chargeAccountBean = (ChargeAccountBean) getIntent()
				.getSerializableExtra("chargeAccountBean");
		project = chargeAccountBean.getProject();
		chargeCompanyBean=chargeAccountBean.getChargeCompany();
		findView();
		etAccount.setText(chargeAccountBean.getNumber());
		if (chargeCompanyBean != null&&!StringUtil.isBlank(chargeCompanyBean.getName())) {
			tvInfo.setText("可拨打"+chargeCompanyBean.getName()+"热线查询欠费金额");
		}else{
			tvInfo.setText("");
		}
		// Started after findView, so onPostExecute finds the spinner, progress bar and panels
		// already bound.
		new LoadChargeCompanyList().execute();
	}

	public void findView() {
		super.findView();
		ivRight=(ImageView) findViewById(R.id.ivRight);
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText(project);
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		// INVISIBLE rather than GONE, so the button keeps its space in the header layout.
		btnmoreright.setVisibility(View.INVISIBLE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);

		llmoreback.setOnClickListener(this);

		tvInfo = (TextView) findViewById(R.id.tvInfo);

		spVerify = (Spinner) findViewById(R.id.spVerify);
		spVerify.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The picked item becomes the company that submit sends, and the hint text follows
				// it.
				chargeCompanyBean = chargeCompanyList.get(position);
				if (chargeCompanyBean != null&&!StringUtil.isBlank(chargeCompanyBean.getName())) {
					tvInfo.setText("可拨打"+chargeCompanyBean.getName()+"热线查询欠费金额");
				}else{
					tvInfo.setText("");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		etAccount = (EditText) findViewById(R.id.etAccount);
		etAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap moves the cursor to the end of the trimmed text.
				etAccount.setSelection(etAccount.getText().toString().trim()
						.length());
			}
		});
		etPrice = (EditText) findViewById(R.id.etPrice);
		tvFinalPrice = (TextView) findViewById(R.id.tvFinalPrice);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);

		etPrice.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps at most two decimals. For example, "12.345" has 6 - 1 - 2 = 3 digits after
				// the point, so it is cut at indexOf + 3 to "12.34".
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 3);
						etPrice.setText(s);
						etPrice.setSelection(s.length());
					}
				}
				// A lone "." is rewritten to "0.", with the cursor placed after the point at index
				// 2.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					etPrice.setText(s);
					etPrice.setSelection(2);
				}

				// A leading zero may only be followed by a point: "05" is cut back to "0", while
				// "0.5" passes. The setText calls above fire this watcher again on the rewritten
				// text.
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						etPrice.setText(s.subSequence(0, 1));
						etPrice.setSelection(1);
						return;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Reads the field itself rather than s, so it uses whatever text the rewrites in
				// onTextChanged left. For example, 100 gives 100 * 0.99 = 99.0, formatted as
				// "99.00" and shown with the 元 suffix. Blank input clears the label.
				String tempPriceString = etPrice.getText().toString().trim();

				Boolean flag = !StringUtil.isBlank(etPrice.getText()
						.toString().trim());
				if (flag) {
					DecimalFormat df = new DecimalFormat("#0.00");
					Double tempFinalPrice = Double
							.parseDouble(tempPriceString);
					tempFinalPrice = tempFinalPrice * 0.99;
					String endprice = df.format(tempFinalPrice);
					finalPrice = endprice;

					tvFinalPrice.setText(endprice + "元");
				} else {
					tvFinalPrice.setText("");
				}

			}
		});

		llNoPay = (LinearLayout) findViewById(R.id.llNoPay);
		tvProject = (TextView) findViewById(R.id.tvProject);
		tvProject.setText("该地区暂时不支持缴" + project);
		btnGo = (Button) findViewById(R.id.btnGo);

		btnGo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both branches open the feedback page and close this screen. When logged in, the
				// page URL also carries the user's mobile number and a prefilled request naming
				// the location and the project.
				if (SharedPrefUtil.checkLogin(mContext)) {
					Intent feedbackintent = new Intent(mContext,
							UrlWebView.class);
					feedbackintent
							.putExtra(
									"url",
									"http://api.paysite.example/"
											+ "feedback?username="+SharedPrefUtil.getUserBean(mContext).getMobile()+"&content="
											+ "我是"+SharedPrefUtil.getLocationName(mContext)+"业主，我希望开通"+project+"缴费功能。");

					feedbackintent.putExtra("title", "意见反馈");
					startActivity(feedbackintent);
					finish();
				} else {
					Intent feedbackintent = new Intent(mContext,
							UrlWebView.class);
					feedbackintent.putExtra("url", "http://api.paysite.example/" + "feedback");
					feedbackintent.putExtra("title", "意见反馈");
					startActivity(feedbackintent);
					finish();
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
			// Taps that Utils.isFastDoubleClick flags as quick repeats do nothing.
			if (!Utils.isFastDoubleClick()) {
				final String priceString = etPrice.getText().toString().trim();
				final String accountString=etAccount.getText().toString().trim();
				if((StringUtil.isBlank(priceString))){
					ToastUtil.showShort(this, "请输入缴费金额");
					return;
				}
				// The amount is checked before the account, so a blank amount is reported first.
				// Zero or negative values are rejected; for example "0.00" parses to 0.
				Double d=Double.parseDouble(priceString);
				if(d<=0){
					ToastUtil.showShort(mContext, "请输入正确的缴费金额");
					return;
				}
				if (StringUtil.isBlank(accountString)) {
					ToastUtil.showShort(this, "请输入户号");
					break;
				}
				// With no company set, the tap has no visible effect. The dialog shows the raw
				// amount and the discounted label text. Only the 确定 button, registered as the
				// negative button, starts the save.
				if(chargeCompanyBean!=null){
					AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
					builder.setTitle("提示：");
					builder.setMessage("应缴纳："+priceString+"元,9.9折后："+tvFinalPrice.getText().toString());
					builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Passes amount, account and company id as params[0], params[1] and
							// params[2] of the save task.
							new LoadChargeRecordSaveTask().execute(priceString,accountString,chargeCompanyBean.getId());
							dialog.dismiss();
						}
					});
					builder.create().show();
				}


			}
			break;

		default:
			break;
		}

	}

	// 加载缴费单位列表
	class LoadChargeCompanyList extends
			AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null when BusinessHelper throws SystemException, and onPostExecute treats null
			// as a load failure.
			JSONObject object = null;

			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(mContext)));
				parameters.add(new PostParameter("query.cityId",
						SharedPrefUtil.getcityId(mContext)));
				parameters.add(new PostParameter("query.project",project));
				// Filters companies by the saved city id and this screen's project, and sends the
				// stored access token.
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

			if (result != null) {
				try {
					// Status 1 fills the company list. Status 0 means the region has no provider
					// for this project and shows the "not supported" panel. Any other status leaves
					// the progress bar visible; a null result hides it and shows a message.
					if (result.getInt("status") == Constants.SUCCESS) {
						// The first company becomes the default because the spinner opens at
						// position 0. With one company or none, the spinner is made unclickable
						// and the arrow icon is hidden.
						List<ChargeCompanyBean> temp=ChargeCompanyBean.constractList(result.getJSONArray("chargeCompanies"));
						if(temp.size()>0){
							chargeCompanyBean=temp.get(0);
						}
						if(temp.size()>1){
							ivRight.setVisibility(View.VISIBLE);
						}else{
							spVerify.setClickable(false);
							ivRight.setVisibility(View.GONE);
						}
						chargeCompanyList.clear();
						chargeCompanyList.addAll(temp);
						chargeCompanyAdapter = new ChargeCompanyAdapter(
								mContext, chargeCompanyList);
						spVerify.setAdapter(chargeCompanyAdapter);
						progressbar.setVisibility(View.GONE);
						llNoPay.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						// Shows the panel whose button leads to the feedback page for this
						// project.
						progressbar.setVisibility(View.GONE);
						llNoPay.setVisibility(View.VISIBLE);
						ivRight.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();

				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();

				}

			} else {
				progressbar.setVisibility(View.GONE);
				Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	
	//保存缴费
	class LoadChargeRecordSaveTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			// The loading dialog is created on first use and reused by later saves.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(
						CompanyPayBehalfActivity.this, "请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(mContext)));
				parameters.add(new PostParameter("chargeRecord.project", project));
				// The server receives the undiscounted entered amount rather than finalPrice, and
				// a fee of 0.
				parameters.add(new PostParameter("chargeRecord.amount", params[0]));
				parameters.add(new PostParameter("chargeRecord.account", params[1]));
				parameters.add(new PostParameter("chargeRecord.fee", 0));
				// The company id was read from chargeCompanyBean when the user confirmed.
				parameters.add(new PostParameter("chargeRecord.chargeCompany.id", params[2]));
				parameters.add(new PostParameter("chargeRecord.city.id",
						SharedPrefUtil.getcityId(mContext)));
				// Sends the project, amount, account, fee, company id and saved city id with the
				// stored access token.
				object = new BusinessHelper().call(
						"jiaofei/charge-record/save", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the result is examined, so it closes on every
			// outcome, including a null result.
			if (pd != null) {
				pd.dismiss();
			}

			if (result != null) {
				try {
					// On success, the server's message is shown, RESULTOK is set and the screen
					// closes.
					if (result.getInt("status") == Constants.SUCCESS) {
						ToastUtil.showShort(mContext,
								result.getString("msg"));
						setResult(RESULTOK);
						finish();

					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(CompanyPayBehalfActivity.this, result.getString("msg"), Toast.LENGTH_LONG).show();
					}else if(result.getInt("status")==-1){
						Toast.makeText(CompanyPayBehalfActivity.this, result.getString("msg"), Toast.LENGTH_LONG).show();
						if(SharedPrefUtil.checkLogin(CompanyPayBehalfActivity.this)){
							Intent intentMoney = new Intent(
									CompanyPayBehalfActivity.this,
									CardMoneyActivity.class);
							startActivity(intentMoney);
						}else {
							Intent intentLogin = new Intent(
									CompanyPayBehalfActivity.this,
									LoginActivity.class);
							startActivity(intentLogin);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyPayBehalfActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();

				}
			} else {
				// A null result means the request threw SystemException in doInBackground.
				Toast.makeText(CompanyPayBehalfActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}


}
