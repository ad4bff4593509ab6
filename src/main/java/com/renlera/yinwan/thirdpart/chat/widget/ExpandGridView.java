/*
 * GridView that reports the full height of its content, so an enclosing scroller does the
 * scrolling instead of the grid.
 */
package com.renlera.yinwan.thirdpart.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 高度按内容全部展开、自身不滚动的 GridView（放在 ViewPager/ScrollView 里用）
 */
public class ExpandGridView extends GridView {

	public ExpandGridView(Context context) {
		super(context);
	}

	public ExpandGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A MeasureSpec keeps the mode in its top two bits, so the size is shifted right by two to
		// fit. AT_MOST with this huge bound lets the grid take as much height as all its rows
		// need.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
