/*
 * An ImageView is moved and scaled only through its image matrix, driven by touch calls made from
 * outside. imageInit computes mMinScale to fit the bitmap's width to the screen and centres it
 * vertically. Each gesture snapshots mSavedMatrix and rebuilds mMatrix from it on every move, so
 * each move applies the total offset or ratio since the gesture began. mouseUp restores the fitted
 * layout when the image is scaled below mMinScale, otherwise recentres it or pulls its edges back,
 * then reports whether the image is larger than fitted.
 */
package com.renlera.yinwan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可拖动、双指缩放的图片。
 * <p>
 * imageInit 把图片按屏幕宽度居中放好；调用者在触摸监听里把按下、移动、第二指按下、抬起
 * 分别交给 mouseDown、mouseMove、mousePointDown、mouseUp。mode 表示当前手势：0 无，1 拖动，2 缩放。
 */
public class ImageControl extends ImageView {

	public static final int NONE = 0;
	public static final int DRAG = 1;
	public static final int ZOOM = 2;

	/** 最大放大倍数（相对初始大小） */
	private static final float MAX_SCALE = 4.0f;
	/** 拖动超过这个距离（像素）才算移动 */
	private static final float TOUCH_SLOP = 10f;

	/** 当前手势 */
	public int mode = NONE;

	/**
	 * mMatrix is what the view shows; mSavedMatrix is the snapshot taken at finger down and
	 * second-finger down that each move starts from.
	 */
	private final Matrix mMatrix = new Matrix();
	private final Matrix mSavedMatrix = new Matrix();
	private final PointF mStart = new PointF();
	private final PointF mMid = new PointF();
	/**
	 * Finger spacing when the second finger went down; a move's zoom ratio is the new spacing
	 * divided by this.
	 */
	private float mOldDist = 1f;

	private Bitmap mBitmap;
	private int mScreenWidth;
	/**
	 * Screen height minus the status bar, the area used for vertical centring and edge checks.
	 */
	private int mScreenHeight;
	/**
	 * The scale that fits the bitmap width to the screen; it is also the floor checked at mouseUp
	 * and the base for the MAX_SCALE cap.
	 */
	private float mMinScale = 1f;
	private ICustomMethod mCustomMethod;

	public ImageControl(Context context) {
		super(context);
	}

	public ImageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 缩放结束的回调
	 */
	public interface ICustomMethod {
		/**
		 * @param currentStatus
		 *            图片是否处于放大状态
		 */
		void customMethod(Boolean currentStatus);
	}

	/**
	 * 放入图片：宽度撑满屏幕，在可见区域（去掉状态栏）内垂直居中
	 */
	public void imageInit(Bitmap bitmap, int screenWidth, int screenHeight, int statusBarHeight,
			ICustomMethod customMethod) {
		mBitmap = bitmap;
		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight - statusBarHeight;
		mCustomMethod = customMethod;
		if (mBitmap == null) {
			return;
		}
		setImageBitmap(mBitmap);
		setScaleType(ScaleType.MATRIX);
		// E.g. a screen width of 1080 and a bitmap width of 540 give mMinScale 2. A 400 px tall
		// bitmap then becomes 800 px, and with a visible height of 1860 the top offset is (1860 -
		// 800) / 2 = 530. A bitmap taller than the screen gets offset 0.
		mMinScale = (float) mScreenWidth / mBitmap.getWidth();
		mMatrix.reset();
		mMatrix.postScale(mMinScale, mMinScale);
		float dy = (mScreenHeight - mBitmap.getHeight() * mMinScale) / 2;
		mMatrix.postTranslate(0, Math.max(dy, 0));
		setImageMatrix(mMatrix);
		mode = NONE;
	}

	public void mouseDown(MotionEvent event) {
		mSavedMatrix.set(mMatrix);
		mStart.set(event.getX(), event.getY());
		// mode starts at NONE on finger down, so a move counts as a drag only once it passes
		// TOUCH_SLOP.
		mode = NONE;
	}

	public void mousePointDown(MotionEvent event) {
		mOldDist = spacing(event);
		// Fingers 10 px or less apart don't start a zoom, which also keeps the ratio from dividing
		// by a near-zero spacing.
		if (mOldDist > 10f) {
			mSavedMatrix.set(mMatrix);
			midPoint(mMid, event);
			mode = ZOOM;
		}
	}

	public void mouseMove(MotionEvent event) {
		if (mBitmap == null) {
			return;
		}
		if (mode == ZOOM) {
			// A move reported with only one pointer during a zoom is ignored.
			if (event.getPointerCount() < 2) {
				return;
			}
			float newDist = spacing(event);
			if (newDist > 10f) {
				mMatrix.set(mSavedMatrix);
				float scale = newDist / mOldDist;
				float current = currentScale(mSavedMatrix);
				// The total scale is capped at four times mMinScale; e.g. mMinScale 2, current 6
				// and ratio 1.5 would give 9, so the ratio becomes 8 / 6.
				if (current * scale > mMinScale * MAX_SCALE) {
					scale = mMinScale * MAX_SCALE / current;
				}
				mMatrix.postScale(scale, scale, mMid.x, mMid.y);
				setImageMatrix(mMatrix);
			}
		} else {
			float dx = event.getX() - mStart.x;
			float dy = event.getY() - mStart.y;
			// Once in DRAG, small moves keep dragging; before that, either axis must move more
			// than 10 px.
			if (mode == DRAG || Math.abs(dx) > TOUCH_SLOP || Math.abs(dy) > TOUCH_SLOP) {
				mode = DRAG;
				mMatrix.set(mSavedMatrix);
				mMatrix.postTranslate(dx, dy);
				setImageMatrix(mMatrix);
			}
		}
	}

	/**
	 * 抬起：缩得比初始还小时复原，拖出边界时拉回
	 */
	public void mouseUp() {
		if (mBitmap != null && mode != NONE) {
			// Passing mScreenHeight with a status bar of 0 keeps the same visible height, because
			// mScreenHeight already has the status bar removed.
			if (currentScale(mMatrix) < mMinScale) {
				imageInit(mBitmap, mScreenWidth, mScreenHeight, 0, mCustomMethod);
			} else {
				center();
			}
			if (mCustomMethod != null) {
				// Reports true when the image is left larger than the fitted size.
				mCustomMethod.customMethod(currentScale(mMatrix) > mMinScale);
			}
		}
		mode = NONE;
	}

	/**
	 * 图片比屏幕小的方向上居中，比屏幕大的方向上不留空白
	 */
	private void center() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		float scale = values[Matrix.MSCALE_X];
		float width = mBitmap.getWidth() * scale;
		float height = mBitmap.getHeight() * scale;
		float left = values[Matrix.MTRANS_X];
		float top = values[Matrix.MTRANS_Y];
		float dx = 0;
		float dy = 0;
		// Works per axis: a smaller image is centred, and a larger one is moved only when it
		// leaves a gap; e.g. width 2000, screen 1080 and left -1000 put the right edge at 1000, so
		// dx is 80.
		if (width <= mScreenWidth) {
			dx = (mScreenWidth - width) / 2 - left;
		} else if (left > 0) {
			dx = -left;
		} else if (left + width < mScreenWidth) {
			dx = mScreenWidth - (left + width);
		}
		if (height <= mScreenHeight) {
			dy = (mScreenHeight - height) / 2 - top;
		} else if (top > 0) {
			dy = -top;
		} else if (top + height < mScreenHeight) {
			dy = mScreenHeight - (top + height);
		}
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	private float currentScale(Matrix matrix) {
		float[] values = new float[9];
		matrix.getValues(values);
		// Only uniform scaling and translation are ever applied, so the X scale is the scale.
		return values[Matrix.MSCALE_X];
	}

	private float spacing(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return 0f;
		}
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
}
