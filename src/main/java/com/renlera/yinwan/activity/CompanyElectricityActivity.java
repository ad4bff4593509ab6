/*
 * Runs an electricity-bill payment screen. onCreate loads the charge companies for the stored city
 * into the spinner through LoadChargeCompanyList. Choosing a company resets any searched amount.
 * For an "after" (post-payment) company, choosing it with an account number already typed, or
 * pressing Enter in the account field, starts LoadChargeAccountSearch, which fills chargePrice and
 * contractNo and locks the inputs. Submit validates the form and runs LoadSaveTask, which posts a
 * charge record and finishes with result code 10 on success. The listeners and the three tasks
 * share the fields chargePrice, contractNo, chargeCompanyId, payment and canSearch, and the
 * inherited pd dialog.
 */
package com.renlera.yinwan.activity;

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
import com.renlera.yinwan.bean.ChargeCompanyBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.Utils;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyElectricityActivity extends UIBaseActivity implements View.OnClickListener{
	private TextView tvmoreleft, tvtittlemore,tvDescription;
	private Button btnmoreright,btnSubmit,btnGo;
	private LinearLayout llmoreback,llNoSee,llSee;
	private Spinner spVerify;
	private EditText etAmount,etAccount,etGoneAmount;
	
	private MyListAdapter mylistAdapter;
	private List<ChargeCompanyBean> chargeCompanylist = new ArrayList<ChargeCompanyBean>();
	/**
	 * chargePrice is set only by a successful account search and is cleared on every spinner
	 * selection; when it is not blank, LoadSaveTask sends it ahead of either typed amount. The two
	 * company fields copy the bean at the selected spinner position.
	 */
	private String chargePrice,chargeCompanyId,chargeCompanyPayment;
	/**
	 * canSearch allows one Enter-key search per spinner selection. payment is false when a
	 * post-payment ("after") company is selected and no search has been started, and that blocks
	 * submit.
	 */
	private Boolean canSearch = true;
	private Boolean payment = true;
	/**
	 * Stays empty unless an account search succeeds, and LoadSaveTask sends it as it is, so a
	 * payment without a search sends an empty contract number.
	 */
	private String contractNo="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.company_electricity_layout);
		// findView looks up views in the layout, so it has to run after setContentView.
		findView();
		
		// The spinner is empty until this task returns, so no selection callback can reach
		// chargeCompanylist before it holds data.
		new LoadChargeCompanyList().execute();
	}
	
	@Override
	public void findView() {
		super.findView();
		// progressbar comes from the base class and stays visible until the company list returns a
		// SUCCESS or FAIL status.
		progressbar.setVisibility(View.VISIBLE);
		
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft); 
		tvmoreleft.setText("电费");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.INVISIBLE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		
		llNoSee = (LinearLayout) findViewById(R.id.llNoSee);
		llSee = (LinearLayout) findViewById(R.id.llSee);
		btnGo = (Button) findViewById(R.id.btnGo);
		btnGo.setOnClickListener(this);
		
		tvtittlemore = (TextView) findViewById(R.id.tvtittlemore);
		
		etAccount = (EditText) findViewById(R.id.etAccount);
		etAmount = (EditText) findViewById(R.id.etAmount);
		
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		tvDescription = (TextView) findViewById(R.id.tvDescription);
		
		mylistAdapter = new MyListAdapter(CompanyElectricityActivity.this);
		spVerify = (Spinner) findViewById(R.id.spVerify);
		spVerify.setAdapter(mylistAdapter);
		spVerify.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			// The spinner calls onItemSelected once by itself when the list first fills.
			// userSelected stays false for that call, so the two warnings only appear on selections
			// the user makes.
			Boolean userSelected = false;
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				canSearch = true;
				// After a search, etAmount holds the red arrears text and is not focusable;
				// clearing it and turning touch focus back on lets the user type an amount for the
				// new company.
				if(!StringUtil.isBlank(chargePrice)){
					etAmount.setText("");
					etAmount.setFocusableInTouchMode(true);
				}
				chargePrice = null;
				contractNo = "";
				// Indexing chargeCompanylist by position works because the adapter's getCount is
				// that list's size.
				chargeCompanyId = chargeCompanylist.get(position).getId();//得到缴费公司的id
				chargeCompanyPayment = chargeCompanylist.get(position).getPayment();//得到是否后缴费
				// payment is false for a post-payment company until a search is started.
				if(chargeCompanyPayment.equals("after")){
					payment = false;
				}else{
					payment = true;
				}
				tvDescription.setText(chargeCompanylist.get(position).getDescription());
				//缴费描述

				if(!StringUtil.isBlank(etAccount.getText().toString().trim())
						&& chargeCompanyPayment.equals("after")){//判断户号不为空、是否支持后缴费
					payment = true;//传给payment true
					new LoadChargeAccountSearch(SharedPrefUtil.getcityId(CompanyElectricityActivity.this), "电费"
							, chargeCompanyId, etAccount.getText().toString().trim()).execute();
					//搜索户号
					if (pd == null) {
						pd = ProgressDialog.createLoadingDialog(CompanyElectricityActivity.this, "请稍后...");
					}
					pd.show();
					
				}else if(!chargeCompanyPayment.equals("after") && userSelected){
					Toast.makeText(CompanyElectricityActivity.this, "该公司不支持后缴费，无需查询",
							Toast.LENGTH_LONG).show();
				}else if(StringUtil.isBlank(etAccount.getText().toString().trim())
						&& userSelected){
					Toast.makeText(CompanyElectricityActivity.this, "户号不能为空",
							Toast.LENGTH_LONG).show();
				}
				// Set after the checks, so the first automatic call sees false and shows no
				// warning.
				userSelected = true;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	
		etGoneAmount = (EditText) findViewById(R.id.etGoneAmount);
		
		etAccount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				//点击回车搜索
				boolean handle = false;
				// IME_ACTION_SEARCH covers the soft keyboard's search key; event is null for such
				// actions, hence the null check before the Enter key code.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
					// canSearch allows one search per selection. Example: two Enter presses for
					// the same company start one search, because the first sets canSearch false
					// and only onItemSelected sets it back.
					if (canSearch && !StringUtil.isBlank(etAccount.getText().toString().trim())
							&& !StringUtil.isBlank(chargeCompanyPayment)
							&& chargeCompanyPayment.equals("after")){
						payment = true;
						new LoadChargeAccountSearch(SharedPrefUtil.getcityId(CompanyElectricityActivity.this), "电费"
								, chargeCompanyId, etAccount.getText().toString().trim()).execute();
						if (pd == null) {
							pd = ProgressDialog.createLoadingDialog(CompanyElectricityActivity.this, "请稍后...");
						}
						canSearch = false;
						pd.show();
						
					}else
					if(StringUtil.isBlank(chargeCompanyPayment)){
						Toast.makeText(CompanyElectricityActivity.this, "缴费单位为空",
								Toast.LENGTH_LONG).show();
					}else if (canSearch && !chargeCompanyPayment.equals("after")){
						canSearch = false;
						Toast.makeText(CompanyElectricityActivity.this, "该公司不支持后缴费，无需查询",
								Toast.LENGTH_LONG).show();
					}
				// Any search or Enter action is consumed, even when no branch ran; other actions
				// return false and keep default handling.
				handle = true;
				}
				return handle;
			}
		});
	}
	
	@Override
	public void fillData() {
		super.fillData();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	};
	
	protected void onDestroy() {
		super.onDestroy();
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnSubmit:
			//缴费提交
			if (!Utils.isFastDoubleClick()){
   				// Checks run in this order: account, company, post-payment search, amount. Only
   				// the first failing check shows a toast.
   				if (StringUtil.isBlank(etAccount.getText().toString())){//户号
					ToastUtil.showShort(CompanyElectricityActivity.this, "请输入户号");
				}else
				 if(StringUtil.isBlank(chargeCompanyId)){//缴费公司ID
					 ToastUtil.showShort(CompanyElectricityActivity.this, "请选择缴费单位"); 
				 }else if (!payment){
					 ToastUtil.showShort(CompanyElectricityActivity.this, "后缴费项目，请查询再缴费"); 
				 }
				 else
				if(StringUtil.isBlank(chargePrice) && StringUtil.isBlank(etGoneAmount.getText().toString())
						&& StringUtil.isBlank(etAmount.getText().toString())){
					 ToastUtil.showShort(CompanyElectricityActivity.this, "请输入缴费金额"); 
				}else{
					new LoadSaveTask().execute();
				}
   			}
			break;
		case R.id.btnGo:
			//意见反馈
			if (SharedPrefUtil.checkLogin(CompanyElectricityActivity.this)){
				Intent feedbackintent = new Intent(CompanyElectricityActivity.this,UrlWebView.class);	
				feedbackintent.putExtra("url","http://api.app-service.example/feedback?username="+SharedPrefUtil.getUserBean(CompanyElectricityActivity.this).getMobile() + 
						"&content="+"我是"+SharedPrefUtil.getLocationName(CompanyElectricityActivity.this)+"业主，我希望开通电费缴费功能");
				feedbackintent.putExtra("title","意见反馈");
				startActivity(feedbackintent);
				finish();
			} else {
				Intent feedbackintent = new Intent(CompanyElectricityActivity.this,UrlWebView.class);	
				feedbackintent.putExtra("url","http://api.app-service.example/feedback");
				feedbackintent.putExtra("title","意见反馈");
				startActivity(feedbackintent);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Binds each company name into the building-item layout, reusing VerifyLocationActivity's
	 * ViewHolder.
	 */
	private class MyListAdapter extends BaseAdapter {
		private Context mContext;
		ChargeCompanyBean chargeCompanyBean;

		public MyListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return chargeCompanylist.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position, not the bean; the spinner listener reads chargeCompanylist by
			// position instead.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VerifyLocationActivity.ViewHolder viewHolder;
			// Inflates and tags a holder only for a new row; recycled rows reuse the holder stored
			// in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.verifylocation_building_item, null);
				viewHolder = new VerifyLocationActivity.ViewHolder();
				viewHolder.tvBuildingName = (TextView) convertView.findViewById(R.id.tvBuildingName);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (VerifyLocationActivity.ViewHolder) convertView.getTag();
			}
			chargeCompanyBean = chargeCompanylist.get(position);
			viewHolder.tvBuildingName.setText(chargeCompanyBean.getName());
			return convertView;
		}
	}
	
	/**
	 * Requests the charge companies for the stored city, limited to the electricity project.
	 */
	class LoadChargeCompanyList extends AsyncTask<String, Void, JSONObject> {
		protected LoadChargeCompanyList() {
		}
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			JSONObject response = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken",SharedPrefUtil.getToken(CompanyElectricityActivity.this)));
				parameters.add(new PostParameter("query.cityId", SharedPrefUtil.getcityId(CompanyElectricityActivity.this)));//得到城市
				parameters.add(new PostParameter("query.project", "电费"));//得到项目只取电费
				BusinessHelper bh=new BusinessHelper();
				// If the call throws SystemException, response stays null and onPostExecute shows
				// the load-failed toast.
				response = bh.call("jiaofei/charge-company/search",parameters);
				
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return response;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result!=null){
				try {
					if(result!=null && result.getInt("status") == Constants.SUCCESS){//获取返回码
						List<ChargeCompanyBean> temp = ChargeCompanyBean
								.constractList(result.getJSONArray("chargeCompanies"));//获取电费数据集合
						// The beans are appended rather than replacing the list; onCreate is the
						// only place in this file that runs this task.
						chargeCompanylist.addAll(temp);//把电费数据集合加到列表
						mylistAdapter.notifyDataSetChanged();//刷新数据
						progressbar.setVisibility(View.GONE);//进度条隐藏
					}else if(result!=null && result.getInt("status") == Constants.FAIL){
						progressbar.setVisibility(View.GONE);
						tvtittlemore.setText("暂未开通");
						tvtittlemore.setTextSize(20);
						llSee.setVisibility(View.GONE);
						llNoSee.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyElectricityActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(CompanyElectricityActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(CompanyElectricityActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	class LoadChargeAccountSearch extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Takes the city, project, company and account at construction, so a later selection
		 * change does not alter a request already running.
		 */
		String cityId,project,chargeCompanyId,number;
		protected LoadChargeAccountSearch(String cityId,String project,String chargeCompanyId,String number) {
			this.cityId = cityId;//城市ID
			this.project = project;//缴费类型
			this.chargeCompanyId = chargeCompanyId;//缴费公司ID
			this.number = number;//户号
		}
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			JSONObject response = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken",SharedPrefUtil.getToken(CompanyElectricityActivity.this)));
				parameters.add(new PostParameter("query.cityId", cityId));//得到城市
				parameters.add(new PostParameter("query.project", project));//项目
				parameters.add(new PostParameter("query.chargeCompanyId", chargeCompanyId));//缴费公司ID
				parameters.add(new PostParameter("query.number", number));//户号
				BusinessHelper bh=new BusinessHelper();
				response = bh.call("jiaofei/charge-account/search", parameters);
				
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return response;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the result is checked, so it closes on success,
			// failure and null alike.
			if (pd != null) {
				pd.dismiss();
			}
			if (result!=null){
				try {
					if(result!=null && result.getInt("status") == Constants.SUCCESS){//获取返回码
						// getString throws JSONException if the key is missing, which lands in the
						// load-failed toast below.
						chargePrice = result.getString("price");//获取金额
						contractNo = result.getString("contractNo");//获取合同号
						if(!StringUtil.isBlank(chargePrice)){
							etAmount.setText(chargePrice);
						}
						progressbar.setVisibility(View.GONE);//把进度条隐藏
						etAmount.setVisibility(View.VISIBLE);
						// Locking both fields keeps the submitted account and amount equal to the
						// searched ones.
						etAccount.setFocusable(false);//锁定户号
						etAmount.setFocusable(false);//锁定缴费金额
						// Example: price "35.6" gives "欠费35.6元"; the span runs from 2 to 6, so
						// only the number is red, and index 2 skips the two-character prefix.
						SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder("欠费" +chargePrice+"元");
						mSpannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)),
								2,chargePrice.trim().length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// This replaces the plain price with the decorated text. LoadSaveTask
						// still sends chargePrice, because chargePrice takes precedence over
						// etAmount.
						etAmount.setText(mSpannableStringBuilder);
						
						etGoneAmount.setVisibility(View.GONE);//隐藏不用的金额栏
						Toast.makeText(CompanyElectricityActivity.this, result.getString("msg"),
								Toast.LENGTH_LONG).show();//显示提示信息
						fillData();
						
					}else if(result!=null && result.getInt("status") == Constants.FAIL){
						// On FAIL the server message is shown in a dialog whose confirm button
						// closes the activity. The isDestroyed check avoids showing a dialog for
						// an activity that is already gone.
						if(!isDestroyed()){
							AlertDialog.Builder builder = new AlertDialog.Builder(CompanyElectricityActivity.this);
					        	builder.setTitle("查询信息")
					        	.setMessage(result.getString("msg"))
					        	.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					        		@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										finish();
									}
								});
								AlertDialog alert = builder.create();
								alert.show();
							}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyElectricityActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
				}
			}else{
				// With no response, payment goes false, so submit stays blocked until a later
				// search succeeds.
				payment = false;
				Toast.makeText(CompanyElectricityActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	class LoadSaveTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread, so the loading dialog shows before the request
			// starts.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(CompanyElectricityActivity.this, "请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			JSONObject response = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken",SharedPrefUtil.getToken(CompanyElectricityActivity.this)));
				parameters.add(new PostParameter("chargeRecord.project", "电费"));//项目 电费
				
				// Example: a search that returned "35.6" sends 35.6 whatever the fields hold.
				// Otherwise the typed etAmount is sent, and failing that etGoneAmount; onClick has
				// already checked that at least one of the three is not blank.
				if(!StringUtil.isBlank(chargePrice)){//查询已欠费
					parameters.add(new PostParameter("chargeRecord.amount", chargePrice));//金额
				}
				else if(!StringUtil.isBlank(etAmount.getText().toString().trim())){//输入金额
					parameters.add(new PostParameter("chargeRecord.amount", etAmount.getText().toString().trim()));//金额
				}
				else 
					parameters.add(new PostParameter("chargeRecord.amount", etGoneAmount.getText().toString().trim()));//金额
				
				parameters.add(new PostParameter("chargeRecord.contractNo", contractNo));//合同号
				// The handling fee is always sent as 0.
				parameters.add(new PostParameter("chargeRecord.fee", 0));//手续费0
				parameters.add(new PostParameter("chargeRecord.account", etAccount.getText().toString().trim()));//户号
				parameters.add(new PostParameter("chargeRecord.city.id", SharedPrefUtil.getcityId(CompanyElectricityActivity.this)));//城市ID
				parameters.add(new PostParameter("chargeRecord.chargeCompany.id", chargeCompanyId));//缴费公司ID
				BusinessHelper bh = new BusinessHelper();
				response = bh.call("jiaofei/charge-record/save", parameters);

			} catch (SystemException e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}
			try {
				if (result!=null){
					if(result!=null && result.getInt("status") == Constants.SUCCESS){//返回码为1 成功
						ToastUtil.showShort(CompanyElectricityActivity.this, "缴费成功");
						// Result code 10 tells the calling activity that the payment was saved.
						setResult(10);
						finish();
					}
					else  if(result!=null && result.getInt("status") == Constants.FAIL){//0为失败，提示错误信息
					ToastUtil.showShort(CompanyElectricityActivity.this, result.getString("msg"));
					}
				}else{
					Toast.makeText(CompanyElectricityActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(CompanyElectricityActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}

}
