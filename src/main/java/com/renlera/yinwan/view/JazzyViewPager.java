/*
 * A ViewPager applies a page transition chosen from TransitionEffect while pages scroll. The
 * adapter registers each page's object by position. onPageScrolled looks up the pages at position
 * and position + 1, applies the optional fade and outline, then transforms both views for the
 * chosen effect, resetting them when the offset is near zero. With outlines enabled, each page
 * added is wrapped in an OutlineContainer, so lookups may return the wrapper.
 */
package com.renlera.yinwan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.renlera.yinwan.R;

import java.util.HashMap;

/**
 * 带翻页特效的ViewPager（首页广告轮播）。
 * <p>
 * 适配器在 instantiateItem 里调用 setObjectForPosition 登记每页的对象，destroyItem 里用
 * findViewFromObject 找回该页的View。打开描边时每页包在一个 OutlineContainer 里。
 */
public class JazzyViewPager extends ViewPager {

	/**
	 * SCALE_MAX is the starting scale of the entering page in Stack, ZOOM_MAX the scale range in
	 * ZoomIn and ZoomOut, and ROT_MAX the largest tilt in degrees for RotateUp and RotateDown.
	 */
	private static final float SCALE_MAX = 0.5f;
	private static final float ZOOM_MAX = 0.5f;
	private static final float ROT_MAX = 15.0f;

	private boolean mFadeEnabled = false;
	private boolean mOutlineEnabled = false;
	/**
	 * Static, so setting the colour on one pager changes it for every instance.
	 */
	public static int sOutlineColor = Color.WHITE;
	private TransitionEffect mEffect = TransitionEffect.Standard;

	/**
	 * Holds the object registered for each page position by the adapter; an entry is replaced when
	 * its position is registered again and is not removed here.
	 */
	private final HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	/**
	 * The pages left and right of the current scroll position, looked up again on every scroll
	 * callback.
	 */
	private View mLeft;
	private View mRight;

	/**
	 * 翻页特效，与属性 style 的枚举值一一对应
	 */
	public enum TransitionEffect {
		Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut, RotateUp, RotateDown, Accordion
	}

	public JazzyViewPager(Context context) {
		this(context, null);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Children are not clipped, so transformed pages can draw outside their bounds.
		setClipChildren(false);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.JazzyViewPager);
		// The style attribute is an ordinal of TransitionEffect, e.g. 3 selects CubeOut; values
		// outside the range keep Standard.
		int effect = ta.getInt(R.styleable.JazzyViewPager_style, 0);
		TransitionEffect[] effects = TransitionEffect.values();
		if (effect >= 0 && effect < effects.length) {
			setTransitionEffect(effects[effect]);
		}
		setFadeEnabled(ta.getBoolean(R.styleable.JazzyViewPager_fadeEnabled, false));
		setOutlineEnabled(ta.getBoolean(R.styleable.JazzyViewPager_outlineEnabled, false));
		setOutlineColor(ta.getColor(R.styleable.JazzyViewPager_outlineColor, Color.WHITE));
		ta.recycle();
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
	}

	public void setOutlineEnabled(boolean enabled) {
		mOutlineEnabled = enabled;
		// Enabling wraps the children already present; pages added later are wrapped in addView.
		wrapWithOutlines();
	}

	public void setOutlineColor(int color) {
		sOutlineColor = color;
	}

	private void wrapWithOutlines() {
		// Each child that is not already a container is removed and added back at the same index,
		// wrapped when outlines are on.
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (!(v instanceof OutlineContainer)) {
				removeView(v);
				super.addView(wrapChild(v), i);
			}
		}
	}

	private View wrapChild(View child) {
		if (!mOutlineEnabled || child instanceof OutlineContainer) {
			return child;
		}
		OutlineContainer out = new OutlineContainer(getContext());
		// The container takes the pager's default layout params, and the page fills it.
		out.setLayoutParams(generateDefaultLayoutParams());
		child.setLayoutParams(new OutlineContainer.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		out.addView(child);
		return out;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Wrapped children are added with the container's own layout params, not the ones passed
		// in.
		if (mOutlineEnabled && !(child instanceof OutlineContainer)) {
			View wrapped = wrapChild(child);
			super.addView(wrapped, index, wrapped.getLayoutParams());
		} else {
			super.addView(child, index, params);
		}
	}

	/**
	 * 登记第position页的对象（instantiateItem 的返回值）
	 */
	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(Integer.valueOf(position), obj);
	}

	/**
	 * 找到第position页对应的View（可能是包着它的 OutlineContainer）
	 */
	public View findViewFromObject(int position) {
		// Returns null when no object is registered for the position. The adapter's
		// isViewFromObject is tried first, and a child identical to the object also matches.
		Object o = mObjs.get(Integer.valueOf(position));
		if (o == null) {
			return null;
		}
		PagerAdapter a = getAdapter();
		View v;
		for (int i = 0; i < getChildCount(); i++) {
			v = getChildAt(i);
			if (a != null && a.isViewFromObject(v, o)) {
				return v;
			}
			if (v == o) {
				return v;
			}
		}
		return null;
	}

	@Override
	protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Offsets within 0.0001 of zero are treated as zero, so pages at rest are reset instead of
		// keeping a sliver of transform.
		float effectOffset = Math.abs(positionOffset) < 0.0001f ? 0 : positionOffset;

		// position is the page leaving on the left and position + 1 the one entering from the
		// right; positionOffset goes from 0 to 1 across the swipe.
		mLeft = findViewFromObject(position);
		mRight = findViewFromObject(position + 1);

		if (mFadeEnabled) {
			animateFade(mLeft, mRight, effectOffset);
		}
		if (mOutlineEnabled) {
			animateOutline(mLeft, mRight);
		}

		switch (mEffect) {
		case Tablet:
			animateTablet(mLeft, mRight, effectOffset);
			break;
		case CubeIn:
			animateCube(mLeft, mRight, effectOffset, true);
			break;
		case CubeOut:
			animateCube(mLeft, mRight, effectOffset, false);
			break;
		case FlipVertical:
			animateFlip(mLeft, mRight, positionOffset, positionOffsetPixels, false);
			break;
		case FlipHorizontal:
			animateFlip(mLeft, mRight, effectOffset, positionOffsetPixels, true);
			break;
		case Stack:
			animateStack(mLeft, mRight, effectOffset, positionOffsetPixels);
			break;
		case ZoomIn:
			animateZoom(mLeft, mRight, effectOffset, true);
			break;
		case ZoomOut:
			animateZoom(mLeft, mRight, effectOffset, false);
			break;
		case RotateUp:
			animateRotate(mLeft, mRight, effectOffset, true);
			break;
		case RotateDown:
			animateRotate(mLeft, mRight, effectOffset, false);
			break;
		case Accordion:
			animateAccordion(mLeft, mRight, effectOffset);
			break;
		case Standard:
		default:
			break;
		}

		// ViewPager's own scroll handling runs after the transforms.
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	private boolean isSmall(float positionOffset) {
		return Math.abs(positionOffset) < 0.0001f;
	}

	/**
	 * 翻页结束时把特效留下的变换复原
	 */
	private void reset(View v) {
		// Null pages, such as a right page past the last registered position, are skipped.
		if (v == null) {
			return;
		}
		v.setRotation(0);
		v.setRotationX(0);
		v.setRotationY(0);
		v.setTranslationX(0);
		v.setScaleX(1);
		v.setScaleY(1);
		v.setAlpha(1);
		v.setVisibility(VISIBLE);
	}

	/**
	 * Both pages turn about their vertical centre line; at offset 0.5 the left page is at 15
	 * degrees and the right at -15, and each is flat when fully on screen.
	 */
	private void animateTablet(View left, View right, float positionOffset) {
		if (isSmall(positionOffset)) {
			reset(left);
			reset(right);
			return;
		}
		if (left != null) {
			left.setPivotX(left.getMeasuredWidth() * 0.5f);
			left.setPivotY(left.getMeasuredHeight() * 0.5f);
			left.setRotationY(30.0f * positionOffset);
		}
		if (right != null) {
			right.setPivotX(right.getMeasuredWidth() * 0.5f);
			right.setPivotY(right.getMeasuredHeight() * 0.5f);
			right.setRotationY(-30.0f * (1 - positionOffset));
		}
	}

	private void animateCube(View left, View right, float positionOffset, boolean in) {
		if (isSmall(positionOffset)) {
			reset(left);
			reset(right);
			return;
		}
		// Pivots sit on the shared edge, the left page's right edge and the right page's left
		// edge; at offset 0.5 with CubeIn the left page is at 45 degrees and the right at -45.
		float rot = in ? 90.0f : -90.0f;
		if (left != null) {
			left.setPivotX(left.getMeasuredWidth());
			left.setPivotY(left.getMeasuredHeight() * 0.5f);
			left.setRotationY(rot * positionOffset);
		}
		if (right != null) {
			right.setPivotX(0);
			right.setPivotY(right.getMeasuredHeight() * 0.5f);
			right.setRotationY(-rot * (1 - positionOffset));
		}
	}

	private void animateAccordion(View left, View right, float positionOffset) {
		if (isSmall(positionOffset)) {
			reset(left);
			reset(right);
			return;
		}
		// The left page shrinks toward its right edge while the right page grows from its left
		// edge, so their widths always add up to one page; at 0.3 they are 0.7 and 0.3.
		if (left != null) {
			left.setPivotX(left.getMeasuredWidth());
			left.setPivotY(0);
			left.setScaleX(1 - positionOffset);
		}
		if (right != null) {
			right.setPivotX(0);
			right.setPivotY(0);
			right.setScaleX(positionOffset);
		}
	}

	private void animateZoom(View left, View right, float positionOffset, boolean in) {
		if (isSmall(positionOffset)) {
			reset(left);
			reset(right);
			return;
		}
		// ZoomIn shrinks the leaving page from 1 to 0.5 and grows the entering one from 0.5 to 1.
		// ZoomOut grows the leaving page from 1 to 1.5 and shrinks the entering one from 1.5 to 1.
		// At offset 0.5 both pages are at 0.75 for ZoomIn and 1.25 for ZoomOut.
		if (left != null) {
			float scale = in ? ZOOM_MAX + (1 - ZOOM_MAX) * (1 - positionOffset) : 1 + ZOOM_MAX
					- ZOOM_MAX * (1 - positionOffset);
			left.setPivotX(left.getMeasuredWidth() * 0.5f);
			left.setPivotY(left.getMeasuredHeight() * 0.5f);
			left.setScaleX(scale);
			left.setScaleY(scale);
		}
		if (right != null) {
			float scale = in ? ZOOM_MAX + (1 - ZOOM_MAX) * positionOffset : 1 + ZOOM_MAX - ZOOM_MAX
					* positionOffset;
			right.setPivotX(right.getMeasuredWidth() * 0.5f);
			right.setPivotY(right.getMeasuredHeight() * 0.5f);
			right.setScaleX(scale);
			right.setScaleY(scale);
		}
	}

	private void animateRotate(View left, View right, float positionOffset, boolean up) {
		if (isSmall(positionOffset)) {
			reset(left);
			reset(right);
			return;
		}
		if (left != null) {
			// The left page tilts from 0 to ROT_MAX and the right from -ROT_MAX to 0, pivoting on
			// the top or bottom edge. The Y shift is h(1 - cos rot); e.g. a 300 px pager at 15
			// degrees moves about 10 px, up for RotateUp and down for RotateDown.
			float rot = (up ? 1 : -1) * (ROT_MAX * positionOffset);
			float trans = (up ? -1 : 1) * (float) (getMeasuredHeight() - getMeasuredHeight()
					* Math.cos(rot * Math.PI / 180.0f));
			left.setPivotX(left.getMeasuredWidth() * 0.5f);
			left.setPivotY(up ? 0 : left.getMeasuredHeight());
			left.setTranslationY(trans);
			left.setRotation(rot);
		}
		if (right != null) {
			float rot = (up ? 1 : -1) * (-ROT_MAX + ROT_MAX * positionOffset);
			float trans = (up ? -1 : 1) * (float) (getMeasuredHeight() - getMeasuredHeight()
					* Math.cos(rot * Math.PI / 180.0f));
			right.setPivotX(right.getMeasuredWidth() * 0.5f);
			right.setPivotY(up ? 0 : right.getMeasuredHeight());
			right.setTranslationY(trans);
			right.setRotation(rot);
		}
	}

	private void animateFlip(View left, View right, float positionOffset, int positionOffsetPixels,
			boolean horizontal) {
		if (isSmall(positionOffset)) {
			reset(left);
			reset(right);
			return;
		}
		if (left != null) {
			// The leaving page turns from 0 to 180 degrees and is hidden past 90, when its back
			// would face the viewer; translating it by positionOffsetPixels holds it in place
			// while the pager scrolls.
			float rot = 180.0f * positionOffset;
			if (rot > 90.0f) {
				left.setVisibility(View.INVISIBLE);
			} else {
				if (left.getVisibility() == View.INVISIBLE) {
					left.setVisibility(View.VISIBLE);
				}
				left.setTranslationX(positionOffsetPixels);
				left.setPivotX(left.getMeasuredWidth() * 0.5f);
				left.setPivotY(left.getMeasuredHeight() * 0.5f);
				if (horizontal) {
					left.setRotationY(rot);
				} else {
					left.setRotationX(rot);
				}
			}
		}
		if (right != null) {
			float rot = -180.0f * (1 - positionOffset);
			if (rot < -90.0f) {
				right.setVisibility(View.INVISIBLE);
			} else {
				if (right.getVisibility() == View.INVISIBLE) {
					right.setVisibility(View.VISIBLE);
				}
				// Shifted back by one page width plus the margin, so the entering page sits where
				// the leaving one is; it turns from -180 to 0 degrees and stays hidden until past
				// -90.
				right.setTranslationX(-getWidth() - getPageMargin() + positionOffsetPixels);
				right.setPivotX(right.getMeasuredWidth() * 0.5f);
				right.setPivotY(right.getMeasuredHeight() * 0.5f);
				if (horizontal) {
					right.setRotationY(rot);
				} else {
					right.setRotationX(rot);
				}
			}
		}
	}

	private void animateStack(View left, View right, float positionOffset, int positionOffsetPixels) {
		if (isSmall(positionOffset)) {
			reset(left);
			reset(right);
			return;
		}
		if (right != null) {
			// The entering page is held at the leaving page's place and grows from 0.5 to 1 (0.75
			// at offset 0.5), while the leaving page is brought to the front and slides off over
			// it.
			float scale = (1 - SCALE_MAX) * positionOffset + SCALE_MAX;
			float trans = -getWidth() - getPageMargin() + positionOffsetPixels;
			right.setScaleX(scale);
			right.setScaleY(scale);
			right.setTranslationX(trans);
		}
		if (left != null) {
			left.bringToFront();
		}
	}

	private void animateFade(View left, View right, float positionOffset) {
		if (left != null) {
			// A cross-fade: offset 0.25 gives the left page alpha 0.75 and the right page 0.25.
			left.setAlpha(1 - positionOffset);
		}
		if (right != null) {
			right.setAlpha(positionOffset);
		}
	}

	private void animateOutline(View left, View right) {
		// Both outlines are set fully opaque while the pages scroll.
		if (left instanceof OutlineContainer) {
			((OutlineContainer) left).setOutlineAlpha(1.0f);
		}
		if (right instanceof OutlineContainer) {
			((OutlineContainer) right).setOutlineAlpha(1.0f);
		}
	}
}
