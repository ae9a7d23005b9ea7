package com.sina.shiye.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕参数以及首页栏目宫格的分页、拖动状态
 */
public class Configure {

	// 屏幕密度、宽高（像素）
	public static float screenDensity = 1.0f;
	public static int screenHeight = 0;
	public static int screenWidth = 0;
	// 可见区域高度，由拖动视图在布局时写入
	public static int viewHeight = 0;
	// 拖动时是否正在翻页
	public static boolean isChangingPage = false;
	// 是否安装崩溃报告界面
	public static boolean isOutDebugUI = false;

	// 状态栏高度，即内容区域的顶部
	private static int statusBarHeight = 0;
	private static int currentPage = 0;
	private static int countPages = 0;
	private static int oriEditPage = 0;
	private static boolean firstShowView = true;
	private static boolean onLongTouch = false;

	/**
	 * Reads the screen size and density, and the status bar height as the top of the content area.
	 */
	public static void init(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		screenDensity = dm.density;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			statusBarHeight = activity.getResources().getDimensionPixelSize(resId);
		} else {
			statusBarHeight = (int) (25 * screenDensity + 0.5f);
		}
	}

	public static int getCurrrentTop() {
		return statusBarHeight;
	}

	public static int getCurrentBottom() {
		return screenHeight;
	}

	public static int getCurrentPage() {
		return currentPage;
	}

	public static void setCurrentPage(int page) {
		currentPage = page;
	}

	public static int getCountPages() {
		return countPages;
	}

	public static void setCountPages(int pages) {
		countPages = pages;
	}

	/** 进入编辑（拖动）时所在的页 */
	public static int getOriEditPage() {
		return oriEditPage;
	}

	public static void setOriEditPage(int page) {
		oriEditPage = page;
	}

	public static boolean getFirstShowView() {
		return firstShowView;
	}

	public static void setFirstShowView(boolean first) {
		firstShowView = first;
	}

	/** 长按开始时为 true，手指抬起后为 false */
	public static void setOnLongTouch(boolean isTouch) {
		onLongTouch = isTouch;
	}

	/**
	 * True from a long press until the finger lifts; the drag views report no click meanwhile.
	 */
	public static boolean isStateScroll() {
		return onLongTouch;
	}
}
