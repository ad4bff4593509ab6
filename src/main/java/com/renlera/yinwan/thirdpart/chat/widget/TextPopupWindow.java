/*
 * Shows a full-screen, transparent popup with a single copy action that puts the given text on the
 * system clipboard. The clipboard service is looked up once in the constructor and captured by the
 * copy listener together with the text. Tapping the background dismisses the popup without
 * copying. showPopupWindow opens the popup centred on a parent view, or closes it if it is already
 * open.
 */
package com.renlera.yinwan.thirdpart.chat.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlera.yinwan.R;

/**
 * 复制文本的PopupWindow
 */
public class TextPopupWindow extends PopupWindow {

	public static final int OP_RESEND = 0x70;
	public static final int OP_CLEAR = 0x71;
	public static final int OP_DELETE = 0x72;
	public static final int OP_COPY = 0x73;
	private View conentView;
	private View deleteView;
	private View clearView;
	private TextView name;
	private View copyView;
	private View reSendView;

	/**
	 * text is final so the copy listener can capture it. Exactly this string is copied, whenever
	 * the user taps.
	 */
	public TextPopupWindow(Context context, final String text) {

		conentView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.text_edit_op, null);

		copyView = conentView.findViewById(R.id.op_copy);

		// This uses the legacy android.text ClipboardManager, whose setText replaces whatever the
		// clipboard held before.
		final ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);

		setContentView(conentView);// 设置View
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置宽高
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);// 设置弹出窗体可点击
		setOutsideTouchable(true);
		update();
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// Without a background drawable, the outside-touch and back-key dismissal set up above
		// would not take effect.
		this.setBackgroundDrawable(dw);// 设置弹出窗体的背景

		/* 点击背景时关闭窗体 */
		conentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		copyView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is copied first and the popup is dismissed afterwards.
				clipboard.setText(text);
				TextPopupWindow.this.dismiss();
			}
		});

	}

	/**
	 * 显示popupWindow，已显示时则关闭
	 * 
	 */
	public void showPopupWindow(View parent) {
		// This is a toggle: a call while the popup is showing dismisses it.
		if (!this.isShowing()) {
			showAtLocation(parent, Gravity.CENTER, 0, 0);
		} else {
			this.dismiss();
		}
	}

}
