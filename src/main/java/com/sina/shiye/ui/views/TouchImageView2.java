package com.sina.shiye.ui.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The picture pages' name for TouchImageView (same pinch-zoom image).
 */
public class TouchImageView2 extends TouchImageView {

	public TouchImageView2(Context context) {
		super(context);
	}

	public TouchImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
