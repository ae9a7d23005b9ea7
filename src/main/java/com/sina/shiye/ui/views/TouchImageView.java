package com.sina.shiye.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可缩放图片: shows its image fitted to the view; two fingers zoom it (up to MAX_SCALE) and one
 * finger moves a zoomed image. The owner hands it the touches (the activity or PictureGallery
 * calls onTouchEvent with every event), so onTouchEvent returns false and the normal dispatch
 * does not deliver a second copy. Single-finger moves use raw screen coordinates, which are
 * the same on either path.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 3.0F;

	private Matrix mMatrix = new Matrix();
	/** Zoom over the fitted size; 1 means fitted. */
	private float mScale = 1.0F;
	private float mLastX;
	private float mLastY;
	private float mLastDistance;
	private boolean mRestartMove;

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * Shows the bitmap; keepScale keeps the current zoom and position, otherwise the image is
	 * fitted anew.
	 */
	public void setImageBitmapCustom(Bitmap bm, boolean keepScale) {
		super.setImageBitmap(bm);
		if (!keepScale) {
			fitImage();
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImage();
	}

	public boolean isZoomed() {
		return mScale > 1.0F;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	private void fitImage() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0) {
			return;
		}
		float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(),
				(float) getHeight() / d.getIntrinsicHeight());
		mMatrix.reset();
		mMatrix.postScale(scale, scale);
		mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2,
				(getHeight() - d.getIntrinsicHeight() * scale) / 2);
		mScale = 1.0F;
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getRawX();
			mLastY = event.getRawY();
			mLastDistance = 0;
			mRestartMove = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mLastDistance = distance(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger left on screen may not be the one tracked so far.
			mLastDistance = 0;
			mRestartMove = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				float distance = distance(event);
				if (mLastDistance > 0 && distance > 0) {
					zoom(distance / mLastDistance, (event.getX(0) + event.getX(1)) / 2,
							(event.getY(0) + event.getY(1)) / 2);
				}
				mLastDistance = distance;
			} else if (isZoomed() && !mRestartMove) {
				mMatrix.postTranslate(event.getRawX() - mLastX, event.getRawY() - mLastY);
				keepInView();
			}
			mRestartMove = false;
			mLastX = event.getRawX();
			mLastY = event.getRawY();
			break;
		}
		return false;
	}

	private void zoom(float factor, float centerX, float centerY) {
		float scale = Math.max(1.0F, Math.min(mScale * factor, MAX_SCALE));
		if (scale == 1.0F) {
			fitImage();
			return;
		}
		mMatrix.postScale(scale / mScale, scale / mScale, centerX, centerY);
		mScale = scale;
		keepInView();
	}

	/**
	 * A side of the image larger than the view may not leave a gap at the view's edge; a side
	 * that fits is centred.
	 */
	private void keepInView() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		float dx = 0;
		float dy = 0;
		if (rect.width() <= getWidth()) {
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	private float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
