package com.sina.shiye.ui;

/**
 * The home grid HomeActivity shows on small screens. It is the HdSectionsFragment grid itself:
 * the one shared instance is a SectionsFragment, so both names reach the same fragment.
 */
public class SectionsFragment extends HdSectionsFragment {

	public static SectionsFragment getInstance() {
		return (SectionsFragment) HdSectionsFragment.getInstance();
	}

	public interface LongTouchListener extends HdSectionsFragment.LongTouchListener {
	}
}
