/*
 * A dialog styled by R.style.Dialog shows the card number and type passed to the constructor and
 * routes its two buttons to listeners set by the caller. Views are filled in onCreate, and
 * listeners are read at click time, so the setters may be called before or after show.
 */
package com.renlera.yinwan.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renlera.yinwan.R;

/**
 * 加油卡充值前的确认对话框：显示卡号和油卡类型（中石油/中石化），确认后才去支付
 */
public class GasConfirmDialog extends Dialog {

	private String gasNo;
	private String gasType;
	private View.OnClickListener onOKListener;
	private View.OnClickListener onCancelListener;

	public GasConfirmDialog(Context context, String gasNo, String gasType) {
		super(context, R.style.Dialog);
		this.gasNo = gasNo;
		this.gasType = gasType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gas_confirm_dialog);
		TextView tvGasNo = (TextView) findViewById(R.id.tvGasNo);
		TextView tvGasType = (TextView) findViewById(R.id.tvGasType);
		Button btnOK = (Button) findViewById(R.id.btnOK);
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		tvGasNo.setText(gasNo);
		tvGasType.setText(gasType);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK never dismisses by itself; without a listener the tap does nothing, so
				// closing the dialog is up to the listener.
				if (onOKListener != null) {
					onOKListener.onClick(v);
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel falls back to dismiss only when no listener is set; a set listener
				// replaces that and must dismiss itself if needed.
				if (onCancelListener != null) {
					onCancelListener.onClick(v);
				} else {
					dismiss();
				}
			}
		});
	}

	/**
	 * 确认按钮
	 */
	public void setOnOKListener(View.OnClickListener listener) {
		this.onOKListener = listener;
	}

	/**
	 * 取消按钮
	 */
	public void setOnCancelListener(View.OnClickListener listener) {
		this.onCancelListener = listener;
	}
}
