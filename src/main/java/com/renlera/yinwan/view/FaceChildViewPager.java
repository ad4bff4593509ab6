/*
 * An inner ViewPager asks its parent not to intercept touches while a swipe can still page inside
 * it. On each move it compares the finger's x with the down point; e.g. with 3 pages, on page 2
 * with dx -20, atLast is true, so the parent may take the swipe. Other actions, such as up and
 * cancel, release the parent again.
 */
package com.renlera.yinwan.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放在表情ViewPager里的一组表情页：本组内翻页时不让外层ViewPager截走滑动，
 * 翻到本组第一页再右滑、最后一页再左滑时交给外层切换表情组
 */
public class FaceChildViewPager extends ViewPager {

	private float mDownX;

	public FaceChildViewPager(Context context) {
		super(context);
	}

	public FaceChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			int count = getAdapter() == null ? 0 : getAdapter().getCount();
			boolean atFirst = getCurrentItem() == 0 && dx > 0;
			boolean atLast = getCurrentItem() >= count - 1 && dx < 0;
			getParent().requestDisallowInterceptTouchEvent(!(atFirst || atLast));
			break;
		default:
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
