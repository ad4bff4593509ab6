/*
 * View helpers that size a ListView or GridView to the full height of its items so it can sit
 * inside a ScrollView. They also convert dp to px, hide the keyboard, play a show-then-hide
 * animation on a TextView and build a date-based upload key. Click throttling is delegated to
 * StringUtil.
 */
package com.renlera.yinwan.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 界面相关的通用工具
 */
public class Utils {


	/**
	 * 按所有条目的高度算出 ListView 的高度（用于 ScrollView 里的 ListView），返回设好高度的 LayoutParams
	 */
	public static ViewGroup.LayoutParams getListViewHeight(ListAdapter adapter, ListView listView) {
		// The returned params are not applied here; the caller must pass them to setLayoutParams.
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		if (adapter == null) {
			return params;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each item is inflated fresh with no convertView and measured with unspecified width
			// and height, so wrap_content rows report their natural size.
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		int count = adapter.getCount();
		// Dividers fall only between rows: 3 items of 50 px with a 1 px divider give 150 + 2 =
		// 152.
		params.height = totalHeight + (count > 0 ? listView.getDividerHeight() * (count - 1) : 0);
		return params;
	}

	/**
	 * 按条目高度、列数和行距设置 GridView 的高度
	 */
	public static void setListViewHeightBasedOnChildren(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		int columns = gridView.getNumColumns();
		// A non-positive column count from the grid is treated as one column.
		if (columns <= 0) {
			columns = 1;
		}
		// Ceiling division: 7 items in 3 columns make 3 rows.
		int rows = (count + columns - 1) / columns;
		int totalHeight = 0;
		for (int row = 0; row < rows; row++) {
			int rowHeight = 0;
			for (int col = 0; col < columns; col++) {
				int position = row * columns + col;
				if (position >= count) {
					break;
				}
				View item = adapter.getView(position, null, gridView);
				item.measure(0, 0);
				// A row is as tall as its tallest item.
				rowHeight = Math.max(rowHeight, item.getMeasuredHeight());
			}
			totalHeight += rowHeight;
		}
		if (rows > 1) {
			totalHeight += gridView.getVerticalSpacing() * (rows - 1);
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, totalHeight);
		}
		// Padding is added on top, overwriting the height given to freshly created params.
		params.height = totalHeight + gridView.getPaddingTop() + gridView.getPaddingBottom();
		gridView.setLayoutParams(params);
	}

	/**
	 * 防止按钮连续点击：与上次点击间隔少于 800 毫秒时返回 true
	 */
	public static boolean isFastDoubleClick() {
		return StringUtil.isFastDoubleClick();
	}

	/**
	 * 七牛上传用的文件名：日期目录加当前毫秒数，如 2015/06/01/1433123456789
	 */
	public static String getKeyName() {
		// The key is the current local date as a yyyy/MM/dd path followed by the current epoch
		// milliseconds.
		String path = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		return path + "/" + System.currentTimeMillis();
	}

	/**
	 * dp 转 px（浮点）
	 */
	public static float dipToPxFloat(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Density 2.0 turns 10 dp into 20 px.
		return dipValue * scale;
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideKeyboard(Context context) {
		// Only an Activity provides a focused view whose window token the keyboard can be hidden
		// from; other contexts are ignored.
		if (!(context instanceof Activity)) {
			return;
		}
		Activity activity = (Activity) context;
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		if (imm != null && focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 点赞的 "+1"/"-1" 动画：显示文字，播放动画，结束后隐藏
	 */
	public static void amintion(final TextView textView, Animation animation) {
		textView.setVisibility(View.VISIBLE);
		// Replaces any listener already set on the animation, so the view goes GONE when this run
		// ends.
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				textView.setVisibility(View.GONE);
			}
		});
		textView.startAnimation(animation);
	}
}
