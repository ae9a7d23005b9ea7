/*
 * Clips each draw of the image to a rounded rectangle over the whole view, with an 8-pixel corner
 * radius, and rebuilds the path at every draw so the clip follows size changes.
 */
package com.sina.shiye.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片: an ImageView drawn with rounded corners.
 */
public class CImageView extends ImageView {

	private static final float CORNER_RADIUS = 8.0F;

	private Path mClipPath = new Path();

	public CImageView(Context context) {
		super(context);
	}

	public CImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mClipPath.reset();
		mClipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), CORNER_RADIUS,
				CORNER_RADIUS, Path.Direction.CW);
		// The save and restore pair keeps the clip to the image's own drawing.
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
