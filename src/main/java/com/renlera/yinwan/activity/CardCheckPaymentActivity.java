/*
 * Lets the user choose between bank-card and wallet payment and then places and pays a recharge
 * order. Pressing the confirm button shows the inherited loading dialog `pd` and starts
 * `LoadSaveRechargeTask` with the amount, the payment label and `mHandler`. All later results
 * arrive as messages on `MHandler`. An `ORDER_SUCESS` message carrying a non-blank `serviceNo`
 * starts `ToPayment` with the same handler. An `SDK_PAY_FLAG` message carries the raw payment
 * result string, which is sign-checked and then mapped to success, pending or failure.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.task.LoadSaveRechargeTask;
import com.renlera.yinwan.thirdpart.alipay.BaseHelper;
import com.renlera.yinwan.thirdpart.alipay.PayResult;
import com.renlera.yinwan.thirdpart.alipay.ResultChecker;
import com.renlera.yinwan.thirdpart.alipay.ToPayment;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.ProgressDialog;

public class CardCheckPaymentActivity extends UIBaseActivity implements View.OnClickListener{
	private Context mContext;
	private LinearLayout llmoreback;
	private TextView tvmoreleft;
	private LinearLayout llBank,llAlipay;
	private CheckBox cbBank,cbAlipay;
	private Button btnSurePay;
	/**
	 * Message codes that `MHandler` switches on; any sender must post these same `what` values.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	private static final int ORDER_SUCESS = 3;
	private MHandler mHandler;
	/**
	 * Label sent with the order; it starts as the bank-card label to match `cbBank` being
	 * pre-checked in `findView`.
	 */
	String payment="银行卡支付";
	String price="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_check_payment_layout);
		// Amount comes from the "money" extra and is passed unchanged to both the order task and
		// `ToPayment`; it is null if the extra is absent.
		price=getIntent().getStringExtra("money");
		mContext=this;
		mHandler=new MHandler();
		findView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Closes a loading dialog still showing when the user comes back to this screen
		// mid-payment.
		if(pd!=null&&pd.isShowing()){
			pd.dismiss();
		}
	}
	public void findView() {
		super.findView();
		llmoreback=(LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		tvmoreleft=(TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("支付方式");
		llBank=(LinearLayout) findViewById(R.id.llBank);
		llAlipay=(LinearLayout) findViewById(R.id.llAlipay);
		cbBank=(CheckBox) findViewById(R.id.cbBank);
		cbAlipay=(CheckBox) findViewById(R.id.cbAlipay);
		btnSurePay=(Button) findViewById(R.id.btnSurePay);
		llBank.setOnClickListener(this);
		llAlipay.setOnClickListener(this);
		btnSurePay.setOnClickListener(this);
		cbBank.setChecked(true);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		// Each row unchecks the other box, so exactly one box is checked and `payment` always
		// names the checked one.
		case R.id.llBank:
			cbBank.setChecked(true);
			cbAlipay.setChecked(false);
			payment="银行卡支付";
			break;
		case R.id.llAlipay:
			cbBank.setChecked(false);
			cbAlipay.setChecked(true);
			payment="支付宝支付";
			break;
		case R.id.btnSurePay:
			// The dialog is created once and reused on later presses.
			if(pd==null)
			  pd = ProgressDialog.createLoadingDialog(mContext,"请稍后...");
			pd.show();
			// Handing over `mHandler` lets the task deliver its outcome on the UI thread through
			// `handleMessage`.
			new LoadSaveRechargeTask(price,payment,this,mHandler).execute();
			break;
		}
	}
	private class MHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 获取交易状态码
				String tradeStatus = "resultStatus={";
				String resultStatus = payResult.getResultStatus();
				String ret = (String) msg.obj;
				// Start index skips the 14 characters of "resultStatus={"; for
				// "resultStatus={9000};memo=..." the substring runs from '9' up to "};memo=",
				// giving "9000". If either marker is absent, `indexOf` returns -1 and `substring`
				// throws.
				int imemoStart = ret.indexOf("resultStatus=");
				imemoStart += tradeStatus.length();
				int imemoEnd = ret.indexOf("};memo=");
				tradeStatus = ret.substring(imemoStart, imemoEnd);
				// 先验签通知
				ResultChecker resultChecker = new ResultChecker(ret);
				// The signature result is checked before the status code, so a value of 1 shows
				// the tampering dialog even when the status is a success code.
				int retVal = resultChecker.checkSign();
				// 验签失败则提示订单被篡改，resultStatus 为“9000”代表支付成功
				if (retVal == 1) {
					BaseHelper.showDialog(CardCheckPaymentActivity.this, "提示", "您的订单信息已被非法篡改.", android.R.drawable.ic_dialog_alert);
				} else if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
					// `CLEAR_TOP` with `SINGLE_TOP` brings back an existing `HuiYuanActivity` and
					// removes the screens above it; `finish` also closes this one.
					Intent intent = new Intent(mContext,HuiYuanActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {// 支付失败
						Toast.makeText(mContext, "支付失败",Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(mContext, "检查结果为：" + msg.obj,Toast.LENGTH_SHORT).show();
				break;
			}
			case ORDER_SUCESS:
				// The dialog is closed before the order number is checked, so it disappears on
				// both outcomes.
				try {
					pd.dismiss();
				} catch (Exception e) {
				}
				
				Bundle bundle1 = msg.getData();
				String serviceNo = bundle1.getString("serviceNo");
				if (StringUtil.isBlank(serviceNo)) {
					ToastUtil.showShort(mContext, "订单号错误");

				} else {// 订单号获取成功！进行支付动作
					// Only the constructor's work is needed here; the reference is not kept.
					@SuppressWarnings("unused")
					ToPayment topay = new ToPayment(mContext, CardCheckPaymentActivity.this, mHandler, price,serviceNo);
				}
				break;
			default:
				break;
			}
		}
	}
}
