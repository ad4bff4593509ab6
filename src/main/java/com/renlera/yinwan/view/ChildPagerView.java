/*
 * Wraps the expression pager layout: it inflates the layout, binds the given adapter to its pager,
 * then attaches the circle indicator to that pager.
 */
package com.renlera.yinwan.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renlera.yinwan.R;
import com.renlera.yinwan.thirdpart.chat.adapter.ExpressionPagerAdapter;

public class ChildPagerView extends LinearLayout{
	public FaceChildViewPager facePager;
	public CirclePageIndicator circleIndicator ;

	public ChildPagerView(Context context,ExpressionPagerAdapter expressionViewpaperAdapter) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.face_pager_layout, null);
		LayoutParams param = new LayoutParams(
				 ViewGroup.LayoutParams.MATCH_PARENT,
				 ViewGroup.LayoutParams.MATCH_PARENT);
		addView(view, param);

		facePager = (FaceChildViewPager) findViewById(R.id.face_pager_layout_pager);
		circleIndicator = (CirclePageIndicator) findViewById(R.id.face_pager_layout_indicator);
		
		// The adapter is set before the indicator is attached, so the indicator sees a pager that
		// already has its pages.
		facePager.setAdapter(expressionViewpaperAdapter);
		circleIndicator.setViewPager(facePager);
	}
}
