/*
 * Shows the static About screen without a title bar.
 */
package com.sina.shiye.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.sina.shiye.R;

/**
 * 关于
 * 
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
	}

	@Override
	public void onBackPressed() {
		finish();
		// Back closes the screen with the same reverse animation that BaseTitleActivity uses on
		// its left button.
		overridePendingTransition(R.anim.activity_back_enter, R.anim.activity_back_exit);
	}
}
