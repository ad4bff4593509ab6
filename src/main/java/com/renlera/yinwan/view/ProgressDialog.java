/*
 * Builds, but does not show, a loading dialog: a layout whose image runs loading_animation, plus
 * an optional message, placed in a Dialog with the loading_dialog style. The animation is started
 * before the dialog is returned. LoadingViewHandler wraps this to keep a single shared instance.
 */
package com.renlera.yinwan.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;

/**
 * 自定义加载对话框：旋转的图片加一行提示文字
 */
public class ProgressDialog {

	/**
	 * 得到自定义的加载对话框
	 * 
	 * @param context
	 * @param msg
	 *            提示文字，为空时不显示
	 * @return 还未显示的对话框，调用者自己show()/dismiss()
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent, so the layout params for the root view are supplied in
		// setContentView below.
		View v = inflater.inflate(R.layout.progress_dialog_layout, null);// 得到加载view
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.loadingImageView);
		TextView tipTextView = (TextView) v.findViewById(R.id.message);// 提示文字
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context,
				R.anim.loading_animation);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		// Null and empty both hide the text view, leaving only the spinning image.
		if (msg == null || msg.length() == 0) {
			tipTextView.setVisibility(View.GONE);
		} else {
			tipTextView.setText(msg);// 设置加载信息
		}

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
		// 返回键可以取消，点外面不取消
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		// WRAP_CONTENT sizes the dialog window to its content.
		loadingDialog.setContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));// 设置布局
		return loadingDialog;
	}
}
