package com.sina.shiye.ui;

import android.content.Intent;

import com.sina.shiye.R;

/**
 * 推送文章详情界面: the article reader opened from a push notification (action "push_article",
 * extras section_id, article_id, display_type, name).
 */
public class PushDetailPageActivity extends DetailPageActivity {

	/**
	 * When the home screen has not finished initializing, it is started before finishing, so
	 * closing a pushed article still lands on it.
	 */
	@Override
	protected void close() {
		if (!HomeActivity.initComplete) {
			Intent intent = new Intent();
			intent.setClass(PushDetailPageActivity.this, HomeActivity.class);
			startActivity(intent);
		}
		finish();
		overridePendingTransition(R.anim.activity_back_enter, R.anim.activity_back_exit);
	}
}
