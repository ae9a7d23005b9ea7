package com.sina.shiye.ui.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 
 * 描述：可预防崩溃的列表 (the ListView twin of KExpandableListView)
 */
public class KListView extends ListView {

	public KListView(Context context) {
		super(context);
	}

	public KListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * An Exception thrown during layout is dropped and that layout pass is skipped.
	 */
	@Override
	protected void layoutChildren() {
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
