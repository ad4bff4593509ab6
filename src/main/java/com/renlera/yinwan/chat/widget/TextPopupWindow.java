/*
 * Shows a full-screen popup whose only action copies a given text. The constructor inflates the
 * layout and fetches the clipboard service; a copy click puts the text on the clipboard and
 * dismisses, and a tap elsewhere only dismisses. Unlike EditPopupWindow, it sends no Handler
 * messages.
 */
package com.renlera.yinwan.chat.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlera.yinwan.R;

public class TextPopupWindow extends PopupWindow {

	public final static int OP_RESEND = 112;
	public final static int OP_CLEAR = 113;
	public final static int OP_DELETE = 114;
	public final static int OP_COPY = 115;

	private View conentView;
	private View copyView, deleteView, clearView, reSendView;

	private TextView name;

	public TextPopupWindow(Context context, final String text) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.text_edit_op, null);
		copyView = (View) conentView.findViewById(R.id.op_copy);
		// Fetched once and captured by the copy listener; this is the android.text
		// ClipboardManager, whose setText stores plain text.
		final ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);

		setContentView(conentView);
		// Full-screen size lets the conentView listener act as tap-outside-to-close.
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();

		// Colour 0 has zero alpha, so the popup background is fully transparent.
		ColorDrawable dw = new ColorDrawable(0000000000);

		setBackgroundDrawable(dw);

		conentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TextPopupWindow.this.dismiss();
			}
		});
		// text is the final constructor argument, so the copied value is fixed when the popup is
		// built.
		copyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				clipboard.setText(text);
				TextPopupWindow.this.dismiss();
			}
		});
	}

	/**
	 * Shows the popup centred if hidden, otherwise dismisses it, so repeated calls alternate.
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			this
					.showAtLocation(parent, Gravity.CENTER, 0, 0);
		} else {
			this.dismiss();
		}
	}
}
