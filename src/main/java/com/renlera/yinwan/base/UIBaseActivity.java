/*
 * Base activity for plain Activity screens, matching BaseFragmentActivity. onCreate hides the soft
 * keyboard on entry and sets context to the activity. onResume notifies the chat manager and
 * TCAgent, and onPause notifies TCAgent. findView looks up a view with id progressbar, while
 * fillData and onItemLongClick are empty hooks for subclasses.
 */
package com.renlera.yinwan.base;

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

public class UIBaseActivity extends Activity{
	
	/**
	 * 显示正在加载的progressBar
	 */
	protected View progressbar;
	
	protected Dialog pd;
	
	protected Handler mHandler = null;
	
	protected Context context;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initContext();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().activityResumed();
		TCAgent.onResume(this);
	}

	public void initContext() {
		context = this;
	}
	
	public void findView() {
		// Returns null unless the layout already set contains a view with id progressbar, so call
		// this after setContentView.
		this.progressbar = this.findViewById(R.id.progressbar);
	}
	
	public void fillData() {
		
	}
	
	public void onItemLongClick() {
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
}
