/*
 * Base for fragment-hosting screens: onCreate keeps the soft keyboard hidden and stores the
 * activity as context, and onResume and onPause report each lifecycle step to the chat manager and
 * to TCAgent. Nothing here calls findView or fillData, so a subclass must call findView itself
 * after setting a layout that contains R.id.progressbar, or progressbar stays null.
 */
package com.renlera.yinwan.util.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import com.renlera.yinwan.R;
import com.easemob.chat.EMChatManager;
import com.tendcloud.tenddata.TCAgent;

/**
 * Activity基类
 * 
 */
public class BaseFragmentActivity extends FragmentActivity {

	protected Context context;

	protected View progressbar;
	// 加载数据时的滚动框
	protected Dialog pd;

	protected Handler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Runs after super.onCreate, so context is already set when a subclass's onCreate
		// continues past its super call.
		initContext();
	}

	@Override
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().activityResumed();
		TCAgent.onResume(this);  //TalkingData生命周期

	}
	/**
	 * 初始化Context
	 */
	public void initContext() {
		context = this;
	}

	public void findView() {
		progressbar = findViewById(R.id.progressbar);
	}

	public void fillData() {
	}

	public void onItemLongClick() {

	}
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);	//TalkingData生命周期

	}
}
