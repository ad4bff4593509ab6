/*
 * Flattens sections into one list in which each section takes one header row followed by its item
 * rows, and maps each flat position back to (section, position in section) for the subclass. The
 * section count, per-section counts, total count and position lookups are all cached. They are
 * cleared only in notifyDataSetChanged and notifyDataSetInvalidated, so a subclass must call one
 * of these after its data changes, or the old layout keeps being served.
 */
package com.renlera.yinwan.view;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 分组列表的适配器：子类按（组，组内位置）给出数据和行，本类把它们排成
 * “组头、组内各行、下一个组头……”的一维列表，供 PinnedHeaderListView 使用。
 */
public abstract class SectionedBaseAdapter extends BaseAdapter implements
		PinnedHeaderListView.PinnedSectionedHeaderAdapter {

	private static final int ITEM_VIEW_TYPE = 0;
	private static final int HEADER_VIEW_TYPE = 1;

	/** 位置 → 组号 */
	private final SparseArray<Integer> mSectionPositionCache = new SparseArray<Integer>();
	/** 位置 → 组内位置 */
	private final SparseArray<Integer> mPositionInSectionCache = new SparseArray<Integer>();
	/** 组号 → 组内行数 */
	private final SparseArray<Integer> mSectionCountCache = new SparseArray<Integer>();
	/**
	 * -1 marks a value not yet computed, since 0 is a real result.
	 */
	private int mCount = -1;
	private int mSectionCount = -1;

	@Override
	public void notifyDataSetChanged() {
		// Cleared before notifying so that observers which query the adapter at once see fresh
		// counts.
		clearCaches();
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		clearCaches();
		super.notifyDataSetInvalidated();
	}

	private void clearCaches() {
		mSectionPositionCache.clear();
		mPositionInSectionCache.clear();
		mSectionCountCache.clear();
		mCount = -1;
		mSectionCount = -1;
	}

	/**
	 * 组头和各组行数的总和
	 */
	@Override
	public final int getCount() {
		if (mCount >= 0) {
			return mCount;
		}
		// Two sections with 2 and 3 items give 2+1 + 3+1 = 7 rows.
		int count = 0;
		for (int i = 0; i < internalGetSectionCount(); i++) {
			count += internalGetCountForSection(i);
			count++; // 组头
		}
		mCount = count;
		return count;
	}

	@Override
	public final Object getItem(int position) {
		// For a header position, the subclass receives -1 as the position in section.
		return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public final long getItemId(int position) {
		return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (isSectionHeader(position)) {
			return getSectionHeaderView(getSectionForPosition(position), convertView, parent);
		}
		return getItemView(getSectionForPosition(position), getPositionInSectionForPosition(position),
				convertView, parent);
	}

	/**
	 * 组头和普通行是两种View，不能互相复用
	 */
	@Override
	public final int getItemViewType(int position) {
		// These values must stay below getViewTypeCount, which is 2.
		return isSectionHeader(position) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
	}

	@Override
	public final int getViewTypeCount() {
		return 2;
	}

	/**
	 * 第position行所在的组
	 */
	public final int getSectionForPosition(int position) {
		Integer cachedSection = mSectionPositionCache.get(position);
		if (cachedSection != null) {
			return cachedSection;
		}
		int sectionStart = 0;
		// Each section spans its header plus its items. For sections of 2 and 3 items, section 0
		// covers 0..2 and section 1 covers 3..6, so position 4 maps to section 1.
		for (int i = 0; i < internalGetSectionCount(); i++) {
			int sectionCount = internalGetCountForSection(i);
			int sectionEnd = sectionStart + sectionCount + 1;
			if (position >= sectionStart && position < sectionEnd) {
				mSectionPositionCache.put(position, i);
				return i;
			}
			sectionStart = sectionEnd;
		}
		// Positions past the end return 0 and are not cached.
		return 0;
	}

	/**
	 * 第position行在组内的位置；组头为-1
	 */
	public int getPositionInSectionForPosition(int position) {
		Integer cachedPosition = mPositionInSectionCache.get(position);
		if (cachedPosition != null) {
			return cachedPosition;
		}
		int sectionStart = 0;
		for (int i = 0; i < internalGetSectionCount(); i++) {
			int sectionCount = internalGetCountForSection(i);
			int sectionEnd = sectionStart + sectionCount + 1;
			if (position >= sectionStart && position < sectionEnd) {
				// The header sits at sectionStart, so items start at 0 and the header itself gets
				// -1; position 4 above gives 4 - 3 - 1 = 0.
				int positionInSection = position - sectionStart - 1;
				mPositionInSectionCache.put(position, positionInSection);
				return positionInSection;
			}
			sectionStart = sectionEnd;
		}
		return 0;
	}

	@Override
	public final boolean isSectionHeader(int position) {
		// Not cached; walks the section starts until it meets the position or passes it, and
		// positions beyond the last section are not headers.
		int sectionStart = 0;
		for (int i = 0; i < internalGetSectionCount(); i++) {
			if (position == sectionStart) {
				return true;
			} else if (position < sectionStart) {
				return false;
			}
			sectionStart += internalGetCountForSection(i) + 1;
		}
		return false;
	}

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	@Override
	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	private int internalGetCountForSection(int section) {
		Integer cachedSectionCount = mSectionCountCache.get(section);
		if (cachedSectionCount != null) {
			return cachedSectionCount;
		}
		// Each section's count is asked of the subclass once per data change.
		int sectionCount = getCountForSection(section);
		mSectionCountCache.put(section, sectionCount);
		return sectionCount;
	}

	private int internalGetSectionCount() {
		if (mSectionCount >= 0) {
			return mSectionCount;
		}
		mSectionCount = getSectionCount();
		return mSectionCount;
	}
}
