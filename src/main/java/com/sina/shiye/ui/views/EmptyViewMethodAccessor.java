/*
 * Interface whose two methods each take an empty-state View: setEmptyView and
 * setEmptyViewInternal.
 */
package com.sina.shiye.ui.views;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyViewInternal(View emptyView);
	public void setEmptyView(View emptyView);
}
