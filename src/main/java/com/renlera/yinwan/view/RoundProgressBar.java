/*
 * Circular progress view. onDraw paints a full ring, then the percentage text in the middle in
 * STROKE style, then an arc from the top that sweeps clockwise in proportion to progress / max.
 * Colors, sizes, max, style and text visibility come from XML attributes with defaults.
 * setProgress clamps the value and requests a redraw from any thread. Only the width is read, so
 * the circle is sized to the width.
 */
package com.renlera.yinwan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renlera.yinwan.R;

/**
 * 圆环进度条（大图下载进度）：底圆环、进度圆弧和中间的百分比
 */
public class RoundProgressBar extends View {

	/**
	 * Values of the style0 attribute: STROKE draws an arc outline with the percentage, and FILL
	 * draws a filled sector with no text.
	 */
	public static final int STROKE = 0;
	public static final int FILL = 1;

	private final Paint paint = new Paint();
	private final RectF oval = new RectF();

	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private int max;
	/**
	 * setProgress keeps this within 0..max.
	 */
	private int progress;
	private boolean textIsDisplayable;
	private int style;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, Color.RED);
		roundProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor,
				Color.GREEN);
		textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable,
				true);
		style = mTypedArray.getInt(R.styleable.RoundProgressBar_style0, STROKE);
		mTypedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centre = getWidth() / 2;
		// The radius is pulled in by half the stroke so that the ring stays inside the view: width
		// 100 and roundWidth 10 give centre 50 and radius 45.
		int radius = (int) (centre - roundWidth / 2);

		// 底圆环
		paint.reset();
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setAntiAlias(true);
		canvas.drawCircle(centre, centre, radius, paint);

		// 百分比
		int percent = max > 0 ? (int) (((float) progress / (float) max) * 100) : 0;
		if (textIsDisplayable && style == STROKE) {
			paint.setStrokeWidth(0);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setStyle(Paint.Style.FILL);
			float textWidth = paint.measureText(percent + "%");
			// Putting the baseline at the centre plus half the text size roughly centres the
			// digits vertically.
			canvas.drawText(percent + "%", centre - textWidth / 2, centre + textSize / 2, paint);
		}

		// 进度圆弧
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundProgressColor);
		oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
		// The sweep uses integer math: 360 * 30 / 120 = 90 degrees, starting from -90, the top.
		// Nothing is drawn at 0 progress, or with a max of 0, which would divide by zero.
		if (max > 0 && progress != 0) {
			if (style == FILL) {
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				canvas.drawArc(oval, -90, 360 * progress / max, true, paint);
			} else {
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawArc(oval, -90, 360 * progress / max, false, paint);
			}
		}
	}

	/**
	 * 设置进度，可以在非UI线程调用
	 */
	public synchronized void setProgress(int progress) {
		// Clamped before storing; max is only set from attributes, so a larger value draws at most
		// a full circle.
		if (progress < 0) {
			progress = 0;
		}
		if (progress > max) {
			progress = max;
		}
		this.progress = progress;
		// postInvalidate rather than invalidate, so that a download thread can report progress
		// directly.
		postInvalidate();
	}
}
