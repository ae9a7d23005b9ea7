package com.sina.shiye.ui.views;

import android.content.Context;

/**
 * 引导页: the guide pages are paged the way ScrollLayout pages the home grid.
 */
public class GuideScrollLayout extends ScrollLayout {

	public GuideScrollLayout(Context context) {
		super(context);
	}
}
