package com.renlera.yinwan.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.base.Constants;

/**
 * 取消订单的对话框：选择取消理由。选中的理由写入 Constants.cancelContent，
 * 调用者在确定按钮里把它交给取消订单的接口。
 */
public class OrderCancelDialog extends Dialog {

	public OrderCancelDialog(Context context) {
		super(context);
	}

	public OrderCancelDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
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

		/**
		 * 每次打开时默认选中第一个理由
		 */
		public OrderCancelDialog create() {
			final OrderCancelDialog dialog = new OrderCancelDialog(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.order_cancel_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			DialogHelper.bindText((TextView) layout.findViewById(R.id.message_title), title);
			DialogHelper.bindText((TextView) layout.findViewById(R.id.message), message);

			final RadioGroup rgChoseAll = (RadioGroup) layout.findViewById(R.id.rgChoseAll);
			RadioButton rbChose1 = (RadioButton) layout.findViewById(R.id.rbChose1);
			rbChose1.setChecked(true);
			Constants.cancelContent = rbChose1.getText().toString();
			rgChoseAll.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					RadioButton rb = (RadioButton) group.findViewById(checkedId);
					if (rb != null) {
						Constants.cancelContent = rb.getText().toString();
					}
				}
			});

			DialogHelper.bindButton(dialog, (Button) layout.findViewById(R.id.btnPositive),
					positiveButtonText, positiveButtonClickListener,
					DialogInterface.BUTTON_POSITIVE);
			DialogHelper.bindButton(dialog, (Button) layout.findViewById(R.id.btnNegative),
					negativeButtonText, negativeButtonClickListener,
					DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
