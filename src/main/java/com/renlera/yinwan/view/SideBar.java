/*
 * Vertical letter index. It draws 27 labels in equal slots and maps a touch's y to a slot. When
 * the slot changes during a gesture, it calls the listener, scrolls an attached ListView to the
 * matching section and shows the letter in an attached TextView. Lifting or cancelling the touch
 * clears the highlight, the background and the popup.
 */
package com.renlera.yinwan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renlera.yinwan.R;

/**
 * 列表右侧的字母索引条：按住某个字母时回调，并在提示框里显示该字母
 */
public class SideBar extends View {

	/**
	 * Public and static, so changing it alters every SideBar; the slot count and the touch mapping
	 * both follow its length.
	 */
	public static String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Index of the highlighted letter, or -1 when no touch is in progress.
	 */
	private int choose = -1;
	private final Paint paint = new Paint();
	private TextView mTextDialog;
	private ListView mListView;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 触摸时显示当前字母的提示框
	 */
	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	/**
	 * 设置后，触摸字母时直接把列表滚到该字母的分组（列表的适配器需实现 SectionIndexer）
	 */
	public void setListView(ListView listView) {
		this.mListView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Integer division: a 540px view gives 20px slots, so text is 14px and letter i has its
		// baseline at the bottom of its slot, 20 * (i + 1).
		int singleHeight = height / letters.length;
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(Color.rgb(33, 65, 98));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(Math.max(singleHeight * 0.7f, 1f));
			if (i == choose) {
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setFakeBoldText(true);
			}
			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(letters[i], xPos, yPos, paint);
			// Reset so that the highlight color and fake bold do not carry into the next letter.
			paint.reset();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		// Height 540 and y 65 give 65 / 540 * 27 = 3.25, which is slot 3, "D".
		final int c = (int) (y / getHeight() * letters.length);

		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundDrawable(null);
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;

		default:
			setBackgroundResource(R.drawable.sidebar_background);
			// Only a move into a new slot acts, so holding still does not repeat callbacks; slots
			// outside the array are ignored, but the background is still set.
			if (oldChoose != c) {
				if (c >= 0 && c < letters.length) {
					if (onTouchingLetterChangedListener != null) {
						onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
					}
					scrollListTo(letters[c]);
					if (mTextDialog != null) {
						mTextDialog.setText(letters[c]);
						mTextDialog.setVisibility(View.VISIBLE);
					}
					choose = c;
					invalidate();
				}
			}
			break;
		}
		// Returns true on every path, so the bar receives the whole gesture, including moves
		// outside its bounds.
		return true;
	}

	/**
	 * 在列表适配器的分组里找到该字母，滚到分组的第一行
	 */
	private void scrollListTo(String letter) {
		if (mListView == null) {
			return;
		}
		ListAdapter adapter = mListView.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			// A ListView with header or footer views wraps its adapter, so the section index is
			// read from the inner adapter.
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (!(adapter instanceof SectionIndexer)) {
			return;
		}
		SectionIndexer indexer = (SectionIndexer) adapter;
		Object[] sections = indexer.getSections();
		if (sections == null) {
			return;
		}
		for (int i = 0; i < sections.length; i++) {
			// Sections are matched by their string form; the first match wins, and an unmatched
			// letter leaves the list where it is.
			if (letter.equals(String.valueOf(sections[i]))) {
				int position = indexer.getPositionForSection(i);
				if (position != -1) {
					// The indexer returns a position in the wrapped adapter, so the list's header
					// view count is added to get a list position.
					mListView.setSelection(position + mListView.getHeaderViewsCount());
				}
				return;
			}
		}
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
