package com.sina.shiye.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

/**
 * 图集: a Gallery of TouchImageView pages that moves one picture per fling. The shown picture
 * sees every touch; a pinch, or a move while it is zoomed, works on the picture instead of
 * paging.
 */
public class PictureGallery extends Gallery {

	public PictureGallery(Context context) {
		super(context);
	}

	public PictureGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Each picture fills the gallery: the pages come from the adapter without layout params. */
	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		View view = getSelectedView();
		if (view instanceof TouchImageView) {
			TouchImageView image = (TouchImageView) view;
			image.onTouchEvent(event);
			int action = event.getActionMasked();
			// The gallery still sees the end of the gesture, so it settles on the selected picture.
			if ((event.getPointerCount() > 1 || image.isZoomed())
					&& action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
