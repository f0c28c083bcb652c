/*
 * Measures an image view at its offered width, with a height that keeps the drawable's aspect
 * ratio.
 */
package com.talrator.common.cp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width by its picture's aspect ratio.
 */
public class DynamicImageView extends ImageView {

	public DynamicImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		// For example, width 300 with a 200×100 drawable gives 300 * 100 / 200 = 150.
		final int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
		setMeasuredDimension(width, height);
	}
}
