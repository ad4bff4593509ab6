/*
 * GridView that measures to the full height of all its items, so it shows every cell when placed
 * inside a ScrollView.
 */
package com.renlera.yinwan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 店铺相册等放在ScrollView里的GridView：高度撑开显示全部格子
 */
public class CustomGridview extends GridView {

	public CustomGridview(Context context) {
		super(context);
	}

	public CustomGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomGridview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is the largest value a MeasureSpec's 30 size bits can hold, so under AT_MOST
		// the grid is never cut short and reports the sum of its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
