/*
 * Shows a dialog with the round app icon and a text field; its button sends the entered text as
 * the "name" extra of a local GETNAME broadcast, then closes the dialog.
 */
package com.renlera.yinwan.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renlera.yinwan.R;
import com.renlera.yinwan.view.CircularImage;

public class RepairDialogActivity extends Dialog {
	CircularImage ciCompanyHead;
	EditText etContext;
	Button btnToPraise;
	Bitmap bm = null;
	Drawable d = null;
	/**
	 * Kept from the constructor so onCreate can load resources.
	 */
	private Context mContext ;
	public RepairDialogActivity(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}
	public RepairDialogActivity(Context context) {

		super(context);
		mContext = context;
	}
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_repair_dialog);
		etContext = (EditText) findViewById(R.id.etContext);
		btnToPraise = (Button) findViewById(R.id.btnToPraise);
		ciCompanyHead = (CircularImage) findViewById(R.id.ciCompanyHead);
		// The cast requires R.drawable.icon to resolve to a BitmapDrawable; any other drawable
		// type throws ClassCastException here.
		d = mContext.getResources().getDrawable(R.drawable.icon);
		BitmapDrawable bd = (BitmapDrawable) d;
		bm = bd.getBitmap();
		ciCompanyHead.setImageBitmap(bm);
			
		
		btnToPraise.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setAction("GETNAME");
				it.setPackage(getContext().getPackageName());
				it.putExtra("name", etContext.getText().toString());
				// Sent through LocalBroadcastManager, so only receivers registered with it in this
				// app process get the text.
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(it);
				RepairDialogActivity.this.dismiss();
			}
		});
	}
}
