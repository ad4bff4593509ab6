/*
 * Lets the user pay one charge project, named by the intent extra "project", in the saved city.
 * onCreate wires the views in findView and starts LoadChargeCompanyList, which fills the shared
 * chargeCompanylist behind the spinner. Choosing a company resets the query state. For "after"
 * companies with an account number, choosing one (or pressing search in the account field) runs
 * LoadChargeAccountSearch, which stores chargePrice and contractNo and locks the fields. The
 * submit button checks the inputs and then runs LoadSaveTask. The async tasks share the inherited
 * pd dialog and progressbar and the activity fields chargeCompanyId, chargePrice, contractNo,
 * payment and canSearch.
 */
package com.renlera.yinwan.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.UrlWebView;
import com.renlera.yinwan.activity.VerifyLocationActivity;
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

public class CompanyPayAccountActivity extends UIBaseActivity implements View.OnClickListener {
	/** 列表 */
	private Spinner spVerify;
	/** 适配器 */
	private MyListAdapter mylistAdapter;
	/** 列表集合 */
	private List<ChargeCompanyBean> chargeCompanylist = new ArrayList<ChargeCompanyBean>();
	/** 更多返回 */
	private LinearLayout llmoreback;
	/** 右侧按钮 */
	private Button btnmoreright;
	/** 更多显示项目名 */
	private TextView tvmoreleft;
	/** 意见反馈 */
	private Button btnGo;
	/** 项目名称 */
	private TextView tvProject;
	/** 抬头 */
	private TextView tvtittlemore;
	/** 户号 */
	private EditText etAccount;
	/** 缴费金额 */
	private EditText etGoneAmount;
	/** 确认缴费 */
	private Button btnSubmit;
	/** 没有开通显示 */
	private LinearLayout llNoSee;
	/** 正常显示 */
	private LinearLayout llSee;
	/** 描述 */
	private TextView tvDescription;
	/**
	 * Set to the first company's id when the list loads, then to each spinner selection; sent by
	 * both the account search and the save request.
	 */
	private String chargeCompanyId;//缴费单位ID
	/**
	 * Stays null or blank until a successful account search; while non-blank it is the amount
	 * LoadSaveTask sends, ahead of either amount field.
	 */
	private String chargePrice;//应缴费用
	private String chargeCompanyPayment;//缴费方式（"after"为后缴费）
	private String project;//项目名称
	/**
	 * Set true on every spinner selection and false once the editor action has searched or shown
	 * the not-after toast, so repeated Enter presses on the same selection do nothing more.
	 */
	private Boolean canSearch = true;//用于判断是否重新查询
	private EditText etAmount;//缴费金额
	/**
	 * False only while the selected company is "after" and no search has been started for it; the
	 * submit button refuses to save while it is false.
	 */
	private Boolean payment = true;//是否可以提交缴费
	/**
	 * Reset to empty on each selection and filled from a successful search; always sent with the
	 * save request, even when empty.
	 */
	private String contractNo="";//合同号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_pay_account_layout);
		// Read before findView, which writes it into the title view.
		project = getIntent().getStringExtra("project");
		findView();
		// Runs asynchronously, so the spinner stays empty until the company list returns.
		new LoadChargeCompanyList(project).execute();
	}

	public void findView() {
		super.findView();
		// Shown here and hidden by a successful list load, a FAIL list response or a successful
		// search.
		progressbar.setVisibility(View.VISIBLE);
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText(project);
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.INVISIBLE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		llNoSee = (LinearLayout) findViewById(R.id.llNoSee);
		llSee = (LinearLayout) findViewById(R.id.llSee);
		btnGo = (Button) findViewById(R.id.btnGo);
		btnGo.setOnClickListener(this);
		tvtittlemore = (TextView) findViewById(R.id.tvtittlemore);
		tvProject = (TextView) findViewById(R.id.tvProject);
		etAccount = (EditText) findViewById(R.id.etAccount);
		etAmount = (EditText) findViewById(R.id.etAmount);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		tvDescription = (TextView) findViewById(R.id.tvDescription);
		// The adapter reads chargeCompanylist directly, so refilling that list and calling
		// notifyDataSetChanged is enough to refresh the spinner.
		mylistAdapter = new MyListAdapter(this);
		spVerify = (Spinner) findViewById(R.id.spVerify);
		spVerify.setAdapter(mylistAdapter);
		spVerify.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// False for the first callback, which the spinner makes for its initial selection
			// after the list loads, so no toast appears then; later selections with a blank
			// account show "户号不能为空".
			Boolean userSelected =false;
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				canSearch = true;
				// A non-blank chargePrice means an earlier search filled the read-only etAmount,
				// so clear it and switch back to the editable etGoneAmount.
				if (!StringUtil.isBlank(chargePrice)) {
					etAmount.setText("");
					etAmount.setVisibility(View.GONE);
					etGoneAmount.setVisibility(View.VISIBLE);
				}
				chargePrice = null;
				contractNo = "";
				chargeCompanyId = chargeCompanylist.get(position).getId();
				chargeCompanyPayment = chargeCompanylist.get(position).getPayment();
				// Non-"after" companies may submit at once; "after" companies must run a search
				// first.
				payment = !chargeCompanyPayment.equals("after");
				tvDescription.setText(chargeCompanylist.get(position).getDescription());
				// With an account number already typed, an "after" company is searched straight
				// away; payment turns true when the search starts, not when it succeeds.
				if (!StringUtil.isBlank(etAccount.getText().toString().trim())&&
						chargeCompanyPayment.equals("after")) {
					payment = true;
					new LoadChargeAccountSearch(SharedPrefUtil.getcityId(CompanyPayAccountActivity.this), project, chargeCompanyId, etAccount.getText().toString().trim()).execute();
					// The loading dialog is created lazily and reused by the search and save
					// tasks.
					if (pd == null) {
						pd = ProgressDialog.createLoadingDialog(
								CompanyPayAccountActivity.this, "请稍后...");
					}
					pd.show();
				}else if (!chargeCompanyPayment.equals("after")&&userSelected) {
					Toast.makeText(CompanyPayAccountActivity.this, "该公司不支持后缴费，无需查询", Toast.LENGTH_LONG).show();
				}else if (StringUtil.isBlank(etAccount.getText().toString().trim())&&userSelected) {
					Toast.makeText(CompanyPayAccountActivity.this, "户号不能为空", Toast.LENGTH_LONG).show();
				}
				userSelected = true;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// The spinner listener reads etGoneAmount only when chargePrice is non-blank, which first
		// happens after a search has finished.
		etGoneAmount = (EditText) findViewById(R.id.etGoneAmount);
		etAccount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Reacts both to the keyboard's search action and to a hardware Enter key event.
				if (actionId == EditorInfo.IME_ACTION_SEARCH ||
						(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if (canSearch&&!StringUtil.isBlank(etAccount.getText().toString().trim())&&!StringUtil.isBlank(chargeCompanyPayment)&&
							chargeCompanyPayment.equals("after")) {
						payment = true;
						new LoadChargeAccountSearch(SharedPrefUtil.getcityId(CompanyPayAccountActivity.this), project, chargeCompanyId, etAccount.getText().toString().trim()).execute();
						if (pd == null) {
							pd = ProgressDialog.createLoadingDialog(
									CompanyPayAccountActivity.this, "请稍后...");
						}
						canSearch = false;
						pd.show();
					}else if (StringUtil.isBlank(chargeCompanyPayment)) {
						Toast.makeText(CompanyPayAccountActivity.this, "缴费单位为空", Toast.LENGTH_LONG).show();
					}else if (canSearch&&!chargeCompanyPayment.equals("after")) {
						canSearch = false;
						Toast.makeText(CompanyPayAccountActivity.this, "该公司不支持后缴费，无需查询", Toast.LENGTH_LONG).show();
					}
					// The action is consumed even when no branch applies, such as a second Enter
					// after canSearch went false.
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Only delegates to the base class; the search task calls it after a successful query.
	 */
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
			// Skips the click when Utils reports it as a fast repeat, so one tap does not start
			// two saves.
			if (!Utils.isFastDoubleClick()) {
				if (StringUtil.isBlank(etAccount.getText().toString())) {
					ToastUtil.showShort(this, "请输入户号");
				} else if (StringUtil.isBlank(chargeCompanyId)) {
					ToastUtil.showShort(this, "请选择缴费单位");
				} else if (!payment) {
					ToastUtil.showShort(this, "后缴费项目，请查询再缴费");
				} else if (StringUtil.isBlank(chargePrice)&&StringUtil.isBlank(etGoneAmount.getText().toString())&&StringUtil.isBlank(etAmount.getText().toString())) {
					ToastUtil.showShort(this, "请输入缴费金额");
				}else{
					new LoadSaveTask().execute();
				}
			}
			break;
		case R.id.btnGo:
			// A logged-in user gets the feedback page with the mobile number and a prefilled
			// request naming the location and project; others get the bare page. Both branches
			// close this screen.
			Intent feedbackintent = null;
			if (SharedPrefUtil.checkLogin(CompanyPayAccountActivity.this)) {
				feedbackintent = new Intent(CompanyPayAccountActivity.this, UrlWebView.class);
				feedbackintent.putExtra("url",
						"http://api.service.example/feedback?username="+SharedPrefUtil.getUserBean(this).getMobile()+
						"&content=我是"+SharedPrefUtil.getLocationName(this)+"业主，我希望开通"+project+"缴费功能");
				feedbackintent.putExtra("title", "意见反馈");
				startActivity(feedbackintent);
				finish();
			} else {
				feedbackintent = new Intent(CompanyPayAccountActivity.this, UrlWebView.class);
				feedbackintent.putExtra("url",
						"http://api.service.example/feedback");
				feedbackintent.putExtra("title", "意见反馈");
				startActivity(feedbackintent);
				finish();
			}
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	/**
	 * 查询缴费
	 */
	class LoadChargeAccountSearch extends AsyncTask<String, Void, JSONObject> {
		/**
		 * These fields shadow the activity's project and chargeCompanyId, so the query uses the
		 * values passed in when the task was created.
		 */
		String cityId; // 城市ID(数据库里面数据)
		String project; // 缴费项目
		String chargeCompanyId; // 缴费单位ID
		String number; // 户号户名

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
			// Stays null when the call throws SystemException; onPostExecute treats null as a load
			// failure.
			JSONObject json = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(CompanyPayAccountActivity.this)));
				parameters.add(new PostParameter("query.cityId", cityId));
				parameters.add(new PostParameter("query.project", project));
				parameters.add(new PostParameter("query.chargeCompanyId",
						chargeCompanyId));
				parameters.add(new PostParameter("query.number", number));
				BusinessHelper helper = new BusinessHelper();
				json = helper.call("jiaofei/charge-account/search", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the result is checked, so it closes whatever the
			// outcome.
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					// Only SUCCESS and FAIL are handled; any other status just leaves the dialog
					// dismissed.
					if (result.getInt("status") == Constants.SUCCESS) {
						chargePrice = result.getString("price");
						contractNo = result.getString("contractNo");
						if (!StringUtil.isBlank(chargePrice)) {
							etAmount.setText(chargePrice);
						}
						progressbar.setVisibility(View.GONE);
						etAmount.setVisibility(View.VISIBLE);
						// Disabling focus stops the user from editing the account and amount, so
						// the submitted values match the bill that was searched.
						etAccount.setFocusable(false);
						etAmount.setFocusable(false);
						// For chargePrice "12.50" the text is "欠费12.50元" and the red span covers
						// indexes 2 to 7, just the number.
						SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder("欠费"+chargePrice+"元");
						mSpannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)),
								"欠费".length(),"欠费".length()+chargePrice.trim().length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						if (!StringUtil.isBlank(chargePrice)) {
							etAmount.setText(mSpannableStringBuilder);
						}
						etGoneAmount.setVisibility(View.GONE);
						Toast.makeText(CompanyPayAccountActivity.this,
								result.getString("msg"), Toast.LENGTH_LONG)
								.show();
						fillData();
					} else if (result.getInt("status") == Constants.FAIL) {
						// A dialog cannot be shown on a destroyed activity, so the FAIL message is
						// dropped if the screen is already gone.
						if (!isDestroyed()) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									CompanyPayAccountActivity.this);
							builder.setTitle("查询信息")
									.setMessage(result.getString("msg"))
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss(); 
													// Confirming a failed query closes the whole pay
													// screen.
													finish();
												} 
											});
							AlertDialog alert = builder.create();
							alert.show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyPayAccountActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(CompanyPayAccountActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 缴费公司列表
	 */
	class LoadChargeCompanyList extends AsyncTask<String, Void, JSONObject> {
		String project;

		protected LoadChargeCompanyList(String project) {
			this.project = project;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(CompanyPayAccountActivity.this)));
				parameters
						.add(new PostParameter("query.cityId", SharedPrefUtil
								.getcityId(CompanyPayAccountActivity.this)));
				parameters.add(new PostParameter("query.project", project));
				BusinessHelper helper = new BusinessHelper();
				// Asks for the companies that serve this project in the saved city.
				json = helper.call("jiaofei/charge-company/search", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						// constractList can throw SystemException, which the second catch below
						// handles.
						List<ChargeCompanyBean> temp = ChargeCompanyBean
								.constractList(result
										.getJSONArray("chargeCompanies"));
						chargeCompanylist.clear();
						chargeCompanylist.addAll(temp);
						// Preselects the first company's id to match the spinner's default
						// position 0.
						chargeCompanyId = chargeCompanylist.get(0).getId();
						mylistAdapter.notifyDataSetChanged();
						progressbar.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						// A FAIL status swaps the normal form (llSee) for the "not yet opened"
						// layout (llNoSee).
						tvtittlemore.setText("暂未开通");
						tvtittlemore.setTextSize(20);
						tvProject.setText("该地区暂时不支持缴" + project);
						llSee.setVisibility(View.GONE);
						llNoSee.setVisibility(View.VISIBLE);
						progressbar.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyPayAccountActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(CompanyPayAccountActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(CompanyPayAccountActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 保存数据
	 */
	class LoadSaveTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request, so the dialog is up while the save is
			// sent.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(
						CompanyPayAccountActivity.this, "请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(CompanyPayAccountActivity.this)));
				parameters.add(new PostParameter("chargeRecord.project",
						project));
				// The amount comes from the searched price, then etAmount, then etGoneAmount. For
				// example, with no search and "30" typed in etGoneAmount, "30" is sent.
				if (!StringUtil.isBlank(chargePrice)) {
					parameters.add(new PostParameter("chargeRecord.amount",
							chargePrice));
				} else if (!StringUtil.isBlank(etAmount.getText().toString().trim())) {
					parameters.add(new PostParameter("chargeRecord.amount",
							etAmount.getText().toString().trim()));
				} else {
					parameters.add(new PostParameter("chargeRecord.amount",
							etGoneAmount.getText().toString().trim()));
				}
				parameters.add(new PostParameter("chargeRecord.contractNo",contractNo));
				// The fee is always sent as 0.
				parameters.add(new PostParameter("chargeRecord.fee", 0));
				parameters.add(new PostParameter("chargeRecord.account",
						etAccount.getText().toString().trim()));
				parameters.add(new PostParameter("chargeRecord.city.id",
						SharedPrefUtil.getcityId(CompanyPayAccountActivity.this)));
				parameters.add(new PostParameter("chargeRecord.chargeCompany.id",chargeCompanyId));
				BusinessHelper helper = new BusinessHelper();
				return helper.call("jiaofei/charge-record/save", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
				return null;
			}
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
						ToastUtil.showShort(
								CompanyPayAccountActivity.this, "缴费成功");
						// The caller receives result code 10 only after a successful save.
						setResult(10);
						CompanyPayAccountActivity.this.finish();
					} else if (result.getInt("status") == Constants.FAIL) {
						ToastUtil.showShort(
								CompanyPayAccountActivity.this,
								result.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyPayAccountActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(CompanyPayAccountActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 自定义适配器
	 * 
	 */
	private class MyListAdapter extends BaseAdapter {
		private Context mContext;
		ChargeCompanyBean chargeCompanyBean;

		public MyListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// Follows the shared activity list, so it counts the companies from the latest
			// successful load.
			return chargeCompanylist.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position itself, not the bean; the spinner listener reads beans from
			// chargeCompanylist by position instead.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses VerifyLocationActivity's holder and building item layout; only the
			// tvBuildingName view is used, here for the company name.
			VerifyLocationActivity.ViewHolder viewHolder;
			// Rows are inflated once, and recycled views keep their holder in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.verifylocation_building_item, null);
				viewHolder = new VerifyLocationActivity.ViewHolder();
				viewHolder.tvBuildingName = (TextView) convertView
						.findViewById(R.id.tvBuildingName);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (VerifyLocationActivity.ViewHolder) convertView.getTag();
			}
			// This field is overwritten on every getView call and only holds the bean for the row
			// being bound.
			chargeCompanyBean = chargeCompanylist.get(position);
			viewHolder.tvBuildingName.setText(chargeCompanyBean.getName());
			return convertView;
		}

	}
}
