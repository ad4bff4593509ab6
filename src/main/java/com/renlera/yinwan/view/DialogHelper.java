/*
 * Static helpers shared by the builder-style dialogs bind optional content: a null view is
 * skipped, a null text hides the view, and a button without a listener dismisses its dialog.
 */
package com.renlera.yinwan.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 各个Builder式对话框共用的绑定方法
 */
class DialogHelper {

	/**
	 * 文字为空时隐藏该控件
	 */
	static void bindText(TextView tv, String text) {
		if (tv == null) {
			return;
		}
		if (text == null) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
			tv.setText(text);
		}
	}

	/**
	 * 没有文字的按钮隐藏；没有监听的按钮点击后关闭对话框
	 */
	static void bindButton(final Dialog dialog, Button button, String text,
			final DialogInterface.OnClickListener listener, final int which) {
		if (button == null) {
			return;
		}
		if (text == null) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setVisibility(View.VISIBLE);
		button.setText(text);
		// The listener receives the dialog and which, e.g. a button constant from DialogInterface,
		// so one listener can serve several buttons.
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(dialog, which);
				} else {
					dialog.dismiss();
				}
			}
		});
	}
}
