/*
 * Hosts four bottom tabs as embedded activities inside an ActivityGroup. Checking a RadioButton
 * calls showTab, which starts or reuses the tab's activity under a fixed tag and places its decor
 * view in realtabcontent. onResume acts on flags that other screens leave: Constants.isRefreshHome
 * rebuilds the home tab, and "states" or "stateGroupon" entries in the application cache switch to
 * the mine tab and open the matching order list. The static instance lets other code reach this
 * activity, for example to show the sign-in conflict dialog.
 */
package com.renlera.yinwan.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;

/**
 * 主界面：底部四个标签（首页、周边、物业、我的），每个标签是一个Activity
 */
public class MainActivity extends ActivityGroup implements
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Cleared in onDestroy only while it still points to this object, so an older instance's
	 * teardown cannot wipe a newer one.
	 */
	public static MainActivity instance = null;

	private static final String TAB_HOME = "home";
	private static final String TAB_NEAR = "near";
	private static final String TAB_COMPANY = "company";
	private static final String TAB_MINE = "mine";

	private FrameLayout realtabcontent;
	private String currentTab;
	private RadioButton rbHomeOne, rbHomeTwo, rbHomeThree, rbHomeFour;
	private MainActivity mContext;
	private AlertDialog conflictDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mContext = this;
		instance = this;

		realtabcontent = (FrameLayout) findViewById(R.id.realtabcontent);
		rbHomeOne = (RadioButton) findViewById(R.id.rbHomeOne);
		rbHomeTwo = (RadioButton) findViewById(R.id.rbHomeTwo);
		rbHomeThree = (RadioButton) findViewById(R.id.rbHomeThree);
		rbHomeFour = (RadioButton) findViewById(R.id.rbHomeFour);
		((RadioGroup) rbHomeOne.getParent()).setOnCheckedChangeListener(this);

		// 首页必须马上创建：它会清除首次登录标志
		Constants.isRefreshHome = false;
		// Checking the button fires onCheckedChanged, which builds the home tab at once; clearing
		// isRefreshHome just before keeps the first onResume from destroying that new tab.
		rbHomeOne.setChecked(true);
	}

	/**
	 * 显示一个标签：标签页的Activity只创建一次，再次切换时恢复原来的那个
	 */
	private void showTab(String tag) {
		Class<?> screen = TAB_HOME.equals(tag) ? FirstHome_NewActivity.class
				: TAB_NEAR.equals(tag) ? SecondHomeActivity.class
						: TAB_COMPANY.equals(tag) ? HomeCompanyActivity.class
								: HomeMineActivity.class;
		currentTab = tag;
		realtabcontent.removeAllViews();
		// LocalActivityManager reuses the activity already running under this tag when the intent
		// matches, so each switch does not create a new activity; the old view is removed first so
		// the frame holds one tab at a time.
		realtabcontent.addView(getLocalActivityManager().startActivity(tag, new Intent(this, screen))
				.getDecorView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rbHomeOne:
			showTab(TAB_HOME);
			break;
		case R.id.rbHomeTwo:
			showTab(TAB_NEAR);
			break;
		case R.id.rbHomeThree:
			showTab(TAB_COMPANY);
			break;
		case R.id.rbHomeFour:
			showTab(TAB_MINE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the newest intent so later getIntent calls see it rather than the launch intent.
		setIntent(intent);
	}

	/**
	 * public：旧版购物车通过 MainActivity.instance.onResume() 刷新
	 */
	@Override
	public void onResume() {
		super.onResume();
		CommonApplication app = CommonApplication.getInstance();

		// 切换小区后重新加载首页
		if (Constants.isRefreshHome) {
			Constants.isRefreshHome = false;
			// The flag is cleared before the refresh, so each change triggers one rebuild.
			refreshHome();
		}

		// 下单、付款完成后跳到我的订单
		if (app.gethmCache("states") != null) {
			app.deletehmCache("states");
			// Switches to the mine tab, then opens the order list on top with an empty "states"
			// extra.
			rbHomeFour.setChecked(true);
			Intent intent = new Intent(mContext, OrderShopActivity.class);
			intent.putExtra("states", "");
			startActivity(intent);
		} else if (app.gethmCache("stateGroupon") != null) {
			app.deletehmCache("stateGroupon");
			rbHomeFour.setChecked(true);
			Intent intent = new Intent(mContext, OrderGrouponActivity.class);
			intent.putExtra("states", "");
			startActivity(intent);
		}
	}

	/**
	 * 销毁并重建首页标签
	 */
	private void refreshHome() {
		// Finishing the home activity makes the next showTab(TAB_HOME) create a new one; if
		// another tab is showing, the rebuild waits until the user returns to home.
		getLocalActivityManager().destroyActivity(TAB_HOME, true);
		if (TAB_HOME.equals(currentTab)) {
			showTab(TAB_HOME);
		}
	}

	/**
	 * 帐号在其他设备登录：由聊天连接线程调用
	 */
	public void showConflictDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Returns early if the activity is closing or a conflict dialog is already up, so
				// repeated calls from the chat thread show a single dialog.
				if (isFinishing() || (conflictDialog != null && conflictDialog.isShowing())) {
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("下线通知")
						.setMessage("同一帐号已在其他设备登录，请重新登录")
						.setCancelable(false)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
										// Reset so a later conflict can open a new dialog.
										conflictDialog = null;
										startActivity(new Intent(mContext,
												LoginActivity.class));
									}
								});
				conflictDialog = builder.create();
				conflictDialog.show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}
}
