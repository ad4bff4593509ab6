/*
 * Shows a simple alert with a title, text, icon and a single confirm button; the button's null
 * listener just closes the dialog.
 */
package com.renlera.yinwan.thirdpart.alipay;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * 支付相关的界面工具
 */
public class BaseHelper {

	/**
	 * 显示一个只有“确定”按钮的提示框
	 */
	public static void showDialog(Activity context, String strTitle, String strText, int icon) {
		AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
		tDialog.setIcon(icon);
		tDialog.setTitle(strTitle);
		tDialog.setMessage(strText);
		tDialog.setPositiveButton("确定", null);
		tDialog.show();
	}
}
