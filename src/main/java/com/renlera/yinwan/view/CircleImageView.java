/*
 * Uses CircularImage's circular clipping under another name and adds only the three standard
 * constructors.
 */
package com.renlera.yinwan.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形图片（特权图标等），与 CircularImage 画法相同
 */
public class CircleImageView extends CircularImage {

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
