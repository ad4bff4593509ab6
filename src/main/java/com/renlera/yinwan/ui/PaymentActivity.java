/*
 * Shows the payment methods passed in as a comma-separated code list, one row per method, and
 * returns the label of the tapped method to the caller. onCreate turns the "payment" extra into
 * labels in paymentList before initView binds the list, so the adapter and the click handler read
 * the same filled list by position. Selecting a row sets RESULT_OK with the label under
 * "backPayment" and finishes. The back area finishes without a result.
 */
package com.renlera.yinwan.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ViewHolder;

import java.util.ArrayList;

public class PaymentActivity extends UIBaseActivity {
	
	//返回
	private LinearLayout llmoreback;
	//标题
	private TextView tvmoreleft;
	//右按钮
	private Button btnmoreright;
	//支付ListView
	private ListView lvPayment;
	//支付方式的List<String>
	ArrayList<String> paymentList = new ArrayList<String>();
	private String paymentString;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_layout);
		
		paymentString = getIntent().getStringExtra("payment");
		
		if (!StringUtil.isBlank(paymentString)) {
			// Each element must parse as an int. Codes other than 1 to 4 add nothing, and code 3
			// adds two rows. For example "1,3" yields three rows: the code 1 label, then both code
			// 3 labels in order.
			String[] payment = paymentString.split(",");
			if (!paymentList.isEmpty()) {
				paymentList.clear();
			}
			for (int i=0; i<payment.length; i++) {
				switch (Integer.parseInt(payment[i])) {
				case 1:
					paymentList.add("现金付款");
					break;
				case 2:
					paymentList.add("会员卡余额");
					break;
				case 3:
					paymentList.add("支付宝支付");
					paymentList.add("银行卡支付");
					break;
				case 4:
					paymentList.add("POS机刷卡");
					break;
				}
			}
		}
		
		initView();
	}
	
	/**
	 * 初始化
	 */
	public void initView() {
		
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("确认订单");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		
		btnmoreright.setVisibility(View.GONE);
		
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		// Finishing without setResult leaves the caller with RESULT_CANCELED and no "backPayment"
		// extra.
		llmoreback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		lvPayment = (ListView) findViewById(R.id.lvPayment);
		lvPayment.setAdapter(new paymentAdapter());
		lvPayment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Intent backIntent = new Intent();
				// Returns the label text itself, not the numeric code, so the caller must compare
				// against these same strings.
				backIntent.putExtra("backPayment", paymentList.get(position));
				PaymentActivity.this.setResult(Activity.RESULT_OK, backIntent);
				PaymentActivity.this.finish();
			}
		});
	}
	
	class paymentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paymentList.size();
		}

		@Override
		public Object getItem(int position) {
			return paymentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so anything that needs to tell rows apart must use the
			// position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				convertView = LayoutInflater.from(PaymentActivity.this).inflate(R.layout.payment_item, null);
			}
			
			ImageView ivImg = ViewHolder.get(convertView, R.id.ivImg);
			TextView tvPaymentName = ViewHolder.get(convertView, R.id.tvPaymentName);
			TextView tvPaymentDes = ViewHolder.get(convertView, R.id.tvPaymentDes);
			
			String tempPayment = paymentList.get(position);
			// Matched by exact text against the labels added in onCreate, so renaming a label
			// means changing both places. Methods without a hint clear the description so that a
			// recycled row does not keep the previous row's text.
			if (tempPayment.equals("现金付款")) {
				ivImg.setBackgroundResource(R.drawable.icon_pay_cash);
				tvPaymentDes.setText("");
			}else if (tempPayment.equals("会员卡余额")) {
				ivImg.setBackgroundResource(R.drawable.icon_pay_card);
				tvPaymentDes.setText("");
			}else if (tempPayment.equals("支付宝支付")) {
				ivImg.setBackgroundResource(R.drawable.icon_pay_aipay);
				tvPaymentDes.setText("推荐有支付宝帐号的用户使用");
			}else if (tempPayment.equals("银行卡支付")) {
				ivImg.setBackgroundResource(R.drawable.icon_pay_bank);
				tvPaymentDes.setText("支持储蓄卡、信用卡，无需开通网银");
			}else if (tempPayment.equals("POS机刷卡")) {
				ivImg.setBackgroundResource(R.drawable.icon_pay_pos);
				tvPaymentDes.setText("");
			}
			
			tvPaymentName.setText(tempPayment);
			
			return convertView;
		}
		
	}
	
}
