/*
 * Inflates vw_tab_view into itself and keeps its text view, so callers set the tab's label through
 * setText; the selected state is the view's own, and getSelected reads it back.
 */
package com.sina.shiye.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.shiye.R;

/**
 * 分类标签: one category tab of vw_tab_view (tab_view_layout with its text, divider and shadow).
 */
public class TabView extends RelativeLayout {

	private TextView mTextView;

	public TabView(Context context) {
		super(context);
		init(context);
	}

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Passing this as the root attaches the inflated layout as this view's children.
		LayoutInflater.from(context).inflate(R.layout.vw_tab_view, this);
		mTextView = (TextView) findViewById(R.id.tab_view_text);
	}

	public void setText(CharSequence text) {
		mTextView.setText(text);
	}

	public void setText(int resId) {
		mTextView.setText(resId);
	}

	public boolean getSelected() {
		return isSelected();
	}
}
