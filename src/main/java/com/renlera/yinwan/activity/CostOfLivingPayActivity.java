/*
 * Lets the user pay one utility bill. The account, holder name, amount, item, company id and
 * payment type come from the launching Intent. A background task loads the user's discount and
 * reports it through the handler, which stores it in the discount field. findView then lays out
 * the screen for the payment type, and the submit button sends the discounted amount on to
 * PayWebViewActivity. The discount field is the only state shared between the handler and
 * intentPay.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.PrivilegesBean;
import com.renlera.yinwan.internet.SwitchCostType;
import com.renlera.yinwan.internet.SwitchPayItem;
import com.renlera.yinwan.task.LoadPrivilegeMineTask;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.UIBaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/** 生活缴费页面
 * 
 */
public class CostOfLivingPayActivity extends UIBaseActivity implements View.OnClickListener {

	private Context mContext = this;
	private String account;// 户号
	private String name;// 户名
	private String price;// 应缴金额
	private String project;// 缴费项目
	private String chargeCompanyName;// 缴费单位
	private String type;//缴费类型
	private String chargeCompanyId;//收费单位id
	
	private Button btnmoreright;//说明
	private TextView tvmoreleft;
	private LinearLayout llmoreback, llShowPayPrice, llInputPayPrice,
			llDiscountPrice, llCostBill;
	private TextView tvPrice, tvPayType ,tvCompany,tvAccount,tvName;
	private EditText etPrice;
	private TextView tvDiscount;
	private ImageView ivAgree;
	private TextView tvDeal;
	
	private Button btnSubmit;
	/**
	 * Stays 0 until the handler stores the first privilege's discount; intentPay treats 0 as "no
	 * discount" and turns it into 1.
	 */
	private double discount = 0;
	
	/**
	 * Filled only by the handler; the handler uses just its first element.
	 */
	private List<PrivilegesBean> privileList = new ArrayList<PrivilegesBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.costofliving_pay_layout);
		// The task's result comes back as a message to the handler below. Without a network the
		// discount stays 0, so the full price is charged.
		if (NetUtil.checkNet(this)) {
		new LoadPrivilegeMineTask(mContext,handler,"chargeOrder").execute();} else {
						Toast.makeText(mContext,
								R.string.NoSignalException, Toast.LENGTH_SHORT)
								.show();
					}
		// These extras must be read before findView, because findView copies account, name,
		// company name and price into the views.
		account = getIntent().getStringExtra("account");
		name = getIntent().getStringExtra("name");
		price = getIntent().getStringExtra("price");
		project = getIntent().getStringExtra("project");
		chargeCompanyName=getIntent().getStringExtra("chargeCompanyName");
		chargeCompanyId=getIntent().getStringExtra("chargeCompanyId");
		type=getIntent().getStringExtra("type");
		// Looked up before findView because the SwitchCostType callbacks there change its
		// visibility.
		llCostBill=(LinearLayout) findViewById(R.id.llCostBill);
		llCostBill.setOnClickListener(this);
		findView();
	}

	@Override
	public void findView() {
		super.findView();
		tvmoreleft=(TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("生活缴费");
		btnmoreright=(Button) findViewById(R.id.btnmoreright);
		btnmoreright.setText("说明");
		btnmoreright.setOnClickListener(this);
		llmoreback=(LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		
		llShowPayPrice = (LinearLayout) findViewById(R.id.llShowPayPrice);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvPayType = (TextView) findViewById(R.id.tvPayType);
		tvCompany=(TextView) findViewById(R.id.tvCompany);
		tvCompany.setText(chargeCompanyName);
		tvAccount=(TextView) findViewById(R.id.tvAccount);
		tvAccount.setText(account);
		tvName=(TextView) findViewById(R.id.tvName);
		tvName.setText(name);
		llInputPayPrice = (LinearLayout) findViewById(R.id.llInputPayPrice);
		etPrice = (EditText) findViewById(R.id.etPrice);
		llDiscountPrice = (LinearLayout) findViewById(R.id.llDiscountPrice);
		tvDiscount = (TextView) findViewById(R.id.tvDiscount);
		ivAgree = (ImageView) findViewById(R.id.ivAgree);
		ivAgree.setBackgroundResource(R.drawable.ischecked);
		// The tag holds the agreement state as a Boolean. It starts true, so submitting works
		// until the user unticks it; onClick flips it and casts it back.
		ivAgree.setTag(true);
		ivAgree.setOnClickListener(this);
		tvDeal = (TextView) findViewById(R.id.tvDeal);
		tvDeal.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		// Each callback sets the type label and shows one of two rows. Real-time and property
		// payments show the fixed price from the Intent, while platform payment shows the input
		// field. Only property payment shows the bill link.
		new SwitchCostType(type) {
			@Override
			public void onRealTime() {
				tvPayType.setText("实时缴费");
				llShowPayPrice.setVisibility(View.VISIBLE);
				llInputPayPrice.setVisibility(View.GONE);
				tvPrice.setText(price);
				//账单不显示
				llCostBill.setVisibility(View.GONE);
			}

			@Override
			public void onPlatformPay() {
				tvPayType.setText("平台代缴");
				llShowPayPrice.setVisibility(View.GONE);
				llInputPayPrice.setVisibility(View.VISIBLE);	
				llCostBill.setVisibility(View.GONE);
			}

			@Override
			public void onPropertyPay() {
				tvPayType.setText("物业代收");
				llShowPayPrice.setVisibility(View.VISIBLE);
				llInputPayPrice.setVisibility(View.GONE);
				tvPrice.setText(price);
				llCostBill.setVisibility(View.VISIBLE);
			}

		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btnSubmit:
			// The cast relies on findView having stored a Boolean tag.
			boolean hasAgree = (Boolean) ivAgree.getTag();
			if (!hasAgree) {
				ToastUtil.showShort(mContext, "请先同意协议！");
				return;
			}

			intentPay();

			break;
			case R.id.llmoreback://返回
				finish();
				
				break;
			case R.id.btnmoreright://说明
				Intent explainIntent=new Intent(mContext, UrlWebView.class);
				explainIntent.putExtra("url", "http://api.community.example/recharge/state.jsp");
				explainIntent.putExtra("title", "生活缴费");
				startActivity(explainIntent);
				break;
			case R.id.llCostBill://缴费账单
				Intent billCost=new Intent(mContext,UrlWebView.class);
				// The project name is URL-encoded because it may hold non-ASCII text; the token
				// and company id are appended as they are.
				String params=
						"accessToken=" + SharedPrefUtil.getToken(mContext) +
						"&project="+encodeCH(project)+
						"&companyId="+chargeCompanyId;
				billCost.putExtra("url", "http://api.community.example/chargeOrder/detail.jsp?"+params);
				billCost.putExtra("title", "缴费账单");
				startActivity(billCost);
				break;
		case R.id.ivAgree:
		
			 // Flips the checkbox image and the stored flag together so they always match.
			 hasAgree = (Boolean) ivAgree.getTag();
			if (hasAgree) {

				ivAgree.setBackgroundResource(R.drawable.uncheck);
			} else {
				ivAgree.setBackgroundResource(R.drawable.ischecked);
			}

			ivAgree.setTag(!hasAgree);
			break;
		case R.id.tvDeal://服务协议
			Intent dealintent=new Intent(mContext,UrlWebView.class);
			dealintent.putExtra("url", "http://api.community.example/agreement");
			dealintent.putExtra("title", "云港社区生活网服务协议");
			startActivity(dealintent);
			break;
		}
	}
	
	/**
	 * Encodes the text as UTF-8 for use in a URL, so a space becomes "+" and each non-ASCII byte
	 * becomes %XX. It returns "" only if the encoding is rejected.
	 */
	private static String encodeCH(String str) {
		
		String result = "";
		try {
			result = URLEncoder.encode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 *  跳转支付
	 */
	private void intentPay() {
		
		String cityId = SharedPrefUtil.getcityId(mContext);
		String locationId = SharedPrefUtil.getLocationId(mContext);
		String val = price;
		// The input row is shown only for platform payment; every other type keeps the amount that
		// came with the Intent.
		if (llInputPayPrice.isShown()) {
			val = etPrice.getText().toString();
			if (StringUtil.isBlank(val)) {
				ToastUtil.showShort(mContext, "请输入价格！");
				return;
			}
		}

		double totalPrice;
		// 计算优惠价格和实际支付的钱
		if (discount==0) {
			discount = 1;
		}
		DecimalFormat df = new DecimalFormat("#0.00");
		try {
			// Text that is not a number throws here and gets the same "enter a price" message as
			// an empty field.
			totalPrice = Double.valueOf(val);
		} catch (NumberFormatException e) {
			ToastUtil.showShort(mContext, "请输入价格！");
			return;
		}
		// Example: an amount of "100" with a discount of 0.9 gives totalPrice 100, a saving of
		// "10.00" and finalPrice "90.00"; both are formatted to two decimals.
		String discountStr = df.format(totalPrice
				- (discount * totalPrice));
		String finalPrice = df.format(discount * totalPrice);
		
		
		// 拼接支付url
		String url = SwitchPayItem.getChargeOrderUrl(mContext, project,
				chargeCompanyId, cityId, locationId, account, name,
				discountStr, finalPrice, val, type);
		String title = project + "缴费";
		// The pay item is passed along so PayWebViewActivity knows which kind of order it is
		// paying.
		SwitchPayItem.PayItem payItem = SwitchPayItem.PayItem.ChargeOrder;
		Intent intent = new Intent(mContext, PayWebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("payItem", payItem);

		startActivity(intent);

	}

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// 优惠折扣加载完成
			if (msg.what == 290) {
				privileList.clear();
					Bundle bd= msg.getData();
					// The list sent under "privileges" replaces the earlier contents.
					privileList.addAll((List<PrivilegesBean>)bd.getSerializable("privileges"));
					if(privileList.size()>0){
					// The switch has only a default branch, so the grade does not matter and the
					// first privilege's discount is always used.
					switch (privileList.get(0).getGrade()) {
						default:
							discount=privileList.get(0).getDiscount();
							// The discount is shown as a whole number followed by 折; e.g. 0.9
							// becomes 90 and is shown as "90折". The cast truncates any fraction.
							int temp=(int)(discount*100);
							String discountStr=String.valueOf(temp);
							tvDiscount.setText(discountStr+"折");
							break;
					}
					}else {
					// An empty privilege list is treated as a load failure and closes the screen.
					ToastUtil.showShort(mContext, "数据加载出错！");	
					finish();
					}
			}
		}

	};
}
