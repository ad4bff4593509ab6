/*
 * Draws one dot per ViewPager page and a filled dot for the current page, with centers three radii
 * apart along the orientation axis. setViewPager makes this view the pager's page-change listener.
 * onPageScrolled and onPageSelected then update mCurrentPage, mSnapPage and mPageOffset and
 * invalidate, and onDraw reads those fields. In snap mode the filled dot jumps only when a page is
 * selected; otherwise it slides with the scroll offset. onMeasure sizes the long axis from the
 * page count and the short axis from the diameter.
 */
package com.renlera.yinwan.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.renlera.yinwan.R;

/**
 * ViewPager下方的圆点指示器：每页一个空心圆点，当前页的圆点填充
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private float mRadius;
	private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private int mCurrentPage;
	/**
	 * Page the filled dot sits on in snap mode; it changes only in setViewPager and
	 * onPageSelected.
	 */
	private int mSnapPage;
	/**
	 * Fraction of the scroll from mCurrentPage toward the next page, as reported by
	 * onPageScrolled.
	 */
	private float mPageOffset;
	private int mOrientation;
	private boolean mCentered;
	private boolean mSnap;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// In the layout editor no resources are read, so the radius stays 0 and the paints keep
		// their defaults.
		if (isInEditMode()) {
			return;
		}
		final Resources res = getResources();
		final int defaultPageColor = res.getColor(R.color.default_circle_indicator_page_color);
		final int defaultFillColor = res.getColor(R.color.default_circle_indicator_fill_color);
		final int defaultOrientation = res.getInteger(R.integer.default_circle_indicator_orientation);
		final int defaultStrokeColor = res.getColor(R.color.default_circle_indicator_stroke_color);
		final float defaultStrokeWidth = res.getDimension(R.dimen.default_circle_indicator_stroke_width);
		final float defaultRadius = res.getDimension(R.dimen.default_circle_indicator_radius);
		final boolean defaultCentered = res.getBoolean(R.bool.default_circle_indicator_centered);
		final boolean defaultSnap = res.getBoolean(R.bool.default_circle_indicator_snap);

		// Values set in XML or the style are used first, and the resource defaults above fill in
		// whatever is missing.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator,
				defStyle, 0);
		mCentered = a.getBoolean(R.styleable.CirclePageIndicator_centered, defaultCentered);
		mOrientation = a.getInt(R.styleable.CirclePageIndicator_android_orientation,
				defaultOrientation);
		mPaintPageFill.setStyle(Paint.Style.FILL);
		mPaintPageFill.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor,
				defaultPageColor));
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor,
				defaultStrokeColor));
		mPaintStroke.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth,
				defaultStrokeWidth));
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, defaultFillColor));
		mRadius = a.getDimension(R.styleable.CirclePageIndicator_radius, defaultRadius);
		mSnap = a.getBoolean(R.styleable.CirclePageIndicator_snap, defaultSnap);
		Drawable background = a.getDrawable(R.styleable.CirclePageIndicator_android_background);
		if (background != null) {
			setBackgroundDrawable(background);
		}
		a.recycle();
	}

	/**
	 * 绑定ViewPager，并接管它的翻页监听
	 */
	public void setViewPager(ViewPager view) {
		// Rebinding the same pager does nothing.
		if (mViewPager == view) {
			return;
		}
		// A pager without an adapter throws, because drawing and measuring need its page count.
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = view;
		// This replaces any listener set on the pager through setOnPageChangeListener.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		mSnapPage = mCurrentPage;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		final int count = mViewPager.getAdapter().getCount();
		if (count == 0) {
			return;
		}
		// If pages were removed, the index is clamped to the last page and the frame is redrawn
		// rather than drawn with a stale position.
		if (mCurrentPage >= count) {
			mCurrentPage = count - 1;
			invalidate();
			return;
		}

		int longSize;
		int longPaddingBefore;
		int longPaddingAfter;
		int shortPaddingBefore;
		if (mOrientation == LinearLayout.HORIZONTAL) {
			longSize = getWidth();
			longPaddingBefore = getPaddingLeft();
			longPaddingAfter = getPaddingRight();
			shortPaddingBefore = getPaddingTop();
		} else {
			longSize = getHeight();
			longPaddingBefore = getPaddingTop();
			longPaddingAfter = getPaddingBottom();
			shortPaddingBefore = getPaddingLeft();
		}

		// Radius 4 gives centers 12 apart: a diameter of 8 plus a gap of 4.
		final float threeRadius = mRadius * 3;
		final float shortOffset = shortPaddingBefore + mRadius;
		float longOffset = longPaddingBefore + mRadius;
		if (mCentered) {
			// Moves the row to the middle: width 100, no padding and 5 dots of radius 4 give 4 +
			// 50 - 30 = 24, so the centers fall at 24, 36, 48, 60 and 72.
			longOffset += ((longSize - longPaddingBefore - longPaddingAfter) / 2.0f)
					- ((count * threeRadius) / 2.0f);
		}

		float dX;
		float dY;
		float pageFillRadius = mRadius;
		// The page fill shrinks by half the stroke width so it sits inside the ring: radius 4 with
		// a 2 px stroke fills radius 3.
		if (mPaintStroke.getStrokeWidth() > 0) {
			pageFillRadius -= mPaintStroke.getStrokeWidth() / 2.0f;
		}

		// 所有页的圆点
		for (int iLoop = 0; iLoop < count; iLoop++) {
			float drawLong = longOffset + (iLoop * threeRadius);
			if (mOrientation == LinearLayout.HORIZONTAL) {
				dX = drawLong;
				dY = shortOffset;
			} else {
				dX = shortOffset;
				dY = drawLong;
			}
			// A fully transparent page color skips the fill.
			if (mPaintPageFill.getAlpha() > 0) {
				canvas.drawCircle(dX, dY, pageFillRadius, mPaintPageFill);
			}
			// The ring is drawn only when the stroke width is positive, which is exactly when the
			// fill radius was reduced.
			if (pageFillRadius != mRadius) {
				canvas.drawCircle(dX, dY, mRadius, mPaintStroke);
			}
		}

		// 当前页的圆点
		float cx = (mSnap ? mSnapPage : mCurrentPage) * threeRadius;
		if (!mSnap) {
			cx += mPageOffset * threeRadius;
		}
		if (mOrientation == LinearLayout.HORIZONTAL) {
			dX = longOffset + cx;
			dY = shortOffset;
		} else {
			dX = shortOffset;
			dY = longOffset + cx;
		}
		canvas.drawCircle(dX, dY, mRadius, mPaintFill);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mOrientation == LinearLayout.HORIZONTAL) {
			setMeasuredDimension(measureLong(widthMeasureSpec), measureShort(heightMeasureSpec));
		} else {
			setMeasuredDimension(measureShort(widthMeasureSpec), measureLong(heightMeasureSpec));
		}
	}

	private int measureLong(int measureSpec) {
		int result;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// Without a pager there is no page count, so the spec size is used as given.
		if ((specMode == MeasureSpec.EXACTLY) || (mViewPager == null)) {
			result = specSize;
		} else {
			final int count = mViewPager.getAdapter().getCount();
			// Padding plus count diameters plus count-1 gaps of one radius plus 1 px: 5 dots of
			// radius 4 with no padding need 40 + 16 + 1 = 57.
			result = (int) ((mOrientation == LinearLayout.HORIZONTAL
					? getPaddingLeft() + getPaddingRight()
					: getPaddingTop() + getPaddingBottom()) + (count * 2 * mRadius)
					+ (count - 1) * mRadius + 1);
			// AT_MOST caps the natural size; UNSPECIFIED keeps it.
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	private int measureShort(int measureSpec) {
		int result;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// One diameter plus padding plus 1 px, e.g. 9 for radius 4 with no padding.
			result = (int) (2 * mRadius + (mOrientation == LinearLayout.HORIZONTAL
					? getPaddingTop() + getPaddingBottom()
					: getPaddingLeft() + getPaddingRight()) + 1);
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Called repeatedly while the pager scrolls; position is the leftmost page in view, and
		// the offset moves the filled dot between it and the next.
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		// In non-snap mode a selection is applied only when no scroll offset remains, since
		// onPageScrolled already tracks the moving dot.
		if (mSnap || mPageOffset == 0) {
			mCurrentPage = position;
			mSnapPage = position;
			invalidate();
		}
	}
}
