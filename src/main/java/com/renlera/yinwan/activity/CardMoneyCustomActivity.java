/*
 * Dialog for typing a custom top-up amount, prefilled with the constructor's money when that is
 * not blank. Sure sends the text in a local "toPay" broadcast and does not dismiss the dialog
 * itself; Cancel only dismisses.
 */
package com.renlera.yinwan.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.StringUtil;

/**
 * 会员卡充值：自定义金额对话框。确定后以广播 "toPay"（extra money）把金额交给充值界面，
 * 由充值界面检查金额并关闭本对话框。
 */
public class CardMoneyCustomActivity extends Dialog {
	private Context mContext;
	private String money;
	private EditText etMoney;
	private Button btnSure, btnCancel;

	public CardMoneyCustomActivity(Context context, int theme, String money) {
		super(context, theme);
		mContext = context;
		this.money = money;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_money_custom_layout);
		etMoney = (EditText) findViewById(android.R.id.edit);
		if (!StringUtil.isBlank(money)) {
			etMoney.setText(money);
		}
		btnSure = (Button) findViewById(android.R.id.button1);
		btnCancel = (Button) findViewById(android.R.id.button2);

		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setAction("toPay");
				it.setPackage(mContext.getPackageName());
				// Sent as typed minus surrounding spaces, so it can be empty or non-numeric;
				// whatever handles "toPay" gets exactly this string.
				it.putExtra("money", etMoney.getText().toString().trim());
				// A LocalBroadcastManager broadcast stays inside this app's process, and only
				// receivers registered with that manager get it.
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(it);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
