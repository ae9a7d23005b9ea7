package com.sina.shiye.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment without title bar: its view is what init() builds with mInflater.
 */
public abstract class BaseFragment extends Fragment {
	protected LayoutInflater mInflater;

	protected abstract View init(ViewGroup container);

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		return init(container);
	}
}
