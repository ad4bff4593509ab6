/*
 * Lets a resident enter an amount and a reason for a property payment, then opens a web payment
 * page that carries those values. fillData shows the owner, location and company from the starting
 * intent and keeps the house id. Choosing another address goes through AddressListActivity; its
 * selection comes back through an application-wide cache, which onActivityResult reads to replace
 * those texts and houseid. The pay button checks both inputs and builds the payment URL from the
 * stored token, houseid and the encoded inputs. The global Constants.VERIFYINTENT flag is set
 * before the address screen opens and cleared on each onResume.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.AddressBean;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CircularImage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;

public class ProPertyCloudeActivity extends UIBaseActivity implements View.OnClickListener{
	//云缴费
	private LinearLayout llmoreback;
	private TextView tvmoreleft;
	private Button btnmoreright;
	private Context myContext;
	private CircularImage ivPropertyUserPhoto;
	private TextView tvPropertyUserInfo,tvPropertyLocationName,
	tvPropertyCompanyName,tvPayRemind;//业主信息
	private EditText etPrice,etReason;
	private LinearLayout llChangeAddress;
	private TextView tvDistencePrice,tvCardReduce,tvToUpgrade;
	private Button btnToPay;//下一步支付
	/**
	 * Request code used when starting the address list and again to recognise its return in
	 * onActivityResult.
	 */
	public static final int  ADDRESSCHANGE = 3023;//切换地址请求码
	/**
	 * Set from the "housId" extra in fillData and replaced on an address change. It is appended to
	 * the payment and fee-standard URLs without encoding.
	 */
	private String houseid="";
	Double dicount=1.0;//等级折扣
	String strFinalPrice="";
	
	DecimalFormat df = new DecimalFormat("#0.00");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.property_cloude_layout);
		myContext=this;
		findView();
		fillData();
	}
	
	@Override
	public void findView() {
		super.findView();
		llmoreback=(LinearLayout)findViewById(R.id.llmoreback);
		tvmoreleft=(TextView)findViewById(R.id.tvmoreleft);
		btnmoreright=(Button)findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		tvmoreleft.setText("云缴费");
		ivPropertyUserPhoto=(CircularImage)findViewById(R.id.ivPropertyUserPhoto);
		tvPropertyUserInfo=(TextView)findViewById(R.id.tvPropertyUserInfo);
		tvPropertyLocationName=(TextView)findViewById(R.id.tvPropertyLocationName);
		tvPropertyCompanyName=(TextView)findViewById(R.id.tvPropertyCompanyName);
		llChangeAddress=(LinearLayout)findViewById(R.id.llChangeAddress);
		tvPayRemind=(TextView)findViewById(R.id.tvPayRemind);
		tvPayRemind.setOnClickListener(this);
		
		etReason=(EditText)findViewById(R.id.etReason);
		etPrice=(EditText)findViewById(R.id.etPrice);
		etPrice.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 小数点后最多保留两位
				if(s.toString().contains(".")){
					// Keeps at most two decimals. For "12.345" the dot is at index 2, so 6-1-2 = 3
					// digits follow, and the text becomes subSequence(0, 5) = "12.34" with the
					// cursor at the end.
					if(s.length()-1-s.toString().indexOf(".") >2){    
						s = s.toString().subSequence(0, s.toString().indexOf(".")+3);    
		                // setText fires this watcher again, but the shortened text passes every
		                // check, so input settles after one extra call.
		                etPrice.setText(s);    
		                etPrice.setSelection(s.length());  
					}
					
				}
				// A lone "." becomes "0." with the cursor placed after the dot.
				if(s.toString().trim().substring(0).equals(".")){    
		            s = "0"+s;    
		            etPrice.setText(s);    
		            etPrice.setSelection(2);    
		        }    
				        
		            // A leading zero may only be followed by a dot: "05" is reset to "0", while
		            // "0.5" is left as typed.
		            if ( s.toString().startsWith("0")    
		                    &&s.toString().trim().length()>1){    
		                if (!s.toString().substring(1, 2).equals(".")) {    
		                	etPrice.setText(s.subSequence(0, 1));    
		                	etPrice.setSelection(1);    
		                 return;    
		                }    
		            }else if(StringUtil.isBlank(s.toString())){
		            	
		            }
					
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		btnToPay=(Button)findViewById(R.id.btnToPay);
		btnToPay.setOnClickListener(this);
		llChangeAddress.setOnClickListener(this);
		llmoreback.setOnClickListener(this);
		tvDistencePrice=(TextView)findViewById(R.id.tvDistencePrice);
		tvCardReduce=(TextView)findViewById(R.id.tvCardReduce);
		tvToUpgrade=(TextView)findViewById(R.id.tvToUpgrade);
		tvToUpgrade.setOnClickListener(this);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Resets the flag that is raised before the address list opens, so returning to this
		// screen leaves it false.
		Constants.VERIFYINTENT=false;
	}
	
	@Override
	public void fillData() {
		super.fillData();
		((CommonApplication)getApplicationContext()).getImgLoader().DisplayImage(SharedPrefUtil.getPhoto(this), ivPropertyUserPhoto);
		tvPropertyUserInfo.setText(getIntent().getStringExtra("UserInfo"));
		tvPropertyLocationName.setText(getIntent().getStringExtra("LocationInfo"));
		tvPropertyCompanyName.setText(getIntent().getStringExtra("CompanyName"));
		houseid=getIntent().getStringExtra("housId");
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback://返回键
			finish();
			break;
		case R.id.llChangeAddress://切换地址
			Constants.VERIFYINTENT=true;
			Intent addressList=new Intent(myContext, AddressListActivity.class);
			startActivityForResult(addressList, ADDRESSCHANGE);
			break;
		case R.id.btnToPay://确定按钮
			String reason=etReason.getText().toString().trim();
			String price=etPrice.getText().toString().trim();
			// Price is checked before reason, so when both are blank only the amount prompt shows.
			// Nothing launches until both are non-blank, and the price is not parsed here; its
			// format comes only from the watcher.
			if(StringUtil.isBlank(price)){
				ToastUtil.showShort(myContext, "请输入金额");
			}else if(StringUtil.isBlank(reason)){
				ToastUtil.showShort(myContext, "请输入事由");
			}else{
				
				Intent intentOpen=new Intent(myContext,PayWebViewActivity.class);
				// Reason and price go through encodeParam so spaces, Chinese text and symbols
				// survive in the query. The token and houseid are inserted as they are, and
				// discount is the literal 0.
				intentOpen.putExtra("url", "http://api.payapp.example/payment/add?accessToken="+
						SharedPrefUtil.getToken(myContext)+"&houseId="+houseid+"&content="+encodeParam(reason)+"&price="+encodeParam(price)+"&discount="+0);
				intentOpen.putExtra("title", "云缴费支付");
				intentOpen.putExtra("isCloude", true);
				startActivity(intentOpen);
				
			}
			
			break;
		case R.id.tvToUpgrade://等级说明
			Intent giftintent=new Intent(this, UrlWebView.class);
			giftintent.putExtra("url", "http://api.payapp.example/card/promote?accessToken="+
					SharedPrefUtil.getToken(this));
			giftintent.putExtra("title", "等级说明");
			startActivity(giftintent);
			break;
		case R.id.tvPayRemind://缴费提醒
			Intent dealintent=new Intent(myContext, UrlWebView.class);
			dealintent.putExtra("url", "http://api.payapp.example/paymentOrder/state.jsp?houseId="+houseid);
			dealintent.putExtra("title", "资费标准说明");
			startActivity(dealintent);
			break;
		default:
			break;
		}
	}

	/**
	 * Wraps the checked exception so callers need no throws clause. Java requires every platform
	 * to support UTF-8, so the catch does not fire in practice.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode and data are ignored and the picked address is read from the application
		// cache under "address". If that entry is absent, the screen keeps its current values.
		if(requestCode==ADDRESSCHANGE){
			if(((CommonApplication)getApplicationContext()).gethmCache("address")!=null){
				AddressBean addressBean=(AddressBean)((CommonApplication)getApplicationContext()).gethmCache("address");
				tvPropertyUserInfo.setText(addressBean.getName()+" "+addressBean.getMobile());
				tvPropertyLocationName.setText(addressBean.getLocation().getName()+addressBean.getAddr());
				tvPropertyCompanyName.setText(addressBean.getCompany().getName());
				// houseid changes along with the shown address, so later payment and fee-standard
				// links use the new house.
				houseid=addressBean.getHouse().getId();
				((CommonApplication)getApplicationContext()).deletehmCache("address");
			}
		}
	}
}
