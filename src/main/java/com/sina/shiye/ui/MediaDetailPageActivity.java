package com.sina.shiye.ui;

/**
 * 媒体好友文章详情界面: the article reader for a media friend's article (extras article_id,
 * section_id), loaded through the media article interface.
 */
public class MediaDetailPageActivity extends DetailPageActivity {

	@Override
	protected boolean isMediaArticle() {
		return true;
	}
}
