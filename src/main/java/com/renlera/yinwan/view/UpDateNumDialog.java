/*
 * Builds a dialog for editing a purchase quantity from the dialog_price layout. The builder
 * collects a title and two button texts with their listeners, and create() inflates the layout,
 * wires the number field and its minus and plus controls, and passes both buttons to DialogHelper.
 * The field starts from Constants.productNumber and writes every edit back to it, so that static
 * field is the only channel through which a button listener learns the chosen number.
 */
package com.renlera.yinwan.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.base.Constants;

/**
 * 修改购买数量的对话框。输入框的内容随时写回 Constants.productNumber，
 * 调用者在按钮的监听里读取它。
 */
public class UpDateNumDialog extends Dialog {

	public UpDateNumDialog(Context context) {
		super(context);
	}

	/**
	 * create() uses this form with R.style.Dialog.
	 */
	public UpDateNumDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Holds settings until create(); each setter returns the builder so calls chain, and anything
	 * left unset stays null and is passed to DialogHelper as is.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public UpDateNumDialog create() {
			final UpDateNumDialog dialog = new UpDateNumDialog(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_price, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			DialogHelper.bindText((TextView) layout.findViewById(R.id.message_title), title);

			final EditText etDialogNum = (EditText) layout.findViewById(R.id.etDialogNum);
			// Seeds the field from the shared value, so the dialog opens with whatever quantity
			// was last stored there.
			etDialogNum.setText(Constants.productNumber);
			// Puts the cursor after the last character.
			etDialogNum.setSelection(etDialogNum.getText().length());
			etDialogNum.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// The trimmed text is stored as is, even when empty or not a number; only the
					// minus and plus controls normalise it through readNumber.
					Constants.productNumber = s.toString().trim();
				}
			});

			// 减一，最少为1
			LinearLayout llDialogNumReduce = (LinearLayout) layout.findViewById(R.id.llDialogNumReduce);
			llDialogNumReduce.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Empty or non-numeric input reads as 0 and so becomes 1 here; e.g. 5 becomes
					// 4, and 1 stays 1.
					int num = readNumber(etDialogNum);
					if (num > 1) {
						num--;
					} else {
						num = 1;
					}
					// setText triggers the TextWatcher above, so Constants.productNumber follows
					// the new value.
					etDialogNum.setText("" + num);
					etDialogNum.setSelection(etDialogNum.getText().length());
				}
			});
			// 加一
			LinearLayout llDialogNumAdd = (LinearLayout) layout.findViewById(R.id.llDialogNumAdd);
			llDialogNumAdd.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Empty input gives 0 + 1 = 1; there is no upper limit.
					int num = readNumber(etDialogNum) + 1;
					etDialogNum.setText("" + num);
					etDialogNum.setSelection(etDialogNum.getText().length());
				}
			});

			// Each button gets its text, its listener and the matching DialogInterface constant,
			// so one listener can tell which button was pressed.
			DialogHelper.bindButton(dialog, (Button) layout.findViewById(R.id.btnPositive),
					positiveButtonText, positiveButtonClickListener,
					DialogInterface.BUTTON_POSITIVE);
			DialogHelper.bindButton(dialog, (Button) layout.findViewById(R.id.btnNegative),
					negativeButtonText, negativeButtonClickListener,
					DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * 输入框为空或不是数字时按0算
		 */
		private int readNumber(EditText et) {
			// parseInt also throws for numbers outside int range, e.g. 99999999999, so those read
			// as 0 as well.
			try {
				return Integer.parseInt(et.getText().toString().trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}
}
