/*
 * ScrollView whose single child can be dragged past the top or bottom edge and springs back on
 * release. Each touch goes through commOnTouchEvent before normal scrolling. On each move at an
 * edge the child is laid out again, shifted by half the finger's travel, and its resting bounds
 * are saved in normal the first time. On up or cancel, animation() plays a slide back and restores
 * those bounds. inner is assigned only in onFinishInflate, so the child must come from inflation.
 */
package com.renlera.yinwan.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * 有回弹效果的ScrollView：拉到顶或底后继续拖动，内容跟着移动一半的距离，松手后弹回
 */
public class BounceScrollView extends ScrollView {

	/** 拖动距离与内容移动距离之比 */
	private static final float MOVE_FACTOR = 0.5f;
	/** 弹回动画时长 */
	private static final int ANIM_TIME = 300;

	private View inner;
	private float y;
	private boolean isMoving = false;
	private final Rect normal = new Rect();

	public BounceScrollView(Context context) {
		super(context);
	}

	public BounceScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0) {
			inner = getChildAt(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (inner != null) {
			// Without an inflated child the bounce logic is skipped and this acts as a plain
			// ScrollView.
			commOnTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}

	private void commOnTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			y = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isMoving) {
				animation();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			final float preY = y;
			float nowY = ev.getY();
			// Positive when the finger moves up; y advances on every move, so each delta covers
			// only the last event.
			int deltaY = (int) (preY - nowY);
			y = nowY;
			if (isNeedMove()) {
				// Captured once per drag, so the restore target is the position before any bounce
				// offset.
				if (normal.isEmpty()) {
					// 保存正常的布局位置
					normal.set(inner.getLeft(), inner.getTop(), inner.getRight(), inner.getBottom());
				}
				// Half the travel: dragging 20 px moves the child 10 px.
				int offset = (int) (deltaY * MOVE_FACTOR);
				inner.layout(inner.getLeft(), inner.getTop() - offset, inner.getRight(),
						inner.getBottom() - offset);
				isMoving = true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 内容弹回原位
	 */
	private void animation() {
		// The slide starts from the displaced spot, e.g. a top of -30 against a normal top of 0
		// gives fromY -30, while the real layout snaps back on the next line.
		TranslateAnimation ta = new TranslateAnimation(0, 0, inner.getTop() - normal.top, 0);
		ta.setDuration(ANIM_TIME);
		inner.startAnimation(ta);
		inner.layout(normal.left, normal.top, normal.right, normal.bottom);
		// Emptied so the next drag records fresh bounds.
		normal.setEmpty();
		isMoving = false;
	}

	/**
	 * 内容不够一屏，或已经滚到顶部或底部时需要移动
	 */
	private boolean isNeedMove() {
		// offset is negative when the content is shorter than the view, which makes the second
		// test always true.
		int offset = inner.getMeasuredHeight() - getHeight();
		int scrollY = getScrollY();
		return scrollY == 0 || scrollY >= offset;
	}
}
