/*
 * A ListView whose row 0 is a pull-to-refresh header and whose last row, once a load-more listener
 * is set, is a load-more footer. The header is hidden by a negative top padding equal to its
 * measured height. Touch moves made while the header row is at the top turn the drag distance into
 * padding and step mHeadState through DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING.
 * onScroll records the visible positions that both the touch logic and the idle-scroll auto load
 * read. REFRESHING blocks new pulls and loads, and END_LOADING blocks further loads, until the
 * caller calls onRefreshComplete or onLoadMoreComplete.
 */
package com.renlera.yinwan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlera.yinwan.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * <p>
 * 设了 OnLoadMoreListener 才有底部的“加载更多”：滚到最后一行时（setAutoLoadMore(true)）或点击底部时回调
 * onLoadMore，调用者加载完后调 onLoadMoreComplete，没有更多数据时调 onNoLoadMore（是否还有下一页由调用者判断，
 * 所以显示“没有更多了”之后滚到底部仍会回调 onLoadMore）。
 * 设了 setCanRefresh(true) 和 OnRefreshListener 才能下拉刷新，刷新完调 onRefreshComplete。
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	/** 松开刷新 */
	private static final int RELEASE_TO_REFRESH = 0;
	/** 下拉刷新 */
	private static final int PULL_TO_REFRESH = 1;
	/** 正在刷新 */
	private static final int REFRESHING = 2;
	/** 刷新完成，头部收起 */
	private static final int DONE = 3;

	/** 底部：可以加载更多 */
	private static final int END_NOT_LOADING = 0;
	/** 底部：正在加载 */
	private static final int END_LOADING = 1;
	/** 底部：没有更多 */
	private static final int END_NO_MORE = 2;

	/** 实际的拉动距离和头部移动距离之比 */
	private static final int RATIO = 3;

	private LayoutInflater mInflater;

	private LinearLayout mHeadView;
	private TextView mTipsTextView;
	private TextView mLastUpdatedTextView;
	private ImageView mArrowImageView;
	private ProgressBar mHeadProgressBar;
	private RotateAnimation mArrowAnim;
	private RotateAnimation mArrowReverseAnim;
	/**
	 * Measured header height in pixels. Its negative is the top padding that hides the header, and
	 * it is also the pull threshold once the drag is divided by RATIO.
	 */
	private int mHeadViewHeight;
	private int mHeadState = DONE;
	/**
	 * True once mStartY holds the start of the current pull. It is set only while the header row
	 * is the first visible row and is cleared on up or cancel.
	 */
	private boolean mIsRecored;
	private int mStartY;
	/**
	 * Set when a pull reaches RELEASE_TO_REFRESH, so that falling back to PULL_TO_REFRESH plays
	 * the reverse arrow turn once; changeHeadViewByState clears it.
	 */
	private boolean mIsBack;
	/**
	 * First visible position from onScroll; 0 means the header row is at the top, since the header
	 * is always row 0.
	 */
	private int mFirstItemIndex;

	private View mEndRootView;
	private ProgressBar mEndLoadProgressBar;
	private TextView mEndLoadTipsTextView;
	private int mEndState = END_NOT_LOADING;

	private boolean mCanRefresh = false;
	private boolean mCanLoadMore = false;
	private boolean mIsAutoLoadMore = true;

	/**
	 * Both count the header and footer rows. mCount is the last row index, so mLastItemIndex >=
	 * mCount means the last row is on screen.
	 */
	private int mLastItemIndex;
	private int mCount;

	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;

	public CustomListView(Context context) {
		super(context);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The arrow turns from 0 to -180 degrees around its own centre in 250 ms and back in 200 ms,
	 * and fillAfter keeps it at the end angle between states. The list registers itself as its
	 * scroll listener, so replacing that listener from outside would stop onScroll from feeding
	 * mFirstItemIndex, mLastItemIndex and mCount.
	 */
	private void init(Context pContext) {
		mInflater = LayoutInflater.from(pContext);
		mArrowAnim = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mArrowAnim.setDuration(250);
		mArrowAnim.setFillAfter(true);
		mArrowReverseAnim = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mArrowReverseAnim.setDuration(200);
		mArrowReverseAnim.setFillAfter(true);
		setOnScrollListener(this);
		addHeadView();
	}

	/**
	 * 头部在构造时加上，总是列表的第0行（调用者的位置都减1），平时隐藏在顶部之外
	 */
	private void addHeadView() {
		// Inflated with no parent, so the root has no layout params and measureView falls back to
		// MATCH_PARENT by WRAP_CONTENT.
		mHeadView = (LinearLayout) mInflater.inflate(R.layout.refresh_header_layout, null);
		mArrowImageView = (ImageView) mHeadView.findViewById(R.id.pull_to_refresh_image);
		mHeadProgressBar = (ProgressBar) mHeadView.findViewById(R.id.pull_to_refresh_progress);
		mTipsTextView = (TextView) mHeadView.findViewById(R.id.pull_to_refresh_text);
		mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.pull_to_refresh_updated_at);

		// Measuring before layout gives the height needed for hiding; e.g. a 60 px header gets top
		// padding -60 and sits fully above the list.
		measureView(mHeadView);
		mHeadViewHeight = mHeadView.getMeasuredHeight();
		mHeadView.setPadding(0, -1 * mHeadViewHeight, 0, 0);
		mHeadView.invalidate();
		// Added as an unselectable header, so adapter positions seen by item listeners are shifted
		// by one.
		addHeaderView(mHeadView, null, false);
		mHeadState = DONE;
		changeHeadViewByState();
	}

	/**
	 * 底部在设置加载更多监听时加上
	 */
	private void addFooterView() {
		mEndRootView = mInflater.inflate(R.layout.refresh_footer_layout, null);
		mEndRootView.setVisibility(View.VISIBLE);
		mEndLoadProgressBar = (ProgressBar) mEndRootView.findViewById(R.id.pb_load_more);
		mEndLoadTipsTextView = (TextView) mEndRootView.findViewById(R.id.loadmore_text);
		mEndRootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click starts loading unless a load or a refresh is already running;
				// END_NO_MORE does not block it.
				if (mCanLoadMore && mEndState != END_LOADING && mHeadState != REFRESHING) {
					mEndState = END_LOADING;
					onLoadMore();
				}
			}
		});
		addFooterView(mEndRootView, null, false);
		changeEndViewByState();
	}

	/**
	 * The width spec comes from a zero, UNSPECIFIED parent spec, so the width is unconstrained.
	 * The height is EXACTLY a positive layout height, otherwise UNSPECIFIED, so the view reports
	 * its natural height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * pTotalItemCount includes the header and footer; e.g. 10 data rows plus both give 12, so
	 * mCount is 11 and the footer is visible once first + visible - 1 reaches 11.
	 */
	@Override
	public void onScroll(AbsListView pView, int pFirstVisibleItem, int pVisibleItemCount,
			int pTotalItemCount) {
		mFirstItemIndex = pFirstVisibleItem;
		mLastItemIndex = pFirstVisibleItem + pVisibleItemCount - 1;
		mCount = pTotalItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView pView, int pScrollState) {
		// Auto load fires only when scrolling comes to rest with the last row visible. The footer
		// must exist, and no load or refresh may be running.
		if (mCanLoadMore && mIsAutoLoadMore && mEndRootView != null) {
			// 底部露出来时自动加载
			if (mLastItemIndex >= mCount && pScrollState == SCROLL_STATE_IDLE
					&& mEndState != END_LOADING && mHeadState != REFRESHING) {
				mEndState = END_LOADING;
				onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Pull tracking runs only when refresh is enabled. Every event still reaches ListView at
		// the end, so normal scrolling is kept.
		if (mCanRefresh) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The start point is taken at touch down only if the header row is already at the
				// top.
				if (mFirstItemIndex == 0 && !mIsRecored) {
					mIsRecored = true;
					mStartY = (int) event.getY();
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// On release, a pull short of the threshold collapses, and a pull past it starts
				// refreshing and calls the listener. A refresh in progress is left alone.
				if (mHeadState != REFRESHING) {
					if (mHeadState == PULL_TO_REFRESH) {
						mHeadState = DONE;
						changeHeadViewByState();
					} else if (mHeadState == RELEASE_TO_REFRESH) {
						mHeadState = REFRESHING;
						changeHeadViewByState();
						onRefresh();
					}
				}
				mIsRecored = false;
				mIsBack = false;
				break;

			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				// If the list was scrolled down at ACTION_DOWN, the start point is taken at the
				// first move that sees the header row at the top, so the pull is measured from
				// there.
				if (!mIsRecored && mFirstItemIndex == 0) {
					mIsRecored = true;
					mStartY = tempY;
				}
				if (mHeadState != REFRESHING && mIsRecored) {
					// The three state checks run in order on the same event, so a state set by one
					// is tested by the next; e.g. DONE becomes PULL_TO_REFRESH and the padding
					// below is applied in the same move.
					if (mHeadState == RELEASE_TO_REFRESH) {
						// Keeps the list at its first row while pulling, so the drag moves the
						// header instead of scrolling items.
						setSelection(0);
						if (((tempY - mStartY) / RATIO < mHeadViewHeight) && (tempY - mStartY) > 0) {
							mHeadState = PULL_TO_REFRESH;
							changeHeadViewByState();
						} else if (tempY - mStartY <= 0) {
							mHeadState = DONE;
							changeHeadViewByState();
						}
					}
					if (mHeadState == PULL_TO_REFRESH) {
						setSelection(0);
						// With a 60 px header and RATIO 3, a 180 px drag is needed to reach
						// RELEASE_TO_REFRESH.
						if ((tempY - mStartY) / RATIO >= mHeadViewHeight) {
							mHeadState = RELEASE_TO_REFRESH;
							mIsBack = true;
							changeHeadViewByState();
						} else if (tempY - mStartY <= 0) {
							mHeadState = DONE;
							changeHeadViewByState();
						}
					}
					if (mHeadState == DONE) {
						if (tempY - mStartY > 0) {
							mHeadState = PULL_TO_REFRESH;
							changeHeadViewByState();
						}
					}
					if (mHeadState == PULL_TO_REFRESH || mHeadState == RELEASE_TO_REFRESH) {
						// Uses integer division: with a 60 px header and a 90 px drag the padding
						// is -60 + 30 = -30, so half the header shows.
						mHeadView.setPadding(0, -1 * mHeadViewHeight + (tempY - mStartY) / RATIO, 0, 0);
					}
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void changeHeadViewByState() {
		switch (mHeadState) {
		case RELEASE_TO_REFRESH:
			mArrowImageView.setVisibility(View.VISIBLE);
			mHeadProgressBar.setVisibility(View.GONE);
			mTipsTextView.setVisibility(View.VISIBLE);
			mLastUpdatedTextView.setVisibility(View.VISIBLE);
			mArrowImageView.clearAnimation();
			mArrowImageView.startAnimation(mArrowAnim);
			mTipsTextView.setText(R.string.p2refresh_release_refresh);
			break;
		case PULL_TO_REFRESH:
			mHeadProgressBar.setVisibility(View.GONE);
			mTipsTextView.setVisibility(View.VISIBLE);
			mLastUpdatedTextView.setVisibility(View.VISIBLE);
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.VISIBLE);
			if (mIsBack) {
				mIsBack = false;
				mArrowImageView.startAnimation(mArrowReverseAnim);
			}
			mTipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			break;
		case REFRESHING:
			// Zero padding shows the whole header during refresh, wherever the finger let go.
			mHeadView.setPadding(0, 0, 0, 0);
			mHeadProgressBar.setVisibility(View.VISIBLE);
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.GONE);
			mTipsTextView.setText(R.string.p2refresh_doing_head_refresh);
			mLastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		case DONE:
		default:
			// Negative padding hides the header again; the arrow animation is cleared and its
			// drawable set afresh for the next pull.
			mHeadView.setPadding(0, -1 * mHeadViewHeight, 0, 0);
			mHeadProgressBar.setVisibility(View.GONE);
			mArrowImageView.clearAnimation();
			mArrowImageView.setImageResource(R.drawable.icon_pull_down_arrow);
			mTipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			mLastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void changeEndViewByState() {
		// No footer exists until a load-more listener is set.
		if (mEndRootView == null) {
			return;
		}
		switch (mEndState) {
		case END_LOADING:
			mEndRootView.setVisibility(View.VISIBLE);
			mEndLoadTipsTextView.setVisibility(View.VISIBLE);
			mEndLoadTipsTextView.setText(R.string.p2refresh_doing_end_refresh);
			mEndLoadProgressBar.setVisibility(View.VISIBLE);
			break;
		case END_NO_MORE:
			mEndRootView.setVisibility(View.VISIBLE);
			mEndLoadTipsTextView.setVisibility(View.VISIBLE);
			mEndLoadTipsTextView.setText(R.string.p2refresh_end_load_no_more);
			mEndLoadProgressBar.setVisibility(View.GONE);
			break;
		case END_NOT_LOADING:
		default:
			mEndRootView.setVisibility(View.VISIBLE);
			mEndLoadTipsTextView.setVisibility(View.VISIBLE);
			// The idle text depends on whether loading starts by scrolling or by clicking.
			if (mIsAutoLoadMore) {
				mEndLoadTipsTextView.setText(R.string.p2refresh_end_load_more);
			} else {
				mEndLoadTipsTextView.setText(R.string.p2refresh_end_click_load_more);
			}
			mEndLoadProgressBar.setVisibility(View.GONE);
			break;
		}
	}

	private void onLoadMore() {
		// The caller has already set END_LOADING, so the footer shows loading before the listener
		// runs; a listener that completes at once can then set it back.
		changeEndViewByState();
		if (mLoadMoreListener != null) {
			mLoadMoreListener.onLoadMore();
		}
	}

	private void onRefresh() {
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh();
		}
	}

	/**
	 * 是否可以下拉刷新
	 */
	public void setCanRefresh(boolean pCanRefresh) {
		mCanRefresh = pCanRefresh;
	}

	/**
	 * 滚到底部时是否自动加载更多（否则点击底部才加载）
	 */
	public void setAutoLoadMore(boolean pIsAutoLoadMore) {
		mIsAutoLoadMore = pIsAutoLoadMore;
		// Only the idle text depends on this flag, so loading or no-more text is left as it is.
		if (mEndState == END_NOT_LOADING) {
			changeEndViewByState();
		}
	}

	public void setOnRefreshListener(OnRefreshListener pRefreshListener) {
		// A null listener is ignored; a non-null one also turns refresh on.
		if (pRefreshListener != null) {
			mRefreshListener = pRefreshListener;
			mCanRefresh = true;
		}
	}

	public void setOnLoadListener(OnLoadMoreListener pLoadMoreListener) {
		if (pLoadMoreListener != null) {
			mLoadMoreListener = pLoadMoreListener;
			mCanLoadMore = true;
			// The footer is added only once; later calls only swap the listener.
			if (mEndRootView == null) {
				addFooterView();
			}
		}
	}

	/**
	 * 下拉刷新完成：收起头部，记下更新时间
	 */
	public void onRefreshComplete() {
		// Appends the current time at minute precision, formatted with the Chinese locale.
		mLastUpdatedTextView.setText(getResources().getString(R.string.p2refresh_refresh_lasttime)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.CHINA).format(new Date()));
		mHeadState = DONE;
		changeHeadViewByState();
		// 刷新后又可以加载更多
		mEndState = END_NOT_LOADING;
		changeEndViewByState();
	}

	/**
	 * 一页加载完成，底部回到“加载更多”
	 */
	public void onLoadMoreComplete() {
		mEndState = END_NOT_LOADING;
		changeEndViewByState();
	}

	/**
	 * 没有更多数据：底部显示“没有更多了”，不再加载
	 */
	public void onNoLoadMore() {
		mEndState = END_NO_MORE;
		changeEndViewByState();
	}

	/**
	 * 没有更多数据，不再加载
	 * 
	 * @param type
	 *            0：底部什么也不显示；其他：底部显示“没有更多了”
	 */
	public void onNoLoadMore(int type) {
		mEndState = END_NO_MORE;
		changeEndViewByState();
		if (type == 0 && mEndRootView != null) {
			// ListView里的底部设为GONE仍会占一行，所以隐藏的是它的内容
			mEndLoadTipsTextView.setVisibility(View.GONE);
			mEndLoadProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 下拉刷新监听
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * 加载更多监听
	 */
	public interface OnLoadMoreListener {
		void onLoadMore();
	}
}
