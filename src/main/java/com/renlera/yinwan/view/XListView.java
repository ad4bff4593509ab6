/*
 * A ListView that turns its own touch moves into pull-to-refresh and pull-up-to-load gestures.
 * onTouchEvent follows the raw Y of each move: at the top it grows a header whose height tracks
 * the finger at a reduced rate, and at the last row it adds up a pull distance for the footer. On
 * release it either starts a refresh, collapses the header, or starts a load. Header and footer
 * each hold a state (normal, ready, loading) that drives their arrow, progress bar and hint.
 * mPullRefreshing and mPullLoading block a second request until stopRefresh or stopLoadMore clears
 * them.
 */
package com.renlera.yinwan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlera.yinwan.R;

/**
 * 下拉刷新、上拉加载的ListView。
 * <p>
 * 头部在顶部继续下拉时露出，超过头部高度松手回调 onRefresh，调用者刷新完调 stopRefresh；
 * setPullLoadEnable(true) 后有底部，点击底部或在底部继续上拉时回调 onLoadMore，加载完调 stopLoadMore(总页数)。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * States shared by header and footer: NORMAL is idle, READY means past the threshold so
	 * release triggers, LOADING waits for the caller to finish.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/** 上拉超过这个距离（像素）松手就加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/** 拉动时的阻力 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means no previous position; the next event's Y becomes the start, so its delta is 0.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	// 头部
	private LinearLayout mHeaderContainer;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHintTextView;
	private TextView mHeaderTimeView;
	/**
	 * Natural height of the header content, measured once; pulling past it arms a refresh, and a
	 * running refresh pins the header at it.
	 */
	private int mHeaderViewHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mPullRefreshing = false;
	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;

	// 底部
	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHintView;
	private int mFooterState = STATE_NORMAL;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * Makes sure the footer is added only once.
	 */
	private boolean mIsFooterReady = false;
	/** 本次手势在底部累计上拉的距离 */
	private float mFooterPullDistance = 0;

	/**
	 * Comes from onScroll and counts header and footer views too, so the last position is the
	 * footer row.
	 */
	private int mTotalItemCount;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// Registers with the superclass directly so the list gets its own scroll callbacks; since
		// setOnScrollListener isn't overridden, a later call to it replaces this listener.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		// 头部：外层容器的高度随拉动变化，内容贴底
		mHeaderContainer = new LinearLayout(context);
		mHeaderContent = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContainer.addView(mHeaderContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mHeaderArrow = (ImageView) mHeaderContent.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderContent.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHintTextView = (TextView) mHeaderContent.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderContent.findViewById(R.id.xlistview_header_time);
		// Measured with unspecified specs to get its natural height, then collapsed to 0 so the
		// header starts hidden.
		mHeaderContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderViewHeight = mHeaderContent.getMeasuredHeight();
		setHeaderVisibleHeight(0);
		addHeaderView(mHeaderContainer, null, false);

		// Arrow flips 180 degrees around its centre in 180 ms and keeps the final pose; the down
		// animation reverses it.
		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnim.setDuration(180);
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(180);
		mRotateDownAnim.setFillAfter(true);

		// 底部
		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		setFooterState(STATE_NORMAL);
		// The footer view exists from the start, but its content stays hidden until
		// setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部最后加，保证在最下面
		if (!mIsFooterReady) {
			// Later setAdapter calls skip this and keep the footer already added.
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 是否可以上拉加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		} else {
			// Clears any leftover loading flag so a tap or pull can start a load at once.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * 刷新完成，收起头部
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// Only a refresh that actually ran updates the time label, shown as HH:mm.
			mHeaderTimeView.setText(new java.text.SimpleDateFormat("HH:mm",
					java.util.Locale.CHINA).format(new java.util.Date()));
		}
		// The header is reset even when no refresh was running, which also hides a partly pulled
		// header.
		setHeaderState(STATE_NORMAL);
		setHeaderVisibleHeight(0);
	}

	/**
	 * 加载更多完成
	 * 
	 * @param totalPage
	 *            总页数，只有一页时底部不显示提示
	 */
	public void stopLoadMore(int totalPage) {
		mPullLoading = false;
		setFooterState(STATE_NORMAL);
		// With 0 or 1 pages the footer content is hidden even when loading is enabled; with more
		// it shows only while loading is enabled.
		if (totalPage <= 1) {
			mFooterContent.setVisibility(View.GONE);
		} else if (mEnablePullLoad) {
			mFooterContent.setVisibility(View.VISIBLE);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void setHeaderVisibleHeight(int height) {
		// An upward drag can push the sum below zero; it is clamped to 0.
		if (height < 0) {
			height = 0;
		}
		// The height is set on the inner content; the outer container wraps it and follows.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		lp.height = height;
		mHeaderContent.setLayoutParams(lp);
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderState(int state) {
		// Repeating the same state does nothing, so the arrow animation isn't restarted on every
		// move.
		if (state == mHeaderState) {
			return;
		}
		if (state == STATE_LOADING) {
			mHeaderArrow.clearAnimation();
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderHintTextView.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			if (state == STATE_READY) {
				mHeaderArrow.clearAnimation();
				mHeaderArrow.startAnimation(mRotateUpAnim);
				mHeaderHintTextView.setText(R.string.xlistview_header_hint_ready);
			} else {
				// Only a drop from READY animates the arrow back down; coming from LOADING it just
				// clears the animation.
				if (mHeaderState == STATE_READY) {
					mHeaderArrow.startAnimation(mRotateDownAnim);
				} else {
					mHeaderArrow.clearAnimation();
				}
				mHeaderHintTextView.setText(R.string.xlistview_header_hint_normal);
			}
		}
		mHeaderState = state;
	}

	private void setFooterState(int state) {
		// Unlike the header, the footer applies every call, even for an unchanged state.
		mFooterState = state;
		if (state == STATE_LOADING) {
			mFooterProgressBar.setVisibility(View.VISIBLE);
			mFooterHintView.setVisibility(View.INVISIBLE);
		} else {
			mFooterProgressBar.setVisibility(View.INVISIBLE);
			mFooterHintView.setVisibility(View.VISIBLE);
			mFooterHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	private void updateHeaderHeight(float delta) {
		// Adds the damped delta to the current height; e.g. with a 120 px header at 100 px, a 36
		// px drag adds 20 to make 120, still NORMAL, and any more makes it READY.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!mPullRefreshing) {
			setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list at its first row while the header grows.
		setSelection(0);
	}

	private void startLoadMore() {
		// A click, a release and re-enabling can all reach here; this guard lets only one load run
		// until stopLoadMore.
		if (mPullLoading || !mEnablePullLoad) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mFooterPullDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header path wins when row 0 is visible and the header is already out or the
			// finger moves down, so moving up then shrinks it; moves are divided by 1.8, e.g. a 90
			// px drag changes the header by 50 px.
			if (getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 第一行可见，头部已露出或在下拉
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && !mPullLoading
					&& getLastVisiblePosition() == mTotalItemCount - 1
					&& (deltaY < 0 || mFooterPullDistance > 0)) {
				// 最后一行可见，在上拉
				mFooterPullDistance = Math.max(0, mFooterPullDistance - deltaY);
				// The distance grows while the finger moves up (negative delta) and shrinks when
				// it moves back down, never below 0; e.g. moves of -30 and -30 give 60, past 50,
				// so the footer shows READY.
				setFooterState(mFooterPullDistance > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
			}
			break;
		default:
			// Any other action, such as up or cancel, ends the gesture, so the start Y and footer
			// distance are reset for the next one.
			mLastY = -1;
			mFooterPullDistance = 0;
			if (getFirstVisiblePosition() == 0 && getHeaderVisibleHeight() > 0) {
				// Above full height and not refreshing: start a refresh and pin the header at full
				// height. Below it, the header collapses; during a refresh it snaps back to full
				// height.
				if (getHeaderVisibleHeight() > mHeaderViewHeight && !mPullRefreshing) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					setHeaderVisibleHeight(mHeaderViewHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else if (!mPullRefreshing) {
					setHeaderVisibleHeight(0);
				} else {
					setHeaderVisibleHeight(mHeaderViewHeight);
				}
			}
			// A footer left at READY when the finger lifts starts the load.
			if (mFooterState == STATE_READY && !mPullLoading) {
				startLoadMore();
			}
			break;
		}
		// The event always goes on to ListView as well, so ordinary scrolling and item clicks keep
		// working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Only the total is kept, for the last-row check in onTouchEvent.
		mTotalItemCount = totalItemCount;
	}

	/**
	 * 刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
