/*
 * Displays a list: onCreate sets the layout and calls findView, which attaches a new
 * ComFirmAssessAdapter built with this activity to the CustomListView.
 */
package com.renlera.yinwan.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.ComFirmAssessAdapter;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CustomListView;

public class ComfirmAssessActivity extends UIBaseActivity implements DialogInterface.OnClickListener{

	private CustomListView lvComFirmAssess;
	private ComFirmAssessAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comfirm_assess_list_layout);
		// Must follow setContentView, because findViewById searches the layout just set.
		findView();
	}
	
	@Override
	public void findView() {
		super.findView();
		lvComFirmAssess = (CustomListView) findViewById(R.id.lvComFirmAssess);
		adapter = new ComFirmAssessAdapter(this);
		lvComFirmAssess.setAdapter(adapter);
	}
	
	/**
	 * Required by DialogInterface.OnClickListener; dialog button presses are ignored here.
	 */
	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		
	}

}
