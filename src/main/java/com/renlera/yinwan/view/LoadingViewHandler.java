/*
 * Keeps at most one loading dialog in a static field. Opening a new one first closes the old one,
 * and dismiss clears the field whether or not the dialog was still showing.
 */
package com.renlera.yinwan.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 全局只保留一个加载对话框：creteProgressDialog 打开，dismiss 关闭
 */
public class LoadingViewHandler {

	private static Dialog mDialog;

	/**
	 * 关掉前一个（如果还开着），再打开一个新的加载框
	 */
	public static void creteProgressDialog(Context context, String msg) {
		dismiss();
		mDialog = ProgressDialog.createLoadingDialog(context, msg);
		mDialog.show();
	}

	public static void dismiss() {
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				try {
					mDialog.dismiss();
				} catch (IllegalArgumentException e) {
					// 所属窗口已经销毁
				}
			}
			mDialog = null;
		}
	}
}
