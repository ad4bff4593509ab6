/*
 * Shows a list of payment methods built from the comma-separated numeric codes in the "payment"
 * extra, and returns the chosen method to the caller. onCreate turns each code into a label in
 * paymentList before initView binds the list. The nested adapter then picks each row's icon and
 * hint by matching that same label text, so the strings in both places must stay identical.
 * Tapping a row finishes with RESULT_OK and the label in "backPayment"; the back bar finishes
 * without setting a result.
 */
package com.renlera.yinwan.activity;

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
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ViewHolder;
import com.renlera.yinwan.util.base.UIBaseActivity;

import java.util.ArrayList;

public class PaymentActivity extends UIBaseActivity {

	private TextView tvmoreleft;
	private Button btnmoreright;
	private LinearLayout llmoreback;
	private ListView lvPayment;
	private String paymentString;
	/**
	 * Holds labels in the order the codes arrived. A code repeated in the extra is added twice,
	 * and a blank extra leaves the list empty, so no rows are shown.
	 */
	ArrayList<String> paymentList=new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.payment_layout);
		paymentString=getIntent().getStringExtra("payment");
		if(!StringUtil.isBlank(paymentString)){
			String [] payment=paymentString.split(",");
			if (!paymentList.isEmpty()) {
				paymentList.clear();
			}
			for (int i = 0; i < payment.length; i++) {
				// Codes 1 to 5 each add one label and any other number is skipped. A token that is
				// not a bare integer, such as " 2" from "1, 2", makes parseInt throw
				// NumberFormatException.
				switch (Integer.parseInt(payment[i])) {
				case 1:
					paymentList.add("现金付款");
					break;
				case 2:
					paymentList.add("会员卡余额");
					break;
				case 3:
					paymentList.add("支付宝支付");
					break;
				case 4:
					paymentList.add("POS机刷卡");
					break;
				case 5:
					paymentList.add("银行卡支付");
					break;
				}
			}
			
		}
		// Runs after paymentList is filled because the adapter set here reads it for its row
		// count.
		initView();
	}
	
	public void initView(){
		tvmoreleft=(TextView)findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("确认订单");
		btnmoreright=(Button)findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback=(LinearLayout)findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PaymentActivity.this.finish();
			}
		});
		
		lvPayment=(ListView)findViewById(R.id.lvPayment);
		lvPayment.setAdapter(new paymentAdapter());
		lvPayment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					Intent backIntent=new Intent();
					// position indexes paymentList directly because the adapter draws one row per
					// entry in the same order.
					backIntent.putExtra("backPayment", paymentList.get(position));
					PaymentActivity.this.setResult(RESULT_OK,backIntent);
					PaymentActivity.this.finish();
				
			}
		});
	}
	
	class paymentAdapter extends BaseAdapter{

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
			// Every row reports id 0; the click handler relies on position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=LayoutInflater.from(PaymentActivity.this).inflate(R.layout.payment_item, null);
			}
			ImageView ivImg=(ImageView)ViewHolder.get(convertView, R.id.ivImg);
			TextView tvPaymentName=(TextView)ViewHolder.get(convertView, R.id.tvPaymentName);
			TextView tvPaymentDes=(TextView)ViewHolder.get(convertView, R.id.tvPaymentDes);
			String tempPayment=paymentList.get(position);
			// Labels are compared with the exact strings added in onCreate. A label with no branch
			// here would keep the icon and hint a recycled row last showed.
			if(tempPayment.equals("现金付款")){
				ivImg.setBackgroundResource(R.drawable.icon_pay_cash);
				tvPaymentDes.setText("");
			}else if(tempPayment.equals("会员卡余额")){
				ivImg.setBackgroundResource(R.drawable.icon_pay_card);
				tvPaymentDes.setText("");
			}else if(tempPayment.equals("支付宝支付")){
				ivImg.setBackgroundResource(R.drawable.icon_pay_aipay);
				tvPaymentDes.setText("推荐有支付宝帐号的用户使用");
			}else if(tempPayment.equals("银行卡支付")){
				ivImg.setBackgroundResource(R.drawable.icon_pay_bank);
				tvPaymentDes.setText("支持储蓄卡、信用卡，无需开通网银");
			}else if(tempPayment.equals("POS机刷卡")){
				ivImg.setBackgroundResource(R.drawable.icon_pay_pos);
				tvPaymentDes.setText("");
			}
			tvPaymentName.setText(tempPayment);
			return convertView;
		}
		
	}

}
