/*
 * Horizontal selector strip. initDatas turns each adapter item into a child of one horizontal
 * LinearLayout and marks one child with setSelected, so item backgrounds need selected-state
 * drawables. A click selects its item and then calls the item click listener. changeCurrentBG can
 * also be called from outside and can scroll the chosen item to the middle. Set both listeners
 * before calling initDatas, because it reports the first item right away.
 */
package com.renlera.yinwan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 横向滚动的选择条：initDatas 把适配器的每一项排成一行，当前项处于选中状态
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	private LinearLayout mContainer;
	private HorizontalScrollViewAdapter mAdapter;

	private OnItemClickListener mOnClickListener;
	private InitFinishedListener mInitFinishedListener;

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 条目点击回调
	 */
	public interface OnItemClickListener {
		void onClick(View view, int position);
	}

	/**
	 * 所有条目加好后回调，参数是当前（第一个）条目
	 */
	public interface InitFinishedListener {
		void onInitFinished(View viewIndicator);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.mOnClickListener = onItemClickListener;
	}

	public void setOnInitedListener(InitFinishedListener initFinishedListener) {
		this.mInitFinishedListener = initFinishedListener;
	}

	/**
	 * 用适配器的数据建好一行条目，选中第一个
	 */
	public void initDatas(HorizontalScrollViewAdapter adapter) {
		this.mAdapter = adapter;
		// Reuses a LinearLayout already declared as the child in XML, otherwise creates one; a
		// HorizontalScrollView hosts a single direct child, so the container is made once and
		// kept.
		if (mContainer == null) {
			if (getChildCount() > 0 && getChildAt(0) instanceof LinearLayout) {
				mContainer = (LinearLayout) getChildAt(0);
			} else {
				mContainer = new LinearLayout(getContext());
				mContainer.setOrientation(LinearLayout.HORIZONTAL);
				addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT));
			}
		}
		// Clearing the container first lets initDatas run again with new data without duplicating
		// items.
		mContainer.removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View view = mAdapter.getView(i, null, mContainer);
			final int position = i;
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks pass false, so the strip does not scroll to the tapped item.
					changeCurrentBG(position, false);
					if (mOnClickListener != null) {
						mOnClickListener.onClick(v, position);
					}
				}
			});
			mContainer.addView(view);
		}
		if (mAdapter.getCount() > 0) {
			changeCurrentBG(0, false);
		}
		if (mInitFinishedListener != null) {
			// The listener receives null when the adapter is empty.
			mInitFinishedListener.onInitFinished(mContainer.getChildCount() > 0 ? mContainer
					.getChildAt(0) : null);
		}
	}

	/**
	 * 把第index项设为选中，其余取消选中
	 * 
	 * @param index
	 * @param isScroll
	 *            是否滚动到该项
	 */
	public void changeCurrentBG(int index, boolean isScroll) {
		// An out-of-range index, or a call made before initDatas, changes nothing.
		if (mContainer == null || index < 0 || index >= mContainer.getChildCount()) {
			return;
		}
		for (int i = 0; i < mContainer.getChildCount(); i++) {
			mContainer.getChildAt(i).setSelected(i == index);
		}
		if (isScroll) {
			final View current = mContainer.getChildAt(index);
			// Posted so that the item's left edge and width come from a finished layout. Left 300,
			// item width 100 and strip width 400 give 300 - 150 = 150; negative results are
			// clamped to 0.
			post(new Runnable() {
				@Override
				public void run() {
					int scrollX = current.getLeft() - (getWidth() - current.getWidth()) / 2;
					smoothScrollTo(Math.max(scrollX, 0), 0);
				}
			});
		}
	}
}
