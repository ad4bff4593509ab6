/*
 * Order-confirmation screen for buying a groupon item: it shows the item passed in the launching
 * intent, lets the user pick quantity, delivery, payment and address, and submits the order. On
 * creation two background requests start, one for the user's profile and one for the shop. The
 * profile reply marks VIP users and then fetches their card balance; the shop reply fills the
 * delivery and payment choice lists. The quantity lives both in the count field and in the shared
 * string Constants.productNumber, and each quantity change rewrites the price labels and rechecks
 * the shop's minimum delivery amount. Submitting validates the form and requires a login, resuming
 * through onActivityResult after the login screen, then sends the order and moves on to a payment
 * or order screen.
 */
package com.renlera.yinwan.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.CardBean;
import com.renlera.yinwan.bean.GrouponBean;
import com.renlera.yinwan.bean.ShopBean;
import com.renlera.yinwan.bean.UserBean;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.helper.OrderHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.widget.ProgressDialog;
import com.renlera.yinwan.widget.UpDateNumDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GrouponApplyActivity extends UIBaseActivity implements View.OnClickListener{
	
	/**
	 * Request code for the login screen; onActivityResult resubmits the order when it returns
	 * RESULT_OK.
	 */
	public static final int HOME_MINE_LOGIN = 1; 
	public static final int HOME_MINE_UPDATE = 2; 
	/**
	 * Request code for the address list; its result fills the address label and addressId.
	 */
	public static final int ADD_ADDRESS_ID = 8; 

	private TextView tvChoseAdrss, tvSendType, tvPriceType, tvName, tvPrice,
			tvAllPriceone, tvNum, tvPriceone, tvtext, tvmoreleft, tvNumberTwo;
	/**
	 * Sent as the order's delivery value; it is set from the chosen delivery label only at submit
	 * time.
	 */
	private int intSendType = 0;//0,代表商家自送
	/**
	 * Empty until an address is picked; submit refuses an empty value.
	 */
	private String addressId ="";
	/**
	 * Delivery labels built from the shop reply; null until that reply arrives.
	 */
	private String[] sendTypes;
	/**
	 * Payment labels in the same order as the codes in the shop's payment string, so one index
	 * points at matching entries in both.
	 */
	private String[] payTypes;
	private EditText etRemark;
	private LinearLayout llSpinnerOne,llSpinnerTwo;
	private Button btnApplyOrder,btnmoreright;
	private ImageView ivImg,ivNumAdd,ivNumReduce;
	private GrouponBean groupon;
	/**
	 * Index preselected in the delivery dialog, updated to the last pick.
	 */
	private int defaultItem=0;
	/**
	 * Index preselected in the payment dialog, updated only when a pick is accepted.
	 */
	private int defaultItem2 = 0;
	/**
	 * Payment code sent with the order: 1 cash, 2 card balance, 3 online, 4 POS, matching the
	 * labels mapped in the shop task.
	 */
	private int moneyType = 1;
	/**
	 * Set only when the profile reply has vip equal to "true"; it gates the card balance option.
	 */
	private Boolean isVip = false;
	private LinearLayout llsendsay,llmoreback;
	/**
	 * Card balance, filled only for VIP users; it stays 0.0 otherwise.
	 */
	private Double money = 0.0; 
	ShopBean shopBean;
	/**
	 * True when the shop offers either delivery kind; checkSendPrice does nothing while it is
	 * false.
	 */
	private Boolean canSend = false;
	String grouponID,grouponName,grouponPrice,imgurl;
	UserBean userBean;
	/**
	 * Local copy of the quantity, kept in step with Constants.productNumber; starts at 1.
	 */
	private int count = 1;
	CardBean cardBean;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupon_apply_layout);
		// The shop task's result handler writes to tvtext and llsendsay, which findView binds
		// below.
		new LoadUserMineTask().execute(SharedPrefUtil
				.getToken(GrouponApplyActivity.this));
		new LoadShopViewTask().execute(SharedPrefUtil.getgroupshopid(this));
		findView();
	}

	@Override
	public void findView() {
		super.findView();
		llsendsay = (LinearLayout) this.findViewById(R.id.llsendsay);
		tvtext = (TextView) this.findViewById(R.id.tvtext);
		tvNum =(TextView) this.findViewById(R.id.tvNum);
		ivNumAdd = (ImageView) this.findViewById(R.id.ivNumAdd);
		ivNumAdd.setOnClickListener(this);
		ivNumReduce = (ImageView) this.findViewById(R.id.ivNumReduce);
		ivNumReduce.setOnClickListener(this);
		tvNumberTwo  = (TextView) this.findViewById(R.id.tvNumberTwo);
		tvNumberTwo.setOnClickListener(this);
		// The groupon id, name, price and image come from the launching intent; grouponPrice must
		// parse as a double, since every total is computed from it.
		grouponID = getIntent().getExtras().getString("grouponID");
		grouponName = this.getIntent().getStringExtra("grouponName");
		grouponPrice = this.getIntent().getStringExtra("grouponPrice");
		imgurl = this.getIntent().getStringExtra("imgurl");
		tvmoreleft = (TextView) this.findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("订单确认");
		btnmoreright = (Button) this.findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) this.findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvChoseAdrss = (TextView) this.findViewById(R.id.tvChoseAdrss);
		tvChoseAdrss.setOnClickListener(this);
		etRemark = (EditText) this.findViewById(R.id.etRemark);
		llSpinnerOne = (LinearLayout) this.findViewById(R.id.llSpinnerOne);
		tvSendType = (TextView) this.findViewById(R.id.tvSendType);
		llSpinnerOne.setOnClickListener(this);
		llSpinnerTwo = (LinearLayout) this.findViewById(R.id.llSpinnerTwo);
		tvPriceType = (TextView) this.findViewById(R.id.tvPriceType);
		llSpinnerTwo.setOnClickListener(this);
		tvName = (TextView) this.findViewById(R.id.tvName);
		tvName.setText(grouponName);
		tvPriceone = (TextView) this.findViewById(R.id.tvPriceone);
		// All three price labels start at the single-item price, matching the starting count of 1.
		tvPriceone.setText("￥ "+grouponPrice);
		tvAllPriceone = (TextView) this.findViewById(R.id.tvAllPriceone);
		tvAllPriceone.setText("￥ "+grouponPrice);
		tvPrice = (TextView) this.findViewById(R.id.tvAllTotalPriceone);
		tvPrice.setText("￥ "+grouponPrice);
		ivImg = (ImageView) this.findViewById(R.id.ivImg);
		((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(
				imgurl, ivImg);
		btnApplyOrder = (Button) this.findViewById(R.id.btnApplyOrder);
		btnApplyOrder.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		Intent loginintent;
		switch (v.getId()) {
		case R.id.llmoreback:
			this.finish();
			break;
		case R.id.ivNumReduce:
			// count is re-read from the shared Constants.productNumber, which the number dialog
			// can change; the quantity never drops below 1, so at 1 the labels are only rewritten.
			count = Integer.parseInt(Constants.productNumber);
			if(Integer.parseInt(Constants.productNumber)>1){
				count = count -1;
				Constants.productNumber = count+"";
			}
			tvNumberTwo.setText(Constants.productNumber);
			tvNum.setText(Constants.productNumber);
			// Totals are price times count as a plain double string, e.g. price 12.5 and count 3
			// give 37.5, without the currency prefix used in findView.
			tvPrice.setText((Double.parseDouble(grouponPrice)*count)+"");
			tvAllPriceone.setText((Double.parseDouble(grouponPrice)*count)+"");
			checkSendPrice();
			break;
		case R.id.tvNumberTwo:
			this.showAlertDialog(count);
			break;
		case R.id.ivNumAdd:
			// There is no upper bound; e.g. productNumber "4" becomes count 5 and is written back
			// as "5".
			count = Integer.parseInt(Constants.productNumber);
			count = count+1;
			Constants.productNumber = count+"";
			tvNumberTwo.setText(Constants.productNumber);
			tvNum.setText(Constants.productNumber);
			tvPrice.setText((Double.parseDouble(grouponPrice)*count)+"");
			tvAllPriceone.setText((Double.parseDouble(grouponPrice)*count)+"");
			checkSendPrice();
			break;
		case R.id.tvChoseAdrss:
			Intent intentAdress = new Intent(this, AddressListActivity.class);
			// Flag for the address list to act as a picker; the pick comes back through
			// onActivityResult with ADD_ADDRESS_ID.
			Constants.isChooseAddress =true;
			this.startActivityForResult(intentAdress, ADD_ADDRESS_ID);
			break;
		case R.id.btnApplyOrder:
			// 提交订单
			if (StringUtil.isBlank(tvSendType.getText().toString())) {
				Toast.makeText(this, "送货方式不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (StringUtil.isBlank(addressId)) {
				Toast.makeText(this, "送货地址不能为空", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (StringUtil.isBlank(tvChoseAdrss.getText().toString())) {
				Toast.makeText(this, "送货地址不能为空", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// The card balance must cover price times quantity when card payment is chosen; e.g.
			// price 10, quantity 3 and balance 25 is refused.
			if(money<Double.parseDouble(grouponPrice)*Integer.parseInt(Constants.productNumber)&& moneyType ==2){
				Toast.makeText(this, "您的会员卡余额不足，请充值，或使用其他付款方式", Toast.LENGTH_SHORT)
				.show();
				break;
			}
			// The first delivery label maps to 1 and any other to 0; inside the login branch the
			// label checks below replace this for 商家自送 and 物业配送.
			if(tvSendType.getText().toString().equals(sendTypes[0])){
				intSendType = 1;
			}else{
				intSendType = 0;
			}
			
			if(SharedPrefUtil.checkLogin(this)){
				// moneyType is reset here from the visible label, replacing the code set in
				// selectPriceType.
				if(tvPriceType.getText().equals("现金付款"))
					moneyType = 1;
				if(tvPriceType.getText().equals("会员卡余额"))
					moneyType = 2;
				if(tvPriceType.getText().equals("在线支付"))
					moneyType = 3;
				if(tvPriceType.getText().equals("POS机刷卡"))
					moneyType = 4;
				if(tvSendType.getText().equals("商家自送"))
					intSendType = 0;//商家自送
				if(tvSendType.getText().equals("物业配送"))
					intSendType = 1;//物业配送
				// The quantity is sent as the shared productNumber string, not count.
				new LoadGrouponApplyTask(addressId, intSendType+"",moneyType+"",etRemark.getText().toString(),grouponID,Constants.productNumber).execute();
			}else{
				loginintent = new Intent(GrouponApplyActivity.this,
						LoginActivity.class);
				Toast.makeText(this, "请登录之后再进行相关操作", Toast.LENGTH_LONG).show();
				// After a successful login, onActivityResult runs this branch again, with its
				// checks and the chosen payment.
				this.startActivityForResult(loginintent, HOME_MINE_LOGIN);
			}
			break;
		case R.id.llSpinnerTwo:
			this.selectPriceType();
			break;
		case R.id.llSpinnerOne:
			this.selectSendType();
			break;
		default:
			break;
		}
	}
	
	

	/**
	 * Single-choice dialog over sendTypes, which comes from the shop reply; picking writes the
	 * label and closes, and cancel leaves everything as it was.
	 */
	public void selectSendType() {

		// 配送类型选择框
		new AlertDialog.Builder(this).setTitle("配送方式")
				.setSingleChoiceItems(sendTypes, defaultItem,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								defaultItem = which;
								tvSendType.setText(sendTypes[which]);
								dialog.dismiss();
							}
						}).setNegativeButton("取消", null).show();
	}

	/**
	 * Single-choice dialog over payTypes with the previous accepted choice preselected.
	 */
	public void selectPriceType() {

		// 支付方式选择框
		new AlertDialog.Builder(this).setTitle("支付方式")
				.setSingleChoiceItems(payTypes, defaultItem2,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The card balance option is refused for non-VIP users wherever it
								// sits; they keep the dialog open.
								if ("会员卡余额".equals(payTypes[which]) && isVip == false) {
									Toast.makeText(
											GrouponApplyActivity.this, "抱歉！您暂时不是会员", Toast.LENGTH_SHORT)
											.show();
								} else {
									defaultItem2 = which;
									tvPriceType.setText(payTypes[which]);
									// The shop's payment code for the chosen entry.
									moneyType = Integer.parseInt(shopBean.getPayment().split(",")[which]);
									dialog.dismiss();
								}
							}
						}).setNegativeButton("取消", null).show();
	}


	/***
	 * 个人信息
	 * */
	class LoadUserMineTask extends AsyncTask<String, Void, JSONObject> {

		/**
		 * Posts the stored access token to user/mine and returns the JSON, or null when the call
		 * throws SystemException.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				List<PostParameter> postparams = new ArrayList<PostParameter>();
				postparams.add(new PostParameter("accessToken", params[0]));
				BusinessHelper help = new BusinessHelper();
				json = help.call("user/mine" , postparams);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A null or unparsable reply shows a load-failure toast; a non-success status is
			// ignored, leaving isVip false.
			if (result != null) {
				try {
					int status = result.getInt("status");
					if (status == Constants.SUCCESS) {
						userBean = JSON.parseObject(result.getJSONObject("user").toString(),UserBean.class);
						// vip is compared as the string "true"; only then is the card balance
						// fetched, so money is set only for VIP users.
						if(userBean.getVip().equals("true")){
							isVip = true;
							new LoadCardViewTask().execute();
						}
					} else {
						status = result.getInt("status");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(GrouponApplyActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(GrouponApplyActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}

	/**
	 * Submits the order off the main thread with the values captured at submit time, showing the
	 * shared progress dialog while it runs.
	 */
	class LoadGrouponApplyTask extends AsyncTask<String, Void, JSONObject> {

		private String addressId;
		private String delivery;
		private String payment;
		private String remark;
		private String grouponID;
		private String quantity;
		

		protected LoadGrouponApplyTask(String addressId, String delivery,
				String payment, String remark,String grouponID,String quantity) {
			this.addressId = addressId;
			this.delivery = delivery;
			this.payment = payment;
			this.grouponID = grouponID;
			this.remark = remark;
			this.quantity = quantity;
		}

		@Override
		protected void onPreExecute() {
			// pd is created once and reused for later submits.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(
						GrouponApplyActivity.this, "请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				OrderHelper help = new OrderHelper();
					// The access token is read when the task runs, so a login completed just
					// before submit is used.
					json = help.saveGrouponOrder(
							SharedPrefUtil.getToken(GrouponApplyActivity.this),
							addressId, delivery, payment, remark,grouponID,quantity);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The dialog is dismissed before any branch, including null and parse-failure results.
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					int status = result.getInt("status");
					if (status == Constants.SUCCESS) {
						Toast.makeText(GrouponApplyActivity.this, "提交成功",
								Toast.LENGTH_LONG).show();
						// Payment code "3" goes to ReadyPayActivity with OrderType "ProductOrder";
						// every other code opens OrderApplyActivity. This screen finishes in both
						// cases, so back does not return to the submitted form.
						if(payment.equals("3")){
							Intent intent = new Intent(GrouponApplyActivity.this,ReadyPayActivity.class);
							intent.putExtra("OrderType", "ProductOrder");
							GrouponApplyActivity.this.finish();
							GrouponApplyActivity.this.startActivity(intent);
						}else{
							Intent intent = new Intent(GrouponApplyActivity.this,
									OrderApplyActivity.class);
							GrouponApplyActivity.this.finish();
							GrouponApplyActivity.this.startActivity(intent);
						}
					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(GrouponApplyActivity.this, "提交失败",
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(GrouponApplyActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(GrouponApplyActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");
			}

		}

	}

	/**
	 * Loads the shop with the id from SharedPrefUtil.getgroupshopid, then derives the delivery and
	 * payment options from it.
	 */
	class LoadShopViewTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				List<PostParameter> postparams = new ArrayList<PostParameter>();
				postparams.add(new PostParameter("id", params[0]));
				BusinessHelper help = new BusinessHelper();
				json = help.call("shop/view", postparams);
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
					int status = result.getInt("status");
					if (status == Constants.SUCCESS) {
						shopBean = JSON.parseObject(result
								.getJSONObject("shop").toString(), ShopBean.class);
						// Either delivery flag being "true" enables the minimum-amount check.
						if (shopBean.getDeliver().toString().trim()
								.equals("true")
								|| shopBean.getCompanyDelivery().toString()
										.trim().equals("true")) {
							canSend = true;
						}
						// 配送配置
						if (shopBean.getCompanyDelivery().equals("true")
								&& shopBean.getDeliver().equals("true")) {
							sendTypes = new String[2];
							sendTypes[0] = "物业配送";
							sendTypes[1] = "商家自送";
						}
						if (shopBean.getCompanyDelivery().equals("true")
								&& !shopBean.getDeliver().equals("true")) {
							sendTypes = new String[1];
							sendTypes[0] = "物业配送";
						}
						if (!shopBean.getCompanyDelivery().equals("true")
								&& shopBean.getDeliver().equals("true")) {
							sendTypes = new String[1];
							sendTypes[0] = "商家自送";
						}
						if (shopBean.getDeliver().equals("false")
								&& shopBean.getCompanyDelivery().equals("false")) {
							sendTypes = new String[1];
							sendTypes[0] = "到店消费";
							tvtext.setText(R.string.str_product_order_text);
						} 
						//配送金额
						// The minimum delivery amount against price times quantity.
						checkSendPrice();
							
						//支付配置
						if (!StringUtil.isBlank(shopBean.getPayment())){
							// Payment codes are a comma list, e.g. "1,3" gives 现金付款 and 在线支付 at
							// indexes 0 and 1; a code outside 1 to 4 leaves that entry null.
							String[] paymentstrs = shopBean.getPayment().split(",");
							payTypes = new String[paymentstrs.length];
							for (int i = 0; i < paymentstrs.length; i++) {
								switch (Integer.parseInt(paymentstrs[i]))
								{
								case 1:
									payTypes[i] = "现金付款";
									break;
								case 2:
									payTypes[i] = "会员卡余额";
									break;
								case 3:
									payTypes[i] = "在线支付";
									break;
								case 4:
									payTypes[i] = "POS机刷卡";
									break;
								}
							}
						}
					} else {
						status = result.getInt("status");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(GrouponApplyActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(GrouponApplyActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result){
		// On RESULT_OK the label and id are taken from Constants.addRessName and
		// Constants.addRessId; any other result keeps the previous address.
		if(ADD_ADDRESS_ID == requestCode && resultCode == RESULT_OK){
			tvChoseAdrss.setText(Constants.addRessName);
			addressId  = Constants.addRessId;
		}
		if(requestCode==HOME_MINE_LOGIN && resultCode ==RESULT_OK){
			// Login is rechecked, so a RESULT_OK without a stored login does not resubmit.
			if(SharedPrefUtil.checkLogin(this)){
				// After login the btnApplyOrder branch runs again, with its checks and the chosen payment.
				onClick(btnApplyOrder);
			}
		}
	}
	
	/**
	 * Shows the quantity dialog; 确定 is registered as the negative button and 取消 as the positive
	 * one, so the confirm logic sits in the negative listener.
	 */
	public void showAlertDialog(int count){
		   UpDateNumDialog.Builder builder = new UpDateNumDialog.Builder(this);
		   builder.setTitle("数量选择");
		   builder.setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {
		               
		       @Override
		       public void onClick(DialogInterface dialog, int which) {
		           dialog.dismiss();
		       }
		   });
		   builder.setNegativeButton("确定", new android.content.DialogInterface.OnClickListener() {
		               
		       @Override
		       public void onClick(DialogInterface dialog, int which) {
		    	   // On confirm, the quantity is read back from Constants.productNumber. Empty or
		    	   // 0 is rejected and the last accepted count is restored. tvNum is not touched.
		    	   if(!Constants.productNumber.equals("")&&Integer.parseInt(Constants.productNumber)!=0){
		    		   GrouponApplyActivity.this.count = Integer.parseInt(Constants.productNumber);
		    		   // checkSendPrice runs after count is updated because it reads count.
		    		   checkSendPrice();
		    		   tvNumberTwo.setText(Constants.productNumber);
		    		   tvPrice.setText((Double.parseDouble(grouponPrice)*Integer.parseInt(Constants.productNumber))+"");
		    		   tvAllPriceone.setText((Double.parseDouble(grouponPrice)*Integer.parseInt(Constants.productNumber))+"");
		    		   dialog.dismiss();
		    	   }else{
		    		   Constants.productNumber = GrouponApplyActivity.this.count+"";
		    		   Toast.makeText(GrouponApplyActivity.this, "请输入正确的数量", Toast.LENGTH_SHORT).show();
		    		   dialog.dismiss();
		    	   }
		       }
		   });
		   UpDateNumDialog d = builder.create();
		   d.show();
		}

	/**
	 * Shows the minimum-delivery notice when the shop's sendPrice exceeds price times count, e.g.
	 * sendPrice "20", price 8 and count 2 give 16, so it shows; at count 3 (24) it hides. It does
	 * nothing before the shop reply or when the shop does not deliver.
	 */
	private void checkSendPrice(){
		if(shopBean == null || !canSend)
			return;
		if(Double.parseDouble(shopBean.getSendPrice())>Double.parseDouble(grouponPrice)*count){
			tvtext.setText("当前订单金额不满足起送金额"+shopBean.getSendPrice()+"元，不满起送金额可能不配送，或加配送费");
			llsendsay.setVisibility(View.VISIBLE);
		}else
			llsendsay.setVisibility(View.GONE);
	}

	/**
	 * Started only for VIP users from the profile reply; it posts the access token to card/mine.
	 */
	class LoadCardViewTask extends AsyncTask<String, Void, JSONObject> {

		public LoadCardViewTask(){
			
		}
		
		@Override
		protected void onPreExecute() {}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				List<PostParameter> postparams = new ArrayList<PostParameter>();
				postparams.add(new PostParameter("accessToken", SharedPrefUtil.getToken(GrouponApplyActivity.this)));
				BusinessHelper help = new BusinessHelper();
				json = help.call("card/mine", postparams);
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
					
					int status = result.getInt("status");
					if (status == Constants.SUCCESS) {
						cardBean = JSON.parseObject(result.getJSONObject("card").toString(), CardBean.class);
						// The card's money string becomes the balance used by the submit check;
						// until this reply arrives money stays 0.0, so a VIP's card payment is
						// refused meanwhile.
						money = Double.parseDouble(cardBean.getMoney());
					} else {
						status = result.getInt("status");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(GrouponApplyActivity.this, "数据加载失败", Toast.LENGTH_LONG)
							.show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(GrouponApplyActivity.this, "数据加载失败", Toast.LENGTH_LONG)
						.show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}
}
