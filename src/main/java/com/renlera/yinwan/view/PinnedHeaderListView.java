/*
 * Sectioned list that draws a copy of the current section's header over its top edge. The list
 * registers itself as its own scroll listener and forwards each event to the listener given
 * through setOnScrollListener. On each scroll it fetches the header view for the first visible
 * row's section, lays that view out by hand, and works out how far the next real header pushes it
 * up. dispatchDraw then paints that header after the children. Without an adapter that implements
 * PinnedSectionedHeaderAdapter, nothing is pinned.
 */
package com.renlera.yinwan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表：滚动时当前组的组头固定在顶部，下一个组头顶上来时把它推上去。
 * 适配器需实现 PinnedSectionedHeaderAdapter（见 SectionedBaseAdapter）。
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * The caller's listener; the list's own listener slot holds this list.
	 */
	private OnScrollListener mOnScrollListener;
	private PinnedSectionedHeaderAdapter mAdapter;
	/**
	 * Pinned header view. It is drawn but never added as a child, so it is measured and laid out
	 * here rather than by the list.
	 */
	private View mCurrentHeader;
	private int mCurrentHeaderViewType = 0;
	/**
	 * Vertical shift of the pinned header: 0, or negative while the next header pushes it up.
	 */
	private float mHeaderOffset;
	private int mCurrentSection = 0;
	/**
	 * Width mode from the last onMeasure, reused to measure the pinned header; before the first
	 * measure it is 0, which is MeasureSpec.UNSPECIFIED.
	 */
	private int mWidthMode;

	/**
	 * 能给出组头的适配器
	 */
	public interface PinnedSectionedHeaderAdapter {
		boolean isSectionHeader(int position);

		int getSectionForPosition(int position);

		View getSectionHeaderView(int section, View convertView, ViewGroup parent);

		int getCount();
	}

	public PinnedHeaderListView(Context context) {
		super(context);
		// Calls super so that the list itself is the registered listener; the overridden
		// setOnScrollListener only stores the caller's listener.
		super.setOnScrollListener(this);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Dropped so that a header from the old adapter is not drawn; an adapter without the
		// interface leaves mAdapter null and turns pinning off.
		mCurrentHeader = null;
		mAdapter = adapter instanceof PinnedSectionedHeaderAdapter ? (PinnedSectionedHeaderAdapter) adapter
				: null;
		super.setAdapter(adapter);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// While list header views are at the top, or there is no data, nothing is pinned and every
		// visible row is made visible again, undoing any hiding done below.
		if (mAdapter == null || mAdapter.getCount() == 0 || firstVisibleItem < getHeaderViewsCount()) {
			mCurrentHeader = null;
			mHeaderOffset = 0.0f;
			for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
				View header = getChildAt(i - firstVisibleItem);
				if (header != null) {
					header.setVisibility(VISIBLE);
				}
			}
			return;
		}

		// Converts the list position to an adapter position so that the section lookups match.
		firstVisibleItem -= getHeaderViewsCount();

		int section = mAdapter.getSectionForPosition(firstVisibleItem);
		int viewType = ((ListAdapter) mAdapter).getItemViewType(firstVisibleItem);
		// Passes null as convertView when the first visible row's view type differs from last
		// time; otherwise it offers the current pinned header for reuse.
		mCurrentHeader = getSectionHeaderView(section, mCurrentHeaderViewType != viewType ? null
				: mCurrentHeader);
		ensurePinnedHeaderLayout(mCurrentHeader);
		mCurrentHeaderViewType = viewType;

		mHeaderOffset = 0.0f;

		for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
			if (mAdapter.isSectionHeader(i)) {
				View header = getChildAt(i - firstVisibleItem);
				float headerTop = header.getTop();
				float pinnedHeaderHeight = mCurrentHeader.getMeasuredHeight();
				header.setVisibility(VISIBLE);
				// With a pinned header 40px tall and the next header, also 40px, at top 30, the
				// offset is -10, so the pinned header slides up as the next one arrives. Headers
				// at or above the top edge are hidden, because the pinned copy covers them.
				if (pinnedHeaderHeight >= headerTop && headerTop > 0) {
					mHeaderOffset = headerTop - header.getHeight();
				} else if (headerTop <= 0) {
					header.setVisibility(INVISIBLE);
				}
			}
		}
		invalidate();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	private View getSectionHeaderView(int section, View oldView) {
		// Only a change of section or a fresh view forces a layout here; the caller also lays out
		// the header whenever it has a pending layout request.
		boolean shouldLayout = section != mCurrentSection || oldView == null;
		View view = mAdapter.getSectionHeaderView(section, oldView, this);
		if (shouldLayout) {
			ensurePinnedHeaderLayout(view);
			mCurrentSection = section;
		}
		return view;
	}

	private void ensurePinnedHeaderLayout(View header) {
		// Skips the work when the header has no pending layout request. The height is exact when
		// the header's layout params give a positive height; otherwise the header picks its own.
		if (header.isLayoutRequested()) {
			int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), mWidthMode);
			int heightSpec;
			ViewGroup.LayoutParams layoutParams = header.getLayoutParams();
			if (layoutParams != null && layoutParams.height > 0) {
				heightSpec = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
			} else {
				heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			}
			header.measure(widthSpec, heightSpec);
			// Laid out at 0,0; its place on screen comes from the translate in dispatchDraw.
			header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mAdapter == null || mCurrentHeader == null) {
			return;
		}
		int saveCount = canvas.save();
		// Drawn after the children so that it covers them, shifted by the offset and clipped to
		// its own height.
		canvas.translate(0, mHeaderOffset);
		canvas.clipRect(0, 0, getWidth(), mCurrentHeader.getMeasuredHeight());
		mCurrentHeader.draw(canvas);
		canvas.restoreToCount(saveCount);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Stored for ensurePinnedHeaderLayout, which measures the header with the list's width.
		mWidthMode = MeasureSpec.getMode(widthMeasureSpec);
	}
}
