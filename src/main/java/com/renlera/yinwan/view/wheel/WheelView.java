/*
 * A vertical picker that draws the current item in bold at the centre and its neighbours above and
 * below, all shifted by a pixel scroll offset. Drags reported by the GestureDetector go to
 * doScroll, which moves the offset and changes currentItem each time it crosses a full row. Flings
 * run a Scroller that a Handler message loop steps, feeding the same doScroll. When motion stops,
 * justify animates the leftover offset to the nearest row and finishScrolling sets it back to 0.
 * setCurrentItem notifies listeners on every index change, so they hear about it during a drag as
 * well as at the end.
 */
package com.renlera.yinwan.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.renlera.yinwan.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件：上下拖动或快速滑动选择一项，松手后停在最近的一项上，
 * 当前项变化时通知 OnWheelChangedListener。
 */
public class WheelView extends View {

	/** 可见的行数 */
	private static final int DEF_VISIBLE_ITEMS = 5;
	/** 滚动动画时长 */
	private static final int SCROLLING_DURATION = 400;
	/** 小于这个距离（像素）时直接停下 */
	private static final int MIN_DELTA_FOR_SCROLLING = 1;

	/**
	 * Handler message kinds: SCROLL steps a fling and ends in justify; JUSTIFY steps the snap and
	 * ends in finishScrolling.
	 */
	private static final int MESSAGE_SCROLL = 0;
	private static final int MESSAGE_JUSTIFY = 1;

	private WheelAdapter adapter = null;
	private int currentItem = 0;
	/**
	 * Always 5; onMeasure sizes the default height for this many rows.
	 */
	private final int visibleItems = DEF_VISIBLE_ITEMS;
	private boolean isCyclic = false;

	private final Paint itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int textSize;
	/**
	 * 0 means not yet computed; getItemHeight fills it on first use and keeps it.
	 */
	private int itemHeight = 0;

	private Drawable centerDrawable;

	private boolean isScrollingPerformed;
	/**
	 * Pixel shift of the rows from their resting place; positive moves them down, toward earlier
	 * items.
	 */
	private int scrollingOffset;

	private GestureDetector gestureDetector;
	private Scroller scroller;
	/**
	 * Last Scroller Y seen by the handler, so each step scrolls only by the difference.
	 */
	private int lastScrollY;

	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	private void initData(Context context) {
		gestureDetector = new GestureDetector(context, gestureListener);
		// Long press is off so a finger held still doesn't stop the scroll gesture.
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		// 18sp converted to pixels for this display.
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, context
				.getResources().getDisplayMetrics());
		itemsPaint.setTextSize(textSize);
		itemsPaint.setColor(Color.GRAY);
		itemsPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setTextSize(textSize);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setFakeBoldText(true);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		setBackgroundResource(R.drawable.wheel_bg);
		centerDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
	}

	/**
	 * 设置滚动动画的插值器
	 */
	public void setInterpolator(Interpolator interpolator) {
		// Stops the running animation before the Scroller is replaced.
		scroller.forceFinished(true);
		scroller = new Scroller(getContext(), interpolator);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// New data can change the longest text and so the width, hence a new layout pass.
		invalidateLayouts();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	/**
	 * 选中第index项；可循环时超出范围的下标绕回
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (isCyclic) {
				// Cyclic indexes wrap, e.g. with 10 items -3 becomes 7 and 12 becomes 2; otherwise
				// an out-of-range index is ignored.
				while (index < 0) {
					index += count;
				}
				index %= count;
			} else {
				return;
			}
		}
		// Listeners fire only on a real change.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	/**
	 * 是否首尾相接循环滚动
	 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	private void invalidateLayouts() {
		requestLayout();
		invalidate();
	}

	private int getItemHeight() {
		if (itemHeight != 0) {
			return itemHeight;
		}
		Paint.FontMetrics fm = itemsPaint.getFontMetrics();
		// Text height rounded up plus half the text size as spacing; e.g. a 56.2 px
		// ascent-to-descent span at 48 px text gives 57 + 24 = 81.
		itemHeight = (int) Math.ceil(fm.descent - fm.ascent) + textSize / 2;
		return itemHeight;
	}

	/**
	 * 第index项的文字，越界且不循环时为 null
	 */
	private String getTextItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return null;
		}
		int count = adapter.getItemsCount();
		// Out of range gives null when not cyclic, so onDraw leaves that row empty; when cyclic it
		// wraps as in setCurrentItem.
		if ((index < 0 || index >= count) && !isCyclic) {
			return null;
		}
		while (index < 0) {
			index = count + index;
		}
		index %= count;
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else {
			// Treats each character as textSize wide plus one extra textSize of margin; e.g. a
			// 4-character longest entry at 48 px is 4*48 + 48 = 240 plus padding.
			int maxLength = adapter != null ? adapter.getMaximumLength() : 0;
			width = Math.max(maxLength, 1) * textSize + textSize
					+ getPaddingLeft() + getPaddingRight();
			width = Math.max(width, getSuggestedMinimumWidth());
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}

		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			// Five rows plus padding, unless the parent fixes the height.
			height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
			height = Math.max(height, getSuggestedMinimumHeight());
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		int h = getItemHeight();
		int centerY = getHeight() / 2;
		int centerX = getWidth() / 2;

		// 当前项的底框
		if (centerDrawable != null) {
			// The highlight is one row tall, centred vertically and as wide as the view.
			centerDrawable.setBounds(0, centerY - h / 2, getWidth(), centerY + h / 2);
			centerDrawable.draw(canvas);
		}

		Paint.FontMetrics fm = itemsPaint.getFontMetrics();
		// Offset that places the text's vertical middle on the y passed to drawText.
		float baseline = -(fm.ascent + fm.descent) / 2;
		// Draws 3 rows on each side of the centre (5/2 + 1), one more than the visible rows, so a
		// row sliding in during a scroll is already painted.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getTextItem(currentItem + i);
			if (text == null) {
				continue;
			}
			// e.g. row height 80, centre 200 and offset 30: the row above the current one sits
			// around 200 - 80 + 30 = 150, plus the baseline shift.
			float y = centerY + i * h + scrollingOffset + baseline;
			canvas.drawText(text, centerX, y, i == 0 ? valuePaint : itemsPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		// A release the detector didn't consume snaps to the nearest row here; a fling is consumed
		// and reaches justify through the handler instead.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	/**
	 * 滚动distance像素，跨过整行时改变当前项
	 */
	private void doScroll(int delta) {
		// Integer division truncates toward 0, so e.g. offset 170 with rows of 80 moves two items
		// back and keeps 10 px.
		scrollingOffset += delta;
		int h = getItemHeight();
		int count = scrollingOffset / h;
		int pos = currentItem - count;
		int itemsCount = adapter.getItemsCount();
		if (isCyclic && itemsCount > 0) {
			while (pos < 0) {
				pos += itemsCount;
			}
			pos %= itemsCount;
		} else if (isScrollingPerformed) {
			// While dragging, clamping also shrinks count, so the offset beyond the first or last
			// item stays in scrollingOffset.
			if (pos < 0) {
				count = currentItem;
				pos = 0;
			} else if (pos >= itemsCount) {
				count = currentItem - itemsCount + 1;
				pos = itemsCount - 1;
			}
		} else {
			pos = Math.max(pos, 0);
			pos = Math.min(pos, itemsCount - 1);
		}
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		} else {
			invalidate();
		}
		// Removes the rows just consumed and keeps the part of a row left over.
		scrollingOffset = offset - count * h;
		// Offsets past the view height are folded into [height, 2*height); e.g. with height 400,
		// 450 stays and 900 becomes 500.
		if (scrollingOffset > getHeight()) {
			scrollingOffset = scrollingOffset % getHeight() + getHeight();
		}
	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		public boolean onDown(MotionEvent e) {
			// A touch during an animation stops it and claims the gesture; otherwise the detector
			// reports it unhandled.
			if (isScrollingPerformed) {
				scroller.forceFinished(true);
				clearMessages();
				return true;
			}
			return false;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the previous position minus the current one, so its negation is the
			// finger's downward movement.
			doScroll((int) -distanceY);
			return true;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The fling starts from the absolute pixel position; bounds span all items when not
			// cyclic and plus or minus Integer.MAX_VALUE when cyclic, and the velocity is inverted
			// and halved.
			lastScrollY = currentItem * getItemHeight() + scrollingOffset;
			int maxY = isCyclic ? Integer.MAX_VALUE : adapter.getItemsCount() * getItemHeight();
			int minY = isCyclic ? -maxY : 0;
			scroller.fling(0, lastScrollY, 0, (int) -velocityY / 2, 0, 0, minY, maxY);
			setNextMessage(MESSAGE_SCROLL);
			return true;
		}
	};

	private final Handler animationHandler = new Handler() {
		public void handleMessage(Message msg) {
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			// Previous minus current Y, so a rising Scroller Y moves the rows up toward later
			// items.
			int delta = lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			// 快要停下时直接停下
			if (Math.abs(currY - scroller.getFinalY()) < MIN_DELTA_FOR_SCROLLING) {
				// With a threshold of 1 and whole-pixel positions, this holds only when currY
				// already equals the final Y.
				currY = scroller.getFinalY();
				scroller.forceFinished(true);
			}
			// Re-posts the same message until the Scroller is done; a finished fling then snaps
			// through justify, and a finished snap resets the offset.
			if (!scroller.isFinished()) {
				animationHandler.sendEmptyMessage(msg.what);
			} else if (msg.what == MESSAGE_SCROLL) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	private void setNextMessage(int message) {
		// Drops pending steps first so only one animation loop runs.
		clearMessages();
		animationHandler.sendEmptyMessage(message);
	}

	private void clearMessages() {
		animationHandler.removeMessages(MESSAGE_SCROLL);
		animationHandler.removeMessages(MESSAGE_JUSTIFY);
	}

	/**
	 * 滚到最近的一整行
	 */
	private void justify() {
		if (adapter == null) {
			return;
		}
		// The snap's Scroller starts at 0, so the handler's last position starts there too.
		lastScrollY = 0;
		int offset = scrollingOffset;
		int h = getItemHeight();
		boolean needToIncrease = offset > 0 ? currentItem < adapter.getItemsCount() : currentItem > 0;
		// More than half a row off aims at the next row instead; e.g. rows of 80 and offset 50
		// give 50 - 81 = -31, and scrolling those 31 px brings the offset to 81, past a full row.
		if ((isCyclic || needToIncrease) && Math.abs((float) offset) > (float) h / 2) {
			if (offset < 0) {
				offset += h + MIN_DELTA_FOR_SCROLLING;
			} else {
				offset -= h + MIN_DELTA_FOR_SCROLLING;
			}
		}
		// A move of 1 px or less isn't animated; finishScrolling just clears it.
		if (Math.abs(offset) > MIN_DELTA_FOR_SCROLLING) {
			scroller.startScroll(0, 0, 0, offset, SCROLLING_DURATION);
			setNextMessage(MESSAGE_JUSTIFY);
		} else {
			finishScrolling();
		}
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
		}
		// Any remaining offset is dropped and the rows are redrawn at rest.
		scrollingOffset = 0;
		invalidate();
	}
}
