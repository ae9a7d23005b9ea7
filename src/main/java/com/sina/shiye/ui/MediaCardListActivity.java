/*
 * Lists the article cards of one media account inside a section, taking both ids from the
 * launching Intent. A background MediaCardTask runs a WeiboMediaCardCommand for the current page
 * and returns the command to the main thread. There a CardView turns the result into views
 * appended to a vertical layout inside the scroll view. Each card item opens DetailPageActivity
 * for its article, and every card picture is loaded through an ImageFetcher whose disk cache sits
 * under the section id.
 */
package com.sina.shiye.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sina.shiye.R;
import com.sina.shiye.ui.views.CardView;
import com.sina.shiye.ui.views.PullDownView;
import com.sina.shiye.util.bitmapcache.ImageCache;
import com.sina.shiye.util.bitmapcache.ImageFetcher;
import com.sina.wboard.command.WeiboMediaCardCommand;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.dataCenterDefine.MediaCardArticle;
import com.sina.wboard.dataCenterDefine.MediaCardListData;
import com.sina.wboard.dataCenterDefine.WeiboMediaParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MediaCardListActivity extends Activity implements
        PullDownView.UpdateHandle {

    private PullDownView mPullDownView;
    private LayoutInflater mInflater;
    private MediaCardTask mCardTask;
    private ScrollView mScrollView;
    private LinearLayout mLayout;
    /**
     * Stays 1 in this class, so only the first page is requested and CardView is always built in
     * its first-page mode.
     */
    private int mPage = 1;
    private String mSectionId;
    private String mMediaId;
    private View mBackView;

    /**
     * 图片加载
     */
    private ImageFetcher mImageFetcher;
    /**
     * Joined below the section id, so each section gets its own thumbnail cache folder.
     */
    private static final String IMAGE_CACHE_DIR = "listthumbs";

    private View mForwardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_card_list);
        findViews();
        init();
    }

    public void findViews() {

        Intent intent = getIntent();
        // Both extras may be null if the Intent lacks them; they are passed on to the request
        // unchanged.
        mSectionId = intent.getStringExtra("section_id");
        mMediaId = intent.getStringExtra("media_id");

        // Must run after mSectionId is read, because the cache path is built from it; a null id
        // gives the folder "null" plus the separator and IMAGE_CACHE_DIR.
        initImageFetcher();

        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mPullDownView = (PullDownView) findViewById(R.id.media_pull_view);
        mPullDownView.setUpdateHandle(this);
        mScrollView = (ScrollView) findViewById(R.id.media_scrollview);
        mBackView = findViewById(R.id.back_btn);
        mBackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                MediaCardListActivity.this.finish();

            }
        });

        // scrollview 中只能嵌套一个视图，嵌套view
        mLayout = new LinearLayout(this.getBaseContext());
        // Cards are added to this single vertical child, because a ScrollView accepts only one
        // direct child.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        mLayout.setLayoutParams(layoutParams);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mScrollView.addView(mLayout);
    }

    public void init() {

        WeiboMediaParams params = new WeiboMediaParams();
        params.setSection_id(mSectionId);
        params.setMedia_uid(mMediaId);
        params.setPage(mPage);

        mCardTask = new MediaCardTask();
        // The task runs once per call, and its result is handled on the main thread in
        // onPostExecute.
        mCardTask.execute(params);

    }

    class MediaCardTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {

            TNF_Command command = new WeiboMediaCardCommand(getApplicationContext());
            // initWithTarget's return value is passed straight to onPostExecute, which casts it to
            // TNF_Command.
            return command.initWithTarget(params[0]);
        }

        @Override
        protected void onPostExecute(Object result) {

            TNF_Command command = (TNF_Command) result;
            Object obj = command.getResult();
            // Any result that is not MediaCardListData is ignored, leaving the pull-down view as
            // it was.
            if (obj instanceof MediaCardListData) {
                mPullDownView.setVisibility(View.VISIBLE);
                MediaCardListData cardListData = (MediaCardListData) obj;
                CardView cardView = null;
                if (mPage == 1) {
                    cardView = new CardView(MediaCardListActivity.this.getBaseContext(), cardListData, true);
                } else {
                    cardView = new CardView(MediaCardListActivity.this.getBaseContext(), cardListData, false);
                }
                ArrayList<View> itemViews = cardView.getItemViews();
                for (int i = 0; i < itemViews.size(); i++) {
                    final View view = itemViews.get(i);
                    // Each item view carries its MediaCardArticle as its tag; the click sends that
                    // article's id with the section id to the detail page.
                    final MediaCardArticle article = (MediaCardArticle) view.getTag();
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), DetailPageActivity.class);
                            intent.putExtra("original", "media");
                            intent.putExtra("article_id", article.getId());
                            intent.putExtra("section_id", mSectionId);
                            intent.putExtra("display_type", "default");
                            startActivity(intent);
                        }
                    });
                }
                // Views are appended after any already in mLayout, so a later page would extend
                // the list rather than replace it.
                for (int i = 0; i < cardView.getViews().size(); i++) {
                    mLayout.addView((View) cardView.getViews().get(i));
                }
                // Maps each card ImageView to its picture path; the fetcher loads every entry into
                // its view.
                HashMap<ImageView, String> map = cardView.getPicMap();
                if (map.size() > 0) {
                    for (Iterator<Map.Entry<ImageView, String>> iter = map.entrySet().iterator(); iter.hasNext();) {
                        Map.Entry<ImageView, String> entry = (Map.Entry<ImageView, String>) iter.next();
                        ImageView mIV = entry.getKey();
                        String picPath = entry.getValue();
                        mImageFetcher.loadImage(picPath, mIV);
                    }
                }

            }
        }

    }

    /**
     * 图片加载类初始化 <br/>
     */
    private void initImageFetcher() {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this,
                mSectionId + File.separator + IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(this, 0.25f); // Set memory cache to
                                                         // 25% of mem class

        mImageFetcher = new ImageFetcher(this, -1);
        mImageFetcher.addImageCache(cacheParams);
        mImageFetcher.setImageFadeIn(false);

    }

    /**
     * Left empty, so a pull-down refresh neither reloads nor requests another page.
     */
    @Override
    public void onUpdate() {

    }

}
