/*
 * Abstract BaseAdapter base for a drag grid; subclasses must implement the usual count, item, id
 * and view methods plus two extra hooks: update, taking an old and a new position, and
 * setIsHidePosition.
 */
package com.sina.shiye.ui.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class DragGridAdapter extends BaseAdapter {

	private int hiddenid;

	public DragGridAdapter() {
		super();
		hiddenid = -1; // 设置不隐藏
	}

	public abstract View getView(int position, View convertView, ViewGroup parent);

	public abstract void update(int oldPosition, int newPosition);

	public abstract void setIsHidePosition(int position);

	@Override
	public abstract int getCount();

	@Override
	public abstract Object getItem(int position);

	@Override
	public abstract long getItemId(int position);
}
