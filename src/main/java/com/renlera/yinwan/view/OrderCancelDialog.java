/*
 * Builds the cancel dialog from order_cancel_dialog, selects the first reason, and keeps the
 * shared reason string in step with the radio group.
 */
package com.renlera.yinwan.view;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.base.Constants;

/**
 * 取消订单的对话框：选择取消理由。选中的理由写入 Constants.cancelContent，
 * 调用者在确定按钮里把它交给取消订单的接口。标题、内容和按钮同 CommonDialog。
 */
public class OrderCancelDialog extends CommonDialog {

	public OrderCancelDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder extends CommonDialog.Builder {

		public Builder(Context context) {
			super(context);
		}

		/**
		 * 每次打开时默认选中第一个理由
		 */
		@Override
		public OrderCancelDialog create() {
			OrderCancelDialog dialog = (OrderCancelDialog) fill(new OrderCancelDialog(context, R.style.Dialog),
					R.layout.order_cancel_dialog);
			RadioButton rbChose1 = (RadioButton) dialog.findViewById(R.id.rbChose1);
			// Checking the first button and writing its text here sets a reason even if the user
			// confirms without touching the group. It also replaces whatever an earlier dialog
			// left in the shared field.
			rbChose1.setChecked(true);
			Constants.cancelContent = rbChose1.getText().toString();
			((RadioGroup) dialog.findViewById(R.id.rgChoseAll))
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							RadioButton rb = (RadioButton) group.findViewById(checkedId);
							// The lookup finds nothing when the group reports no checked button,
							// and the last reason is then kept.
							if (rb != null) {
								Constants.cancelContent = rb.getText().toString();
							}
						}
					});
			return dialog;
		}
	}
}
