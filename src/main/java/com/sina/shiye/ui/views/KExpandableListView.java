/*
 * ExpandableListView subclass that wraps layoutChildren and onFocusChanged in try/catch, so any
 * Exception thrown by the framework from either is swallowed rather than propagated.
 */
package com.sina.shiye.ui.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 
 * 描述：可预防崩溃的扩展列表
 */
public class KExpandableListView extends ExpandableListView {

	public KExpandableListView(Context context) {
		super(context);
	}

	public KExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void layoutChildren() {
		// On an exception the layout pass is abandoned silently, with nothing logged or retried.
		try {
			super.layoutChildren();
		} catch (Exception e) {

		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		try {
			super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		} catch (Exception e) {

		}
	}

}
