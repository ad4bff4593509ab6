/*
 * Base activity for fragment-hosting screens. onCreate keeps the soft keyboard hidden when the
 * window opens and stores the activity in context. onResume reports to the chat manager and to
 * TCAgent, while onPause reports only to TCAgent. fillData and onItemLongClick are empty hooks for
 * subclasses to override.
 */
package com.renlera.yinwan.base;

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

public class BaseFragmentActivity extends FragmentActivity{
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
	protected void onPause() {
		super.onPause();
		
		TCAgent.onPause(this);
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
		// findViewById returns null when the current layout has no view with this id, so this only
		// works after setContentView with a layout that contains progressbar.
		this.progressbar = this.findViewById(R.id.progressbar);
	}
	
	public void fillData() {
		
	}
	
	public void onItemLongClick() {
		
	}
}
