/*
 * Reports soft-keyboard show and hide by watching the bottom edge this layout receives in each
 * layout pass. onLayout keeps the largest bottom seen so far as the full-size reference. A smaller
 * bottom means the keyboard took space, and a return to the reference means the keyboard left. The
 * listener must be set before the first layout to receive the INIT call.
 */
package com.renlera.yinwan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 监听软键盘弹出/收起的布局：高度变小时认为键盘弹出，变大时认为键盘收起
 */
public class KeyboardListenLayout extends LinearLayout {

	/** 第一次得到大小 */
	public static final int KEYBOARD_STATE_INIT = -1;
	/** 键盘收起 */
	public static final int KEYBOARD_STATE_HIDE = -2;
	/** 键盘弹出 */
	public static final int KEYBOARD_STATE_SHOW = -3;

	private boolean mHasInit = false;
	private boolean mHasKeyboard = false;
	private int mHeight;

	private IOnKeyboardStateChangedListener onKeyboardStateChangedListener;

	public KeyboardListenLayout(Context context) {
		super(context);
	}

	public KeyboardListenLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateChangedListener(
			IOnKeyboardStateChangedListener onKeyboardStateChangedListener) {
		this.onKeyboardStateChangedListener = onKeyboardStateChangedListener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The first pass only records the reference, and mHeight then equals b, so neither check
		// below fires on it.
		if (!mHasInit) {
			mHasInit = true;
			mHeight = b;
			if (onKeyboardStateChangedListener != null) {
				onKeyboardStateChangedListener.onKeyboardStateChanged(KEYBOARD_STATE_INIT);
			}
		} else {
			// The reference only ever grows, for example when a later pass reports a larger
			// bottom.
			mHeight = mHeight < b ? b : mHeight;
		}
		// With a reference of 1800, opening the keyboard drops b to 1000, so SHOW fires once;
		// mHasKeyboard stops repeats while b stays below 1800.
		if (mHasInit && !mHasKeyboard && mHeight > b) {
			mHasKeyboard = true;
			if (onKeyboardStateChangedListener != null) {
				onKeyboardStateChangedListener.onKeyboardStateChanged(KEYBOARD_STATE_SHOW);
			}
		}
		// HIDE needs b to come all the way back to the reference; a partial return such as 1500
		// keeps the keyboard counted as shown.
		if (mHasInit && mHasKeyboard && mHeight == b) {
			mHasKeyboard = false;
			if (onKeyboardStateChangedListener != null) {
				onKeyboardStateChangedListener.onKeyboardStateChanged(KEYBOARD_STATE_HIDE);
			}
		}
	}

	public interface IOnKeyboardStateChangedListener {
		void onKeyboardStateChanged(int state);
	}
}
