/*
 * Follows the CommonDialog builder flow, but create() fills a CustomDialog with
 * custom_dialog_layout; the cast holds because fill returns the instance it was passed.
 */
package com.renlera.yinwan.view;

import android.content.Context;

import com.renlera.yinwan.R;

/**
 * 自定义对话框：标题、内容和两个按钮（布局 custom_dialog_layout，其余同 CommonDialog）
 */
public class CustomDialog extends CommonDialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder extends CommonDialog.Builder {

		public Builder(Context context) {
			super(context);
		}

		@Override
		public CustomDialog create() {
			return (CustomDialog) fill(new CustomDialog(context, R.style.Dialog), R.layout.custom_dialog_layout);
		}
	}
}
