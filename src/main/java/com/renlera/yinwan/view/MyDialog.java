/*
 * Confirmation dialog with a title, a message and two buttons, built the same way as CommonDialog
 * but filled from the my_dialog layout.
 */
package com.renlera.yinwan.view;

import android.content.Context;

import com.renlera.yinwan.R;

/**
 * 确认类对话框（确认收货等）：标题、内容和两个按钮（布局 my_dialog，其余同 CommonDialog）
 */
public class MyDialog extends CommonDialog {

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder extends CommonDialog.Builder {

		public Builder(Context context) {
			super(context);
		}

		@Override
		public MyDialog create() {
			// The cast holds only when fill hands back a MyDialog, such as the one passed in.
			return (MyDialog) fill(new MyDialog(context, R.style.Dialog), R.layout.my_dialog);
		}
	}
}
