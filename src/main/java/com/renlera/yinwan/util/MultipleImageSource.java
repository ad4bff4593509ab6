/*
 * Holds one image source, which is a resource id, Bitmap, Drawable or color string, and applies it
 * to a view. showImage checks the sources in a fixed priority. An ImageView gets the source as its
 * image, and any other view gets it as its background. The static presets are shared default
 * sources.
 */
package com.renlera.yinwan.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.renlera.yinwan.R;

public class MultipleImageSource {

	public static MultipleImageSource defaultImage =new MultipleImageSource(R.drawable.default_square);
	
	public static MultipleImageSource defaultEmpty=new MultipleImageSource("#f5f0eb");
	
	public static MultipleImageSource defaultGroupIcon =new MultipleImageSource(R.drawable.default_avatar);
	
	/**
	 * A value of -1 means no resource was set, so showImage skips this source. Passing -1 to the
	 * constructor therefore shows nothing.
	 */
	private int resource = -1;// 是否设置了图片
	private Bitmap bitmap;
	private Drawable drawable;
	private String color;
	
	public MultipleImageSource(int resource) {
		this.resource = resource;
	}

	public MultipleImageSource(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public MultipleImageSource(Drawable drawable) {
		this.drawable = drawable;
	}
	
	public MultipleImageSource(String color) {
		this.color = color;
	}

	@SuppressWarnings("deprecation")
	public void showImage(View view) {
		// Priority for an ImageView is bitmap, then drawable, then resource, then color. The first
		// one that is set wins.
		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else if (drawable != null) {
				imageView.setImageDrawable(drawable);
			} else if (resource != -1) {
				imageView.setImageResource(resource);
			}else if (color!=null) {
				// The color string must be in a format Color.parseColor accepts, such as
				// "#f5f0eb". Otherwise parseColor throws IllegalArgumentException.
				imageView.setImageDrawable(new ColorDrawable(Color.parseColor(color)));
			}
		} else {
			// There is no bitmap branch here, so a Bitmap-only source leaves a non-ImageView view
			// unchanged.
			if (drawable != null) {
				view.setBackgroundDrawable(drawable);
			} else if (resource != -1) {
				view.setBackgroundResource(resource);
			}else if (color!=null) {
				view.setBackgroundColor(Color.parseColor(color));
			}
		}
	}
}
