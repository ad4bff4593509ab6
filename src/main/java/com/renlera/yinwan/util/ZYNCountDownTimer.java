/*
 * Forwards CountDownTimer's tick and finish callbacks to an optional listener without passing the
 * remaining time. For example, 60000 ms with a 1000 ms interval ticks about once a second and then
 * finishes. With no listener set, both callbacks do nothing.
 */
package com.renlera.yinwan.util;

import android.os.CountDownTimer;

/**
 * 倒计时（获取验证码按钮用）：每个间隔回调一次 OnCountDownTimer，结束时回调 OnCountDownTimerFinish
 */
public class ZYNCountDownTimer extends CountDownTimer {

	private OnCountDownTimerListener listener;

	public ZYNCountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	public void setOnCountDownTimerListener(OnCountDownTimerListener listener) {
		this.listener = listener;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (listener != null) {
			listener.OnCountDownTimer();
		}
	}

	@Override
	public void onFinish() {
		if (listener != null) {
			listener.OnCountDownTimerFinish();
		}
	}

	public interface OnCountDownTimerListener {
		void OnCountDownTimer();

		void OnCountDownTimerFinish();
	}
}
