/*
 * Base LinearLayout that caches the context, its resources and a LayoutInflater for subclasses,
 * and maps a small integer code to a monospace typeface style.
 */
package com.renlera.yinwan.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 公用线性布局
 */
public abstract class BaseLinearLayout extends LinearLayout {

	protected Context mContext;
	protected Resources mResources;
	protected LayoutInflater mInflater;

	/**
	 * Both constructors call init from inside the superclass constructor, so an overriding init
	 * runs before the subclass's own field initializers.
	 */
	protected BaseLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	protected BaseLinearLayout(Context context) {
		super(context);
		init(context);
	}

	protected void init(Context context) {

		mContext = context;
		mResources = mContext.getResources();
		mInflater = LayoutInflater.from(mContext);
	}

	protected void setTextStyle(TextView v, int style) {

		// Codes 0 to 3 give normal, bold, italic and bold italic; any other code, such as -1,
		// leaves the typeface unchanged.
		switch (style) {
		case 0:
			v.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
			break;
		case 1:
			v.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
			break;
		case 2:
			v.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
			break;
		case 3:
			v.setTypeface(Typeface.MONOSPACE, Typeface.BOLD_ITALIC);
			break;
		default:
			break;
		}
	}
}
