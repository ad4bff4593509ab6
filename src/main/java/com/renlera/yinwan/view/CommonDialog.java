/*
 * Builds a two-button message dialog from a layout. The Builder collects the title, message,
 * button texts and listeners. create() then inflates dialog_layout into a new dialog with the
 * Dialog style and binds each value to its view through DialogHelper. Subclass builders share
 * fill, passing their own dialog and a layout that must contain the same four view ids.
 */
package com.renlera.yinwan.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renlera.yinwan.R;

/**
 * 公用的提示对话框：标题、内容和左右两个按钮
 */
public class CommonDialog extends Dialog {

	public CommonDialog(Context context) {
		super(context);
	}

	public CommonDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		/**
		 * Protected so subclass builders can construct their own dialog with it.
		 */
		protected Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * 左边的按钮
		 */
		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * 右边的按钮
		 */
		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * 没有设置文字的按钮不显示；按钮没有监听时点击只关闭对话框
		 */
		public CommonDialog create() {
			return fill(new CommonDialog(context, R.style.Dialog), R.layout.dialog_layout);
		}

		/**
		 * 用给定布局（含 message_title、message、btnPositive、btnNegative）填好对话框
		 */
		protected CommonDialog fill(final CommonDialog dialog, int layoutId) {
			View layout = LayoutInflater.from(context).inflate(layoutId, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			DialogHelper.bindText((TextView) layout.findViewById(R.id.message_title), title);
			DialogHelper.bindText((TextView) layout.findViewById(R.id.message), message);
			// The button constant is passed along so a listener can tell through its which
			// argument which of the two was pressed.
			DialogHelper.bindButton(dialog, (Button) layout.findViewById(R.id.btnPositive),
					positiveButtonText, positiveButtonClickListener,
					DialogInterface.BUTTON_POSITIVE);
			DialogHelper.bindButton(dialog, (Button) layout.findViewById(R.id.btnNegative),
					negativeButtonText, negativeButtonClickListener,
					DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			// Returns the same instance it was given, which lets a subclass builder cast the
			// result back to its own type.
			return dialog;
		}
	}
}
