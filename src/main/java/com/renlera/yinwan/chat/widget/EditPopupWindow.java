/*
 * Shows a full-screen popup of message actions for one chat item. The constructor inflates the
 * layout, shows or hides the copy and resend entries by its flags, and wires each entry to post a
 * Message to the caller's Handler. That Message's what is one of the OP_ codes, and its data
 * Bundle carries the item's position under "position". Each entry click, and a tap anywhere else
 * on the content, dismisses the popup, and the Handler acts on the queued message later.
 * showPopupWindow toggles the popup centred over a parent view.
 */
package com.renlera.yinwan.chat.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlera.yinwan.R;

public class EditPopupWindow extends PopupWindow {

	/**
	 * Message.what codes; the receiving Handler must switch on these same values, which
	 * TextPopupWindow also declares with identical numbers.
	 */
	public final static int OP_RESEND = 112;
	public final static int OP_CLEAR = 113;
	public final static int OP_DELETE = 114;
	public final static int OP_COPY = 115;

	private View conentView;
	private View copyView, deleteView, clearView, reSendView;

	private TextView name;

	/**
	 * show controls the copy entry and hasRe the resend entry; position is sent back unchanged so
	 * the Handler knows which item the action applies to; fromName fills the username header.
	 */
	public EditPopupWindow(Context context, boolean show, boolean hasRe,
			final Handler mHandler, final int position, String fromName) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.chat_edit_op, null);
		copyView = (View) conentView.findViewById(R.id.op_copy);
		deleteView = (View) conentView.findViewById(R.id.op_delete);
		clearView = (View) conentView.findViewById(R.id.op_clear);
		reSendView = (View) conentView.findViewById(R.id.op_re_send);
		name = (TextView) conentView.findViewById(R.id.username);
		name.setText(fromName);

		if (show) {
			copyView.setVisibility(View.VISIBLE);
		} else {
			copyView.setVisibility(View.GONE);
		}

		setContentView(conentView);
		// Fill-parent width and height make the content cover the whole screen, so the click
		// listener on conentView below works as tap-outside-to-close.
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();

		// The octal literal 0000000000 is just 0, an ARGB colour with zero alpha, so the
		// background draws nothing; a background drawable is set so the outside-touch setting can
		// dismiss the window on older platform versions.
		ColorDrawable dw = new ColorDrawable(0000000000);

		setBackgroundDrawable(dw);

		// Entry views consume their own clicks, so this listener only fires for taps on the rest
		// of the content.
		conentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EditPopupWindow.this.dismiss();
			}
		});

		if (!hasRe) {
			reSendView.setVisibility(View.GONE);
		}

		copyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each click builds a fresh Bundle and Message; sendMessage only queues it, so the
				// Handler processes the action after this listener has returned.
				Bundle bd = new Bundle();
				bd.putInt("position", position);
				Message msg = new Message();
				msg.setData(bd);
				msg.what = OP_COPY;
				mHandler.sendMessage(msg);
				EditPopupWindow.this.dismiss();
			}
		});

		clearView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				Bundle bd = new Bundle();
				bd.putInt("position", position);
				Message msg = new Message();
				msg.setData(bd);
				msg.what = OP_CLEAR;
				mHandler.sendMessage(msg);
				EditPopupWindow.this.dismiss();
			}
		});

		deleteView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				Bundle bd = new Bundle();
				bd.putInt("position", position);
				Message msg = new Message();
				msg.setData(bd);
				msg.what = OP_DELETE;
				mHandler.sendMessage(msg);
				EditPopupWindow.this.dismiss();
			}
		});

		reSendView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				Bundle bd = new Bundle();
				bd.putInt("position", position);
				Message msg = new Message();
				msg.setData(bd);
				msg.what = OP_RESEND;
				mHandler.sendMessage(msg);
				EditPopupWindow.this.dismiss();
			}
		});

	}

	/**
	 * Toggles: calling it while the popup is shown closes it instead of showing it twice;
	 * Gravity.CENTER with zero offsets centres it in the parent's window.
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
