/*
 * Builds a dialog holding only the progress layout, sized to wrap its content and styled by
 * R.style.image_loading_dialog. The back key cancels it, but touches outside do not; the caller
 * shows and dismisses it.
 */
package com.renlera.yinwan.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlera.yinwan.R;

/**
 * 看大图时的加载圈：透明背景上只有一个进度圈
 */
public class ImageShowProgress {

	public static Dialog createLoadingDialog(Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.imageshow_progress_layout, null);
		Dialog loadingDialog = new Dialog(context, R.style.image_loading_dialog);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setContentView(v, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return loadingDialog;
	}
}
