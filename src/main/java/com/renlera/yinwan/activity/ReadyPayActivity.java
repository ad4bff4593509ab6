/*
 * Confirms an order number and amount, then hands them to ToPayment to pay. If the starting intent
 * carries "orderNo", that number and "orderPrice" are shown at once. Otherwise the "OrderType"
 * extra picks one of three background tasks ("CompanyOrder", "grouponOrder", or any other value),
 * which fetch the user's state-3 orders newest first and show the first one. serviceNo,
 * serviceTotal and orderid are shared state: they are set either in onCreate or by a task's
 * onPostExecute, and read later by onClick and mHandler. The payment result comes back to
 * mHandler, which checks the signature and the status code before leaving for an order screen on
 * success.
 */
package com.renlera.yinwan.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.CompanyOrderBean;
import com.renlera.yinwan.bean.GrouponOrderBean;
import com.renlera.yinwan.bean.OrderBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.thirdpart.alipay.BaseHelper;
import com.renlera.yinwan.thirdpart.alipay.PayResult;
import com.renlera.yinwan.thirdpart.alipay.ResultChecker;
import com.renlera.yinwan.thirdpart.alipay.ToPayment;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadyPayActivity extends UIBaseActivity implements View.OnClickListener{
	private LinearLayout llmoreback,llPay;
	private Button btnRight;
    private TextView tvTittle,tvNo,tvPrice;
	/**
	 * Page number sent as query.begin; nothing in this class changes it, so each task asks only
	 * for the first page and uses its first entry.
	 */
	private int begin=1;
	/**
	 * Each task replaces its list with the parsed result rather than appending to it, so the list
	 * holds only the latest page.
	 */
	private List<OrderBean> orderList = new ArrayList<OrderBean>();
	private List<CompanyOrderBean> companyOrderList = new ArrayList<CompanyOrderBean>();
	private List<GrouponOrderBean> grouponOrderList = new ArrayList<GrouponOrderBean>();
	/**
	 * serviceNo and serviceTotal are what ToPayment receives. Every place that sets them also sets
	 * tvNo and tvPrice, which is why onClick can check the TextViews instead of these fields.
	 * orderid is set only by the order and groupon tasks, and is read only on the groupon success
	 * path.
	 */
	private String serviceTotal="", serviceNo = "",orderid="";
	private ProgressDialog mProgress = null;
	private  String OrderType="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ready_pay_layout);
		OrderType = getIntent().getStringExtra("OrderType");
		findView();
		// A blank "orderNo" means the caller did not say which order to pay, so the newest
		// matching order is fetched instead.
		if(StringUtil.isBlank(getIntent().getStringExtra("orderNo"))){
			if(OrderType.equals("CompanyOrder")){
				 new LoadCompanyTask(SharedPrefUtil.getToken(this),begin).execute();
			}else if (OrderType.equals("grouponOrder")){
				 new LoadGrouponTask(SharedPrefUtil.getToken(this),begin).execute();
			}else{
				 new LoadOrderListTask(SharedPrefUtil.getToken(this),begin).execute();
			}
		}else{
			// The caller supplied both values, so no network request is made and OrderType only
			// matters later, in mHandler.
			serviceNo = getIntent().getStringExtra("orderNo");
			serviceTotal = getIntent().getStringExtra("orderPrice");
			tvNo.setText(serviceNo);
			tvPrice.setText(serviceTotal);
		}
	}
	
	 public void findView(){
	    	super.findView();
	    	llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
	    	llmoreback.setVisibility(View.GONE);
	    	btnRight = (Button) findViewById(R.id.btnRight2);
	    	btnRight.setVisibility(View.INVISIBLE);
	    	tvTittle= (TextView) findViewById(R.id.tvTittle2);
	    	tvTittle.setText("确认支付");
	    	tvNo = (TextView) findViewById(R.id.tvNo);
	    	tvPrice = (TextView) findViewById(R.id.tvPrice);
	    	llPay = (LinearLayout) findViewById(R.id.llPay);
	    	llPay.setOnClickListener(this);
	    }
	    
	    public void onClick(View v){
	    	switch (v.getId()) {
			case R.id.llPay:
				// The labels stay empty when a task failed or found no orders, so these toasts
				// stop payment from starting with nothing to pay.
				if(StringUtil.isBlank(tvNo.getText().toString().trim())){
					Toast.makeText(this, "订单号获取失败", Toast.LENGTH_SHORT).show();
					break;
				}
				if(StringUtil.isBlank(tvPrice.getText().toString().trim())){
					Toast.makeText(this, "支付金额获取失败", Toast.LENGTH_SHORT).show();
					break;
				}
				// mHandler is passed along so that the payment outcome can reach it as an
				// SDK_PAY_FLAG message whose obj is the raw result string.
				new ToPayment(this,this,mHandler,serviceTotal,serviceNo);
				break;

			default:
				break;
			}
	    }
	    
	    private static final int SDK_PAY_FLAG = 1;  
	    private static final int SDK_CHECK_FLAG = 2;  
	    
		/**
		 * Created during field initialisation on the activity's thread, so handleMessage runs
		 * there and can touch views and start activities directly.
		 */
		private Handler mHandler = new Handler() {  
	        public void handleMessage(Message msg) {  
	            switch (msg.what) {  
	            case SDK_PAY_FLAG: {  
	                // The same string is parsed twice: PayResult supplies resultStatus, and ret is
	                // scanned by hand below and passed to ResultChecker.
	                PayResult payResult = new PayResult((String) msg.obj);  
	                
	                String ret = (String) msg.obj;
	                
	    	        //获取返回状态
					String resultStatus = payResult.getResultStatus();
					String tradeStatus = "resultStatus={";

					// Skips past "resultStatus={" and stops before "};memo=". For example, ret
					// "resultStatus={9000};memo={}" gives a start of 0+14=14 and an end of 18, so
					// the substring is "9000". If either marker is missing, indexOf returns -1 and
					// substring can throw.
					int imemoStart = ret.indexOf("resultStatus=");
					imemoStart += tradeStatus.length();
					int imemoEnd = ret.indexOf("};memo=");
					tradeStatus = ret.substring(imemoStart, imemoEnd); 
					

	    	            // checkSign returns 1 when the signature does not match; any other value
	    	            // is treated as passing.
	    	            ResultChecker resultChecker = new ResultChecker(ret);
	    	            // 首先验签成功后才能再进行下面的处理。
	    	            int retVal = resultChecker.checkSign();
	    	            // 验签失败
	    	            if (retVal == 1) {
	    	                try {
	    	                    BaseHelper.showDialog(ReadyPayActivity.this, "提示", "您的订单信息已被非法篡改.", android.R.drawable.ic_dialog_alert);
	    	                } catch (Exception e) {

	    	                }
	    	            }
	    	            // 验签通过
	    	            else {
	    	            	// Only "9000" counts as paid; "8000" and every other code only show a
	    	            	// toast and keep the user on this screen.
	    	            	if (TextUtils.equals(resultStatus, "9000")) {  
			                	Toast.makeText(ReadyPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();  
			                	
			                	// Only a groupon order that a task loaded itself (no "orderNo"
			                	// extra) goes to the groupon order page with orderid; every other
			                	// success goes through itent.
			                	if (StringUtil.isBlank(getIntent().getStringExtra("orderNo"))) {
									if(OrderType.equals("grouponOrder")){
										ToastUtil.showShort(ReadyPayActivity.this, "支付成功");
										Intent intent = new Intent(ReadyPayActivity.this, WebGroupShopOrderActivity.class);
										intent.putExtra("isgroup", true);
										intent.putExtra("orderid", orderid);
										startActivity(intent);
										finish();
									}else{
										itent();
									}
								}else{
									itent();
								}
			                	
			                } else {  
			                    // 判断resultStatus 为非“9000”则代表可能支付失败  
			                    // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）  
			                    if (TextUtils.equals(resultStatus, "8000")) {  
			                        Toast.makeText(ReadyPayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();  
			                    } else {  
			                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误  
			                        Toast.makeText(ReadyPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();  

			                    }  
			                }
	    	            }  
	            } 	            
	            break;  
	            case SDK_CHECK_FLAG: {  
	                // obj is shown through string concatenation, so a null obj appears as "null"
	                // rather than throwing.
	                Toast.makeText(ReadyPayActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();  
	                break;  
	            }  
	            default:  
	                break;  
	            }  
	        };  
	    }; 
	    
	    /**
	     * Opens OrderShopActivity with an empty "states" extra and the flags set below, then
	     * finishes this screen so Back does not return to a paid order.
	     */
	    private void itent(){
	    	Intent intenthome=new Intent();
			intenthome.setClass(this,OrderShopActivity.class);
			intenthome.putExtra("states", "");
			intenthome.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intenthome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intenthome);
			finish();
	    }
	    
	    @Override
	    public void onDestroy(){
	    	super.onDestroy();
	    	try {
	            mProgress.dismiss();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	    
	    /**
	     * Loads ordinary orders from "order/mine" and shows the first result; it is the only task
	     * that shows the loading dialog.
	     */
	    public class LoadOrderListTask extends AsyncTask<String, Void, JSONObject> {

			private String accessToken;
	        private int begin;
	        
	        public LoadOrderListTask(String accessToken,int begin) {
	        	this.accessToken = accessToken;
	        	this.begin = begin;
	        }
	        
	        @Override
	        protected void onPreExecute() {	        		        
	        	// pd is created once and reused if this task runs again; onPostExecute dismisses
	        	// it before parsing, so a failed parse does not leave it on screen.
	        	if(pd  == null)
	        		pd = com.renlera.yinwan.view.ProgressDialog.createLoadingDialog(ReadyPayActivity.this,"正在生成订单...");
	 			pd.show();
	        }

	        @Override
	        protected JSONObject doInBackground(String... params) {
	            JSONObject object = null;
	            try {
	            	List<PostParameter> parameters = new ArrayList<PostParameter>();
	        		parameters.add(new PostParameter("accessToken", accessToken));

	        		// state "3", sorted by addTime descending, so entry 0 of the reply is the
	        		// newest order in that state.
	        		parameters.add(new PostParameter("query.states", "3"));

	        		parameters.add(new PostParameter("query.order", "addTime"));
	        		parameters.add(new PostParameter("query.desc", "true"));
	        		
	        		parameters.add(new PostParameter("query.begin", begin));
	        		// A SystemException from the call is only logged, and null is returned;
	        		// onPostExecute then just logs "result==null".
	        		object = new BusinessHelper().call("order/mine", parameters);
	                
	            } catch (SystemException e) {
	                e.printStackTrace();
	            }
	            return object;
	        }

	        @Override
	        protected void onPostExecute(JSONObject result) {
	            super.onPostExecute(result);
	            if(pd!=null)
	   				pd.dismiss();
	            if (result != null) {
	                try {
	                    if (result != null && result.getInt("status") == Constants.SUCCESS) {
	                        
	                    	List<OrderBean> temp = OrderBean.constractList(result.getJSONArray("orders"));
	                        
                    		orderList.clear();
                    		// On an empty list the method returns before touching the labels, so
                    		// they stay blank and onClick refuses to pay.
                    		orderList = temp;
                    		if (orderList.isEmpty()) return;
                    		
                    		serviceNo = orderList.get(0).getNo();
                    		serviceTotal = orderList.get(0).getPrice();
                    		// orderid is recorded here as well, but only the groupon branch of
                    		// mHandler reads it.
                    		orderid = orderList.get(0).getId();
                    		
                    		tvNo.setText(serviceNo);
                			tvPrice.setText(serviceTotal);

	                    } else if (result != null && result.getInt("status") == Constants.FAIL) {
	                    } 

	                } catch (JSONException e) {
	                    e.printStackTrace();
	                    Toast.makeText(ReadyPayActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
	                    Log.i("ProductListActivity", "JSONException");
	                } catch (SystemException e) {
	                    e.printStackTrace();
	                    Toast.makeText(ReadyPayActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
	                    Log.i("ProductListActivity", "SystemException");
	                }
	            } else {
	                Log.i("ProductListActivity", "result==null");
	            }
	        }
	    }
	    
	    /**
		 * 企业订单
		 * 
		 */
		class LoadCompanyTask extends AsyncTask<String, Void, JSONObject> {
			private String accessToken;
			private int begin;
			
			/**
			 * Unlike the ordinary order task, this one shows no progress dialog, and onPreExecute
			 * does nothing.
			 */
			protected LoadCompanyTask(String accessToken, int begin) {
				this.accessToken = accessToken;
				this.begin = begin;
			}

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected JSONObject doInBackground(String... params) {
				JSONObject object = null;
				try {
					List<PostParameter> parameters = new ArrayList<PostParameter>();
					parameters.add(new PostParameter("accessToken", accessToken));

						// Here states and desc are passed as an int and a boolean, while the other
						// tasks pass strings; what is actually sent depends on PostParameter's
						// conversion.
						parameters.add(new PostParameter("query.states", 3));
					parameters.add(new PostParameter("query.begin", begin));
					parameters.add(new PostParameter("query.order", "addTime"));
					parameters.add(new PostParameter("query.desc", true));
					object = new BusinessHelper().call("company-order/mine", parameters);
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
	                	
	                    if (result != null && result.getInt("status") == Constants.SUCCESS) {
	                        
	                    		
	                    		// Company orders come under "companyOrders", not "orders".
	                    		List<CompanyOrderBean> temp = CompanyOrderBean.constractList(result.getJSONArray("companyOrders"));
	                            
	                    		companyOrderList.clear();
	                    		companyOrderList = temp;
	                    		if (companyOrderList.isEmpty()) return;
	                    		
	                    		// orderid is left unchanged here; after a successful payment this
	                    		// order type goes through itent.
	                    		serviceNo = companyOrderList.get(0).getNo();
	                    		serviceTotal = companyOrderList.get(0).getPrice();
	                    		
	                    		tvNo.setText(serviceNo);
	                			tvPrice.setText(serviceTotal);

	                    } else if (result != null && result.getInt("status") == Constants.FAIL) {
	                        ToastUtil.showShort(ReadyPayActivity.this, result.getString("msg"));
	                    }else if(result.getInt("status")==Constants.RELOGIN){
						 	startActivity(new Intent(ReadyPayActivity.this,LoginActivity.class));
						}

	                } catch (JSONException e) {
	                    e.printStackTrace();
	                    Toast.makeText(ReadyPayActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
	                } catch (SystemException e) {
	                    e.printStackTrace();
	                    Toast.makeText(ReadyPayActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
	                }
	            } 
			}

		}
	    
	    /**
		 * 团购订单
		 * 
		 */
		class LoadGrouponTask extends AsyncTask<String, Void, JSONObject> {
			private String accessToken;
			private int begin;
			
			protected LoadGrouponTask(String accessToken, int begin) {
				this.accessToken = accessToken;
				this.begin = begin;
			}

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected JSONObject doInBackground(String... params) {
				JSONObject object = null;
				try {
					List<PostParameter> parameters = new ArrayList<PostParameter>();
					parameters.add(new PostParameter("accessToken", accessToken));

						// Same query as the ordinary order task, but sent to "groupon-order/mine".
						parameters.add(new PostParameter("query.states", "3"));
					parameters.add(new PostParameter("query.begin", begin));
					parameters.add(new PostParameter("query.order", "addTime"));
					parameters.add(new PostParameter("query.desc", "true"));
					object = new BusinessHelper().call("groupon-order/mine", parameters);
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
	                	
	                    if (result != null && result.getInt("status") == Constants.SUCCESS) {
	                        
	                    		
	                    		// The array key is "groupOrders", which differs from the
	                    		// endpoint's "groupon" spelling.
	                    		List<GrouponOrderBean> temp = GrouponOrderBean.constractList(result.getJSONArray("groupOrders"));
	                            
	                    		grouponOrderList.clear();
	                    		grouponOrderList = temp;
	                    		if (grouponOrderList.isEmpty()) return;
	                    		
	                    		serviceNo = grouponOrderList.get(0).getNo();
	                    		serviceTotal = grouponOrderList.get(0).getPrice();
	                    		// This id is what mHandler passes to WebGroupShopOrderActivity as
	                    		// "orderid" after a successful groupon payment.
	                    		orderid = grouponOrderList.get(0).getId();
	                    		tvNo.setText(serviceNo);
	                			tvPrice.setText(serviceTotal);

	                    } else if (result != null && result.getInt("status") == Constants.FAIL) {
	                    }

	                } catch (JSONException e) {
	                    e.printStackTrace();
	                    Toast.makeText(ReadyPayActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
	                } catch (SystemException e) {
	                    e.printStackTrace();
	                    Toast.makeText(ReadyPayActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
	                }
	            } 
			}

		}
}
