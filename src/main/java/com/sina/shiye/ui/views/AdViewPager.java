/*
 * A ViewPager whose pages come from an in-memory list of views, served by an inner PagerAdapter
 * that attaches and detaches those views directly. addPageView and removePage change the list and
 * then notify the adapter so the pager recounts its pages. The current index is also kept in a
 * field, and getCurrentItem returns that field instead of the pager's own index, so only moves
 * made through setCurrentItem show up there.
 */
package com.sina.shiye.ui.views;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AdViewPager extends ViewPager {
	/**
	 * Page views in display order; the adapter reads this list by position, so each entry is one
	 * page.
	 */
	protected List<View> listViews = new ArrayList<View>();

	int currentIndex;
	OnPageChangeListener mOnPageChangeListener = null;
	
	protected AwesomePagerAdapter awesomeAdapter = new AwesomePagerAdapter();

	public AdViewPager(Context context) {
		super(context);
		setAdapter(awesomeAdapter);
	}

	public AdViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(awesomeAdapter);
	}

	public void init() {

	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		super.setOnPageChangeListener(listener);
		mOnPageChangeListener = listener;

	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
		// Recorded after the super call so getCurrentItem reports the requested item; swipes by
		// the user do not update it.
		currentIndex = item;
	}

	@Override
	public int getCurrentItem() {
		return currentIndex;
	}
	
	public View getPageView(int position){
		
		// Positions past the end fall back to the last page, e.g. position 7 with 3 pages returns
		// the page at index 2.
		if(position > listViews.size() - 1){
			
			return listViews.get(listViews.size() - 1);
		}
		return listViews.get(position);
	}

	public int getPageCount() {
		return listViews.size();
	}

	public void addPageView(View view) {
		listViews.add(view);
		awesomeAdapter.notifyDataSetChanged();
	}

	/**
	 * The view is detached from the pager, then dropped from the list, then the adapter is
	 * notified so its count matches the list.
	 */
	public void removePage(int index) {
		if (index >= 0 && index < listViews.size()) {
			removeView(listViews.get(index));
		}

		listViews.remove(index);
		awesomeAdapter.notifyDataSetChanged();
	}

	class AwesomePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return listViews.size();
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			((ViewPager) collection).addView(listViews.get(position), 0);
			return listViews.get(position);
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			// A position no longer in the list, e.g. after removePage shrank it, is ignored so
			// that teardown does not fail.
			try {
				((ViewPager) collection).removeView(listViews.get(position));
			} catch (IndexOutOfBoundsException e) {
				// do nothing
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// matches a page to its key.
			return view == object;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

}
