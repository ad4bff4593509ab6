/*
 * Page wrapper that draws a rectangle outline over its children at a given opacity, then fades it
 * back to zero 300 ms after the last nonzero setting. The color comes from the static
 * JazzyViewPager.sOutlineColor, so every container shares it.
 */
package com.renlera.yinwan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

/**
 * JazzyViewPager 打开描边时包住每一页的容器：翻页时画一圈边框，停下后边框淡出
 */
public class OutlineContainer extends FrameLayout {

	/**
	 * In milliseconds, as postDelayed expects.
	 */
	private static final long FADE_DELAY = 300;

	private final Paint mOutlinePaint = new Paint();
	private float mAlpha = 0.0f;

	private final Runnable mFadeOut = new Runnable() {
		@Override
		public void run() {
			setOutlineAlpha(0.0f);
		}
	};

	public OutlineContainer(Context context) {
		super(context);
		init();
	}

	public OutlineContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setWillNotDraw(false);
		mOutlinePaint.setAntiAlias(true);
		mOutlinePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				getResources().getDisplayMetrics()));
		mOutlinePaint.setStyle(Paint.Style.STROKE);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				getResources().getDisplayMetrics());
		// 10dp on each side keeps the child content clear of the 2dp outline.
		setPadding(padding, padding, padding, padding);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mAlpha > 0) {
			// The stroke is centred on the rectangle edge, so insetting by half its width keeps
			// all of it inside the view; a 4px stroke is inset 2px.
			float offset = mOutlinePaint.getStrokeWidth() / 2;
			mOutlinePaint.setColor(JazzyViewPager.sOutlineColor);
			// Maps 0..1 onto 0..255, so 0.5 gives 127.
			mOutlinePaint.setAlpha((int) (mAlpha * 255));
			canvas.drawRect(offset, offset, getMeasuredWidth() - offset, getMeasuredHeight()
					- offset, mOutlinePaint);
		}
	}

	/**
	 * 设置边框的不透明度；大于0时稍后自动淡出
	 */
	public void setOutlineAlpha(float alpha) {
		mAlpha = alpha;
		// Removing the pending fade first makes each new nonzero call restart the 300 ms wait; the
		// fade itself calls back here with 0 and posts nothing more.
		removeCallbacks(mFadeOut);
		if (alpha > 0) {
			postDelayed(mFadeOut, FADE_DELAY);
		}
		invalidate();
	}
}
