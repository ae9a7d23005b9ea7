/*
 * Drives a home-screen widget that pages through the items in
 * WidgetDataUpdateService.CompostingData, one at a time. Taps come back to onReceive as broadcasts
 * with private action strings. Paging changes the static mIndex and asks the service to redraw,
 * while refresh paths ask the service to fetch section "1006" again. Two repeating alarms feed the
 * same receiver: an hourly one that fetches data and a five-minute one that advances the page. The
 * static RemoteViews rv, mIndex and isLoop are shared across calls, and updateAppWidget must build
 * rv before showData touches it.
 */
package com.sina.shiye.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.sina.shiye.R;
import com.sina.shiye.ui.DetailPageActivity;
import com.sina.shiye.ui.SplashActivity;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.dataCenterDefine.Status;

import java.util.ArrayList;

public class WidgetProvider extends AppWidgetProvider {

	/**
	 * Explicit intents built in updateAppWidget, runloop and onDisabled carry these actions back
	 * to this class. ACTION0 is previous, ACTION1 next, ACTION2 manual refresh, ACTION3 the hourly
	 * fetch alarm and ACTION4 the five-minute advance alarm.
	 */
	private static final String BUTTON_CLICK_ACTION0 = "com.sina.shiye.action.widget.button.click0";
	private static final String BUTTON_CLICK_ACTION1 = "com.sina.shiye.action.widget.button.click1";
	private static final String BUTTON_CLICK_ACTION2 = "com.sina.shiye.action.widget.button.click2";
	private static final String BUTTON_CLICK_ACTION3 = "com.sina.shiye.action.widget.button.click3";
	private static final String BUTTON_CLICK_ACTION4 = "com.sina.shiye.action.widget.button.click4";
	private static final String CONETNT_CLICK_ACTION = "com.sina.shiye.action.widget.content.click";
	private static final String CONETNT_SETSRC_ACTION = "com.sina.shiye.action.widget.content.setsrc";

	/**
	 * Zero-based position in CompostingData of the item shown, kept static so it survives between
	 * broadcasts; onReceive also treats -1 as nothing to open.
	 */
	private static int mIndex = 0; //下标
	private static long mUpdateTime = 0L;
	/**
	 * Stored by each callback so that updateView, manualUpdateData and UpdateData, which take no
	 * context argument, can start the service.
	 */
	private Context context;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		this.context = context;
		if(mLoadingView != null){
			mLoadingView = new View(context);
		}

		// isLoop is static, so the alarms are registered once per process until stoploop clears
		// it.
		if (!isLoop) {
			runloop(context);
		}

		// updateAppWidget pushes one layout to every instance through the provider's
		// ComponentName, so the individual ids are not used.
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			updateAppWidget(context);
		}		
		super.onUpdate(context, appWidgetManager, appWidgetIds);		
	}

	/**
	 * rv must exist before showData runs; an empty list shows the loading text instead of the data
	 * area.
	 */
	private static void initView(Context context) {
		if (rv == null) {
			rv = new RemoteViews(context.getPackageName(), R.layout.widget_main4x2);
		}
		if (WidgetDataUpdateService.CompostingData.isEmpty()) {
			showData(false);
		}else{
			showData(true);
		}
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		this.context = context;
		if(mLoadingView != null){
			mLoadingView = new View(context);
		}

		if (intent.getAction().equals(CONETNT_SETSRC_ACTION)) {	

			context.startActivity(new Intent(context, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

		}
		else if (intent.getAction().equals(CONETNT_CLICK_ACTION)) {
			// With no items or no valid position there is nothing to open, so a fetch is requested
			// and the section is opened instead.
			if(WidgetDataUpdateService.CompostingData.size() == 0 || mIndex == -1){
				manualUpdateData();
				gotoSection(context);
				return;
			}
			gotoArticle(context);
		}
		else if (intent.getAction().equals(BUTTON_CLICK_ACTION0)) { //prev
			System.out.println("有数据，并没有到头时才能上一页  " + WidgetDataUpdateService.CompostingData.size() + "/" + mIndex);

			// Previous stops at the first item: with mIndex 0 the tap does nothing.
			if(WidgetDataUpdateService.CompostingData.size() == 0 || mIndex == 0)
				return;
			mIndex--;
			updateView();

		}
		else if (intent.getAction().equals(BUTTON_CLICK_ACTION1)) { //next
			System.out.println("有数据，并没有到尾时才能下一页  " + WidgetDataUpdateService.CompostingData.size() + "/" + mIndex);

			// Next wraps by refetching. With 5 items and mIndex 4, the test 4 >= 4 holds, so
			// mIndex is reset to 0 and fresh data is requested instead of moving to 5.
			if(WidgetDataUpdateService.CompostingData.size() == 0 || mIndex >= WidgetDataUpdateService.CompostingData.size() - 1){
				manualUpdateData(0);
				return;
			}
			mIndex++;
			updateView();

		}
		else if (intent.getAction().equals(BUTTON_CLICK_ACTION2)) {//manual
			System.out.println("手动刷新");
			manualUpdateData();
		}
		else if (intent.getAction().equals(BUTTON_CLICK_ACTION3)) {//updateData
			System.out.println("定时联网");
			UpdateData();
		}
		else if (intent.getAction().equals(BUTTON_CLICK_ACTION4)) {
			System.out.println("更新View数据");
			// The five-minute alarm advances like the next button, so the widget rotates through
			// the list and starts over with a refetch after the last item.
			if(WidgetDataUpdateService.CompostingData.size() == 0 || mIndex >= WidgetDataUpdateService.CompostingData.size() - 1){
				manualUpdateData(0);
			}else{
				mIndex++;
				updateView();
			}
		}
		else if (intent.getAction().equals("mobi.intuitit.android.hpp.ACTION_READY")) {
			updateAppWidget(context);
			updateView();
		}

	}

	//click article
	private void gotoArticle(Context context){
		// Any exception here, such as an index outside the list or a missing section in the
		// service, falls through to gotoSection, so the tap still opens something.
		try {
			Status status = WidgetDataUpdateService.CompostingData.get(mIndex);
			Intent intent = new Intent();
			intent.setClass(context, DetailPageActivity.class);
			intent.putExtra("article_id", status.getId_());
			intent.putExtra("section_id", "1006");
			intent.putExtra("name", "今日热点");
			// The ids and titles of the whole list are passed in list order, so the detail page
			// holds the same items the widget shows.
			ArrayList<String> mArticleList = new ArrayList<>();
			ArrayList<String> mTitleList = new ArrayList<>();
			for (Status  mstatus : WidgetDataUpdateService.CompostingData) {
				mArticleList.add(mstatus.getId_());
				mTitleList.add(mstatus.getTitle());
			}
			intent.putStringArrayListExtra("article_list", mArticleList);
			intent.putStringArrayListExtra("title_list", mTitleList);
			intent.putExtra("original", "compose");
			String mArticleUrl = "";
			if(status.getArticle() != null){
				mArticleUrl = status.getArticle().getUrl();
			}
			// The url extra is added only when DataCenter reports the url as non-empty.
			if (!DataCenter.shareInstance().isStringNull(mArticleUrl)) {
				intent.putExtra("url", mArticleUrl);
			}
			intent.putExtra("status", status);//article
			intent.putExtra("display_type", WidgetDataUpdateService.section.getDisplay_type());//display_type
			intent.putExtra("poly_meric", WidgetDataUpdateService.section.getPolymeric());//poly_meric
			intent.putExtra("color", 0);//color
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			gotoSection(context);
		}
	}

	//click content
	private void gotoSection(Context context){
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a non-activity
		// context.
		Intent intent = new Intent(context, SplashActivity.class);
		intent.putExtra("toSection", true);
		intent.putExtra("sectionid", "1006");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * The widget does not draw items itself: the service receives the index with the updateview
	 * flag and renders that item.
	 */
	private void updateView(){
		Intent articleIntent = new Intent(context, WidgetDataUpdateService.class);
		articleIntent.putExtra("updateview", true);
		articleIntent.putExtra("index", mIndex);
		context.startService(articleIntent);
	}

	/**
	 * update RemoteView data
	 * @param show whether data is available to display
	 */
	private static void showData(boolean show) {
		// The page label is one-based, so mIndex 2 with 5 items shows "3/5".
		if (show) {
			rv.setViewVisibility(R.id.textView1, View.GONE);
			rv.setViewVisibility(R.id.data, View.VISIBLE);
			rv.setTextViewText(R.id.page, (mIndex + 1) + "/" + WidgetDataUpdateService.CompostingData.size());
		}else {
			rv.setTextViewText(R.id.textView1, "数据载入中……");
			rv.setViewVisibility(R.id.textView1, View.VISIBLE);
			rv.setViewVisibility(R.id.data, View.GONE);
			rv.setTextViewText(R.id.page, "");
		}
	}

	/**
	 * Shared layout, recreated in full by updateAppWidget and only created when null by initView.
	 */
	static RemoteViews rv;
	/**
	 * Every PendingIntent uses request code 0 and flags 0, and they stay distinct because their
	 * intents carry different actions. Several views share the content-click intent, so a tap
	 * anywhere on the item opens it.
	 */
	public static void updateAppWidget(Context context) {
		rv = new RemoteViews(context.getPackageName(), R.layout.widget_main4x2);
		// 当点击主界面时，启动一个广播，显式intent
		Intent intentClick = new Intent(context, WidgetProvider.class).setAction(CONETNT_CLICK_ACTION);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentClick, 0);
		rv.setOnClickPendingIntent(R.id.data, pendingIntent);
		rv.setOnClickPendingIntent(R.id.right, pendingIntent);
		rv.setOnClickPendingIntent(R.id.title, pendingIntent);
		rv.setOnClickPendingIntent(R.id.main, pendingIntent);

		Intent intentClick5 = new Intent(context, WidgetProvider.class).setAction(CONETNT_SETSRC_ACTION);
		PendingIntent pendingIntent5 = PendingIntent.getBroadcast(context, 0, intentClick5, 0);
		rv.setOnClickPendingIntent(R.id.textView, pendingIntent5);

		Intent intentClick0 = new Intent(context, WidgetProvider.class).setAction(BUTTON_CLICK_ACTION0);
		PendingIntent pendingIntent0 = PendingIntent.getBroadcast(context, 0, intentClick0, 0);
		rv.setOnClickPendingIntent(R.id.pre, pendingIntent0);

		Intent intentClick1 = new Intent(context, WidgetProvider.class).setAction(BUTTON_CLICK_ACTION1);
		PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, 0, intentClick1, 0);
		rv.setOnClickPendingIntent(R.id.next, pendingIntent1);

		Intent intentClick2 = new Intent(context, WidgetProvider.class).setAction(BUTTON_CLICK_ACTION2);
		PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 0, intentClick2, 0);
		rv.setOnClickPendingIntent(R.id.refresh, pendingIntent2);
		rv.setOnClickPendingIntent(R.id.textView1, pendingIntent2);

		// 初始化显示状态
		initView(context);

		AppWidgetManager am = AppWidgetManager.getInstance(context);
		ComponentName cn = new ComponentName(context, WidgetProvider.class);
		am.updateAppWidget(cn, rv);
	}


	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		this.context = context;
		if(mLoadingView != null){
			mLoadingView = new View(context);
		}

		if (!isLoop) {
			runloop(context);
		}
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		// stoploop cancels only when these fields are non-null, so they are rebuilt here with the
		// same actions. A PendingIntent with an equal intent matches the one the alarm was set
		// with, so the cancel removes that alarm.
		mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		mPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, WidgetProvider.class).setAction(BUTTON_CLICK_ACTION3), 0);
		mUpdateViewIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, WidgetProvider.class).setAction(BUTTON_CLICK_ACTION4), 0);
		stoploop();
		context.stopService(new Intent(context, WidgetDataUpdateService.class));
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId,
				newOptions);
	}

	private View mLoadingView;

	/**
	 * Static so it outlives receiver instances; set true once runloop has scheduled the alarms.
	 */
	private static boolean isLoop = false;
	public void setLoop(boolean loop) {
		isLoop = loop;
	}

	/**
	 * Each alarm is cancelled only when its PendingIntent is known, and isLoop is cleared either
	 * way.
	 */
	public void stoploop() {
		if (mAlarmManager != null && mPendingIntent != null) {			
			mAlarmManager.cancel(mPendingIntent);
		}
		if (mAlarmManager != null && mUpdateViewIntent != null) {
			mAlarmManager.cancel(mUpdateViewIntent);
		}
		setLoop(false);
	}


	PendingIntent mPendingIntent;
	PendingIntent mUpdateViewIntent;
	AlarmManager mAlarmManager;
	public void runloop(Context context) {
		if (context != null) {	
			// Clearing any existing alarms first means each call starts from one fresh pair of
			// schedules.
			stoploop();


			if (mPendingIntent == null){
				Intent mIntent = new Intent(context, WidgetProvider.class);
				mIntent.setAction(BUTTON_CLICK_ACTION3);
				mPendingIntent = PendingIntent.getBroadcast(context, 0, mIntent, 0);
			}
			if (mUpdateViewIntent == null){
				Intent mIntent = new Intent(context, WidgetProvider.class);
				mIntent.setAction(BUTTON_CLICK_ACTION4);
				mUpdateViewIntent = PendingIntent.getBroadcast(context, 0, mIntent, 0);
			}

			if (mAlarmManager == null) {
				mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			}
			// ELAPSED_REALTIME counts from boot and does not wake the device. The first trigger is
			// the absolute value 3,600,000 ms after boot, so on a device up longer than that the
			// first fetch is due at once and then repeats hourly.
			mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, getNextConnectTime(), getNextConnectTime(), mPendingIntent);

			// The advance alarm repeats every 300,000 ms (five minutes) and has the same
			// absolute-from-boot first trigger.
			mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, 1000L*60*5, 1000L*60*5, mUpdateViewIntent);

			setLoop(true);
		}
	}

	/**
	 * ismanual true sets a user refresh apart from the alarm-driven request in UpdateData.
	 */
	private void manualUpdateData(){
		System.out.println("WidgetProvider.manualUpdateData  mIndex " + mIndex);
		Intent articleIntent = new Intent(context, WidgetDataUpdateService.class);
		articleIntent.putExtra("sectionid", "1006");
		articleIntent.putExtra("index", mIndex);
		articleIntent.putExtra("ismanual", true);
		context.startService(articleIntent);
	}

	/**
	 * Sets the position before the request, so the service receives the new index, which is 0 on
	 * the next-button and alarm paths.
	 */
	private void manualUpdateData(int index){
		mIndex = index;
		manualUpdateData();
	}

	private void UpdateData(){
		Intent articleIntent = new Intent(context, WidgetDataUpdateService.class);
		articleIntent.putExtra("sectionid", "1006");
		articleIntent.putExtra("index", mIndex);
		articleIntent.putExtra("ismanual", false);
		context.startService(articleIntent);
	}

	//一小时更新
	public int getNextConnectTime() {
		// 1000 * 60 * 60 = 3,600,000 ms, one hour, fits in an int and serves as both first trigger
		// and interval of the fetch alarm.
		int delay = 1000 * 60 * 60;
		return delay;

	}

}
