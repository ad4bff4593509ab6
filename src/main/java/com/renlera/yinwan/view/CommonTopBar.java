/*
 * A reusable title bar with a title and left and right buttons, inflated in init() and configured
 * from the TopBar XML attributes or the public setters. The constructor visits only the attributes
 * present in XML and applies each through the same setter a caller would use. The right button
 * either opens a popup menu, once setRightMenu has given it items, or forwards the click to its
 * stored listener. The popup is built on the first click, then reused and toggled between shown
 * and hidden.
 */
package com.renlera.yinwan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.AppUtil;

import java.util.List;

/**
 * 公用标题栏
 */
public class CommonTopBar extends BaseLinearLayout {

	/**
	 * Applied to a view only when the matching size attribute is set in XML, in which case they
	 * hold the converted sp value.
	 */
	private int mTitleSize = 15;
	private int mLeftButtonTextSize = 15;
	private int mRightButtonTextSize = 15;

	private String mTitle;
	private int mTitleStyle;
	private int mTitleColor;

	/**
	 * Visibility flags read from XML; they default to shown.
	 */
	private boolean mHasTitle = true;
	private boolean mHasLeftButton = true;
	private boolean mHasRightButton = true;

	private String mLeftButtonText;
	private Drawable mLeftButtonBackground;
	private int mLeftButtonTextColor;
	private int mLeftButtonTextStyle;

	private String mRightButtonText;
	private Drawable mRightButtonBackground;
	private int mRightButtonTextColor;
	private int mRightButtonTextStyle;

	private Button mBtnLeft;
	private TextView mTvLeft;
	private Button mBtnRight;
	private TextView mTvRight;
	private TextView mTvTitle;
	private RelativeLayout root;

	/**
	 * Called only while no right menu is set; the right button's own click listener is installed
	 * once in init.
	 */
	private RightButtonClickListener mRrightButtonClickListener;

	/**
	 * 右侧菜单选项
	 */
	private List<RightMenuItem> mRightMenus = null;
	/**
	 * When mRightMenus is non-null, a right-button click opens the popup instead of calling the
	 * right-button listener.
	 */
	private RightMenuClickListener mRightMenuClickListener = null;
	/**
	 * 右侧菜单项
	 */
	PopupWindow mPopupWindow = null;

	public CommonTopBar(Context context) {
		super(context);
	}

	/**
	 * The superclass constructor has already run init(), so every child view exists before the
	 * attribute loop calls setters on it.
	 */
	public CommonTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopBar);

		// Visits only the attributes actually set in XML, so an absent attribute leaves the
		// inflated layout's own value in place.
		final int indexCount = a.getIndexCount();
		for (int i = 0; i < indexCount; ++i) {
			int attr = a.getIndex(i);
			switch (attr) {
			case R.styleable.TopBar_tbTitle:
				mTitle = a.getString(attr);
				setTitle(mTitle);
				break;
			case R.styleable.TopBar_tbTitleColor:
				mTitleColor = a.getColor(attr, mTitleColor);
				setTitleColor(mTitleColor);
				break;
			case R.styleable.TopBar_tbTitleStyle:
				mTitleStyle = a.getInt(attr, -1);
				setTitleStyle(mTitleStyle);
				break;
			case R.styleable.TopBar_tbTitleSize:
				// getDimensionPixelSize gives pixels while setTextSize(float) takes sp, so the
				// size goes through AppUtil.px2sp before it is applied.
				mTitleSize = a.getDimensionPixelSize(attr, mTitleSize);
				mTitleSize = AppUtil.px2sp(context, mTitleSize);
				setTitleSize(mTitleSize);
				break;

			case R.styleable.TopBar_tbLeftButtonBackground:
				mLeftButtonBackground = a.getDrawable(attr);
				setLeftButtonBackgroundDrawable(mLeftButtonBackground);
				break;
			case R.styleable.TopBar_tbLeftButtonText:
				mLeftButtonText = a.getString(attr);
				setLeftButtonText(mLeftButtonText);
				break;
			case R.styleable.TopBar_tbLeftButtonTextColor:
				mLeftButtonTextColor = a.getColor(attr, mLeftButtonTextColor);
				setLeftButtonTextColor(mLeftButtonTextColor);
				break;
			case R.styleable.TopBar_tbLeftButtonTextStyle:
				mLeftButtonTextStyle = a.getInt(attr, -1);
				setLeftButtonTextStyle(mLeftButtonTextStyle);
				break;
			case R.styleable.TopBar_tbLeftButtonTextSize:
				mLeftButtonTextSize = a.getDimensionPixelSize(attr, mLeftButtonTextSize);
				mLeftButtonTextSize = AppUtil.px2sp(context, mLeftButtonTextSize);
				setLeftButtonTextSize(mLeftButtonTextSize);
				break;

			case R.styleable.TopBar_tbRightButtonBackground:
				mRightButtonBackground = a.getDrawable(attr);
				setRightButtonBackgroundDrawable(mRightButtonBackground);
				break;
			case R.styleable.TopBar_tbRightButtonText:
				mRightButtonText = a.getString(attr);
				setRightButtonText(mRightButtonText);
				break;
			case R.styleable.TopBar_tbRightButtonTextColor:
				mRightButtonTextColor = a.getColor(attr, mRightButtonTextColor);
				setRightButtonTextColor(mRightButtonTextColor);
				break;
			case R.styleable.TopBar_tbRightButtonTextStyle:
				mRightButtonTextStyle = a.getInt(attr, -1);
				setRightButtonTextStyle(mRightButtonTextStyle);
				break;
			case R.styleable.TopBar_tbRightButtonTextSize:
				mRightButtonTextSize = a.getDimensionPixelSize(attr, mRightButtonTextSize);
				mRightButtonTextSize = AppUtil.px2sp(context, mRightButtonTextSize);
				setRightButtonTextSize(mRightButtonTextSize);
				break;

			case R.styleable.TopBar_tbHasTitle:
				mHasTitle = a.getBoolean(attr, mHasTitle);
				hasTitle(mHasTitle);
				break;
			case R.styleable.TopBar_tbHasLeftButton:
				mHasLeftButton = a.getBoolean(attr, mHasLeftButton);
				hasLeftButton(mHasLeftButton);
				break;
			case R.styleable.TopBar_tbHasRightButton:
				mHasRightButton = a.getBoolean(attr, mHasRightButton);
				hasRightButton(mHasRightButton);
				break;
			default:
				break;
			}

		}
		// Returns the TypedArray for reuse; no attribute may be read from it after this.
		a.recycle();

	}

	/**
	 * Runs from the superclass constructor, before this class's field initializers; the view
	 * fields set here have no initializers, so they keep these values, and giving one an
	 * initializer would overwrite it after init.
	 */
	@Override
	protected void init(Context context) {
		super.init(context);

		root = (RelativeLayout) mInflater.inflate(R.layout.top_bar, null);
		this.addView(root, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		mBtnLeft = (Button) root.findViewById(R.id.btn_left);
		mTvLeft = (TextView) root.findViewById(R.id.tv_left);
		mBtnRight = (Button) root.findViewById(R.id.btn_right);
		mTvRight = (TextView) root.findViewById(R.id.tv_right);
		mTvTitle = (TextView) root.findViewById(R.id.title);

		// The only click listener on the right button: it opens the menu when items are set,
		// otherwise calls the stored listener, and does nothing when neither is set.
		mBtnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				if (mRightMenus == null) {
					if (mRrightButtonClickListener != null) {
						mRrightButtonClickListener.onClick(view);
					}
				} else {
					showRightMenu();
				}
			}
		});
	}

	public void setTitle(String text) {
		mTvTitle.setText(text);
	}

	public void setTitleColor(int color) {
		mTvTitle.setTextColor(color);
	}

	public void setTitleStyle(int style) {
		setTextStyle(mTvTitle, style);
	}

	/**
	 * Size is in sp, since TextView.setTextSize(float) uses scaled pixels.
	 */
	public void setTitleSize(float textSize) {
		mTvTitle.setTextSize(textSize);
	}

	public void setLeftButtonBackgroundColor(int color) {
		mBtnLeft.setBackgroundColor(color);
	}

	public void setLeftButtonBackgroundDrawable(Drawable drawable) {
		mBtnLeft.setBackgroundDrawable(drawable);
	}

	public void setLeftButtonBackgroundResource(int resid) {
		mBtnLeft.setBackgroundResource(resid);
	}

	public void setLeftButtonText(String text) {
		mBtnLeft.setText(text);
	}

	/**
	 * 设置左button的填充距离
	 * 
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void setLeftButtonPadding(int left, int top, int right, int bottom) {
		mBtnLeft.setPadding(left, top, right, bottom);
	}

	/**
	 * 设置右button的填充距离
	 * 
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void setRightButtonPadding(int left, int top, int right, int bottom) {
		mBtnRight.setPadding(left, top, right, bottom);
	}

	public void setLeftButtonTextColor(int color) {
		mBtnLeft.setTextColor(color);
	}

	public void setLeftButtonTextStyle(int style) {
		setTextStyle(mTvLeft, style);
	}

	public void setLeftButtonTextSize(float textSize) {
		mTvLeft.setTextSize(textSize);
	}

	public void setRightButtonBackgroundColor(int color) {
		mBtnRight.setBackgroundColor(color);
	}

	public void setRightButtonBackgroundDrawable(Drawable drawable) {
		mBtnRight.setBackgroundDrawable(drawable);
	}

	public void setRightButtonBackgroundResource(int resid) {
		mBtnRight.setBackgroundResource(resid);
	}

	public void setRightButtonText(String text) {
		mBtnRight.setText(text);
	}

	public void setRightButtonTextColor(int color) {
		mBtnRight.setTextColor(color);
	}

	public void setRightButtonTextStyle(int style) {
		setTextStyle(mTvRight, style);
	}

	public void setRightButtonTextSize(float textSize) {
		mTvRight.setTextSize(textSize);
	}

	/**
	 * Unlike the right button, this listener goes straight onto the button and replaces any
	 * earlier one.
	 */
	public void setLeftButtonClickListener(LeftButtonClickListener btnListener) {
		mBtnLeft.setOnClickListener(btnListener);
	}

	/**
	 * Only stored; clicks reach it through the listener installed in init, and only while no right
	 * menu is set.
	 */
	public void setRightButtonClickListener(RightButtonClickListener btnListener) {
		mRrightButtonClickListener = btnListener;
	}

	public interface RightButtonClickListener extends View.OnClickListener {

	}

	public interface LeftButtonClickListener extends View.OnClickListener {

	}

	/**
	 * 是否隐藏title栏
	 * 
	 * @param hasTitle
	 */
	public void hasTitle(boolean hasTitle) {

		if (hasTitle) {
			mTvTitle.setVisibility(View.VISIBLE);
		} else {
			mTvTitle.setVisibility(View.GONE);
		}
	}

	/**
	 * 是否隐藏左侧按钮
	 * 
	 * @param hasLeftButton
	 */
	public void hasLeftButton(boolean hasLeftButton) {

		// The Button and its companion TextView are shown or hidden together.
		if (hasLeftButton) {
			mBtnLeft.setVisibility(View.VISIBLE);
			mTvLeft.setVisibility(View.VISIBLE);
		} else {
			mBtnLeft.setVisibility(View.GONE);
			mTvLeft.setVisibility(View.GONE);
		}
	}

	/**
	 * 是否隐藏右侧按钮
	 * 
	 * @param hasRightButton
	 */
	public void hasRightButton(boolean hasRightButton) {

		if (hasRightButton) {
			mBtnRight.setVisibility(View.VISIBLE);
			mTvRight.setVisibility(View.VISIBLE);
		} else {
			mBtnRight.setVisibility(View.GONE);
			mTvRight.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置右侧的菜单栏
	 * 
	 * @param menus
	 * @param listener
	 */
	public void setRightMenu(List<RightMenuItem> menus, RightMenuClickListener listener) {
		// Only stores the items: the popup is built from them on the first click and then reused,
		// so items set after that click are not shown.
		mRightMenus = menus;
		mRightMenuClickListener = listener;
	}

	private void showRightMenu() {
		// Built lazily on the first click; mRightMenus is non-null here because the right-button
		// listener only calls this when it is.
		if (mPopupWindow == null) {

			LinearLayout menuLayout = (LinearLayout) mInflater.inflate(R.layout.popup_menu, null);

			int length = mRightMenus.size();
			for (int i = 0; i < length; i++) {
				// 添加图标和标题
				RightMenuItem item = mRightMenus.get(i);
				View meunView = mInflater.inflate(R.layout.popup_menu_item, null);

				Button menuItem = (Button) meunView.findViewById(R.id.menu_item);

				// Resource ids are positive, so 0 or less means no icon.
				if (item.getIconResourceId() > 0) {
					Drawable iconDrawable = getResources().getDrawable(item.getIconResourceId());
					// setCompoundDrawables draws with the drawable's own bounds, so they are set
					// to its minimum size first; with empty bounds nothing would be drawn.
					iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
					menuItem.setCompoundDrawables(iconDrawable, null, null, null);
				}

				if (item.getName() != null) {
					menuItem.setText(item.getName());
				}

				// The item is stored in the view's tag so the click handler can pass back the
				// exact item that was clicked.
				menuItem.setTag(item);
				menuItem.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// The popup is dismissed only when a callback exists; without one the
						// click leaves it open.
						if (mRightMenuClickListener != null) {
							mRightMenuClickListener.onMenuItemClick((RightMenuItem) view.getTag());
							mPopupWindow.dismiss();
						}
					}
				});

				menuLayout.addView(meunView);

				// A 1-pixel-high separator goes between items but not after the last one, so n
				// items get n - 1 lines.
				if (i != length - 1) {

					TextView line = new TextView(getContext());
					line.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
					menuLayout.addView(line);
				}
			}

			// Focusable and outside-touchable with a background drawable, so a touch outside the
			// popup or the back key closes it.
			mPopupWindow = new PopupWindow(menuLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);

			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		}

		// Each right-button click toggles the popup between shown and hidden.
		if (mPopupWindow.isShowing()) {

			mPopupWindow.dismiss();
		} else {

			// Shown below the right button, shifted 10 pixels to the left.
			mPopupWindow.showAsDropDown(mBtnRight, -10, 0);
		}
	}

	/**
	 * Callback for a popup menu click; it receives the RightMenuItem stored on the clicked view.
	 */
	public interface RightMenuClickListener {

		void onMenuItemClick(RightMenuItem item);
	}
}
