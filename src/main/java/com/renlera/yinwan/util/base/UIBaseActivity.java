/*
 * Base for plain Activity screens with the same lifecycle work as BaseFragmentActivity. onCreate
 * hides the soft keyboard and sets context, onResume notifies the chat manager and starts TCAgent
 * tracking, and onPause stops tracking. findView binds R.id.progressbar only when a subclass calls
 * it after setting its layout.
 */
package com.renlera.yinwan.util.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.renlera.yinwan.R;
import com.easemob.chat.EMChatManager;
import com.tendcloud.tenddata.TCAgent;

/**
 * Activity基类
 * 
 */
public class UIBaseActivity extends Activity {

	protected Context context;

	protected View progressbar;
	// 加载数据时的滚动框
	protected Dialog pd;

	protected Handler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		initContext();
	}

	@Override
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().activityResumed();
		TCAgent.onResume(this);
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

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
}
