/*
 * Caches child lookups in a SparseArray stored as the item view's tag, so findViewById runs once
 * per id per recycled view; a tag of any other type fails the cast.
 */
package com.renlera.yinwan.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 通用 ViewHolder：子 View 缓存在 convertView 的 tag 里
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
