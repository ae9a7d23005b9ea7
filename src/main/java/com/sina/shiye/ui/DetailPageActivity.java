/*
 * Shows one article from intent extras, and pages through a list of article ids when the user
 * flings sideways. init reads the extras, sets up the image cache and gesture detector, then calls
 * openArticle. openArticle either renders the Status passed in or starts ArticleTask; both paths
 * end in showArticle, which rebuilds the content layout as text and image views and records each
 * picture's original url in mPicList for the picture viewer and the repost screen. Collection
 * query, add and delete run in CollectionTask, tagged with the article id so that replies for an
 * article the user has paged away from are dropped. Every opened article is also logged through
 * LogArticleTask.
 */
package com.sina.shiye.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.shiye.R;
import com.sina.shiye.model.ArticleContent;
import com.sina.shiye.model.ArticleContentList;
import com.sina.shiye.service.AsyncLoginProcessor;
import com.sina.shiye.util.Util;
import com.sina.shiye.util.bitmapcache.ImageCache;
import com.sina.shiye.util.bitmapcache.ImageFetcher;
import com.sina.wboard.command.ArticleTimelineCommand;
import com.sina.wboard.command.CollectionAddCommand;
import com.sina.wboard.command.CollectionDeleteCommand;
import com.sina.wboard.command.CollectionStateCommand;
import com.sina.wboard.command.LogArticleCommand;
import com.sina.wboard.command.WeiboMediaArticleCommand;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.dataCenterDefine.Article;
import com.sina.wboard.dataCenterDefine.CollectionInfo;
import com.sina.wboard.dataCenterDefine.GetSectionInfoMsg;
import com.sina.wboard.dataCenterDefine.MediaCardArticle;
import com.sina.wboard.dataCenterDefine.MediaWeiboArticleDetailParams;
import com.sina.wboard.dataCenterDefine.Message;
import com.sina.wboard.dataCenterDefine.Section;
import com.sina.wboard.dataCenterDefine.Status;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章详情界面
 * 
 */
public class DetailPageActivity extends Activity implements View.OnClickListener,
		AsyncLoginProcessor.onLoginFinishedListener {
	private static final String IMAGE_CACHE_DIR = "image";
	/**
	 * Subscription cap: addSection refuses once the stored list holds 40 or more sections.
	 */
	private static final int MAX_SUB = 40;
	/** 小、中、大三种正文字号(sp) */
	private static final int[] FONT_SIZES = { 15, 18, 21 };
	/**
	 * Set when an article's collection state changed here; the collection list (section 1556)
	 * drops the row of mArticleId when it resumes.
	 */
	public static boolean isChangeCollectionState = false;
	/**
	 * Written only by a successful delete in CollectionTask, together with
	 * isChangeCollectionState.
	 */
	public static String mArticleId;

	protected String mSectionId;
	protected String mSectionName;
	protected String mDisplayType;
	protected String mOriginal;
	/** 当前显示的文章 */
	protected String mCurArticleId;
	private String mFrom;
	private String mUrl;
	private String mPolymeric;
	private Status mStatus;
	private ArrayList<String> mArticleList;
	private ArrayList<String> mTitleList;
	private ArrayList<String> mSectionList;
	/**
	 * Index of mCurArticleId in mArticleList; it stays -1 when there is no list or the id is not
	 * in it, and displayOtherArticle then does nothing.
	 */
	private int mCurPosition = -1;
	/** 正文图片的原图地址 */
	private ArrayList<String> mPicList = new ArrayList<String>();
	/**
	 * Index into FONT_SIZES; the default 1 gives 18sp until the user picks another size.
	 */
	private int mFontSize = 1;
	/**
	 * Decides whether the collection button adds or deletes; it is reset to false on paging until
	 * the state query answers.
	 */
	private boolean isCollected = false;
	/**
	 * Either "guest" or "user"; it chooses which stored subscription list is used and whether the
	 * collection state is queried. It becomes "user" after a login started from the collection
	 * button.
	 */
	private String mLoginState;

	private LayoutInflater mInflater;
	private View mHomeView;
	private TextView mTitleBarText;
	private View mSubButton;
	private TextView mTitleView;
	private TextView mSourceView;
	private TextView mTimeView;
	private LinearLayout mContentLayout;
	private ImageView mCollection;
	private View mFontView;
	private RadioGroup mFontGroup;
	private GestureDetector mGestureDetector;
	private ImageFetcher mImageFetcher;
	private WboardApplication mWboardApplication;
	private AsyncLoginProcessor mLoginProcessor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mInflater = LayoutInflater.from(this);
		mWboardApplication = (WboardApplication) getApplication();
		// The typefaces are prepared before findViews, which applies them to the title, source and
		// time views.
		mWboardApplication.setTypefaceTitle();
		mWboardApplication.setTypefaceContent();
		mHomeView = mInflater.inflate(R.layout.activity_detail_page, null);
		setContentView(mHomeView);
		// findViews must run before init, because init writes to the views it looks up.
		findViews();
		init();
	}

	private void findViews() {
		mTitleBarText = (TextView) findViewById(R.id.article_titlebar);
		mSubButton = findViewById(R.id.article_sub_button);
		mTitleView = (TextView) findViewById(R.id.article_title);
		mSourceView = (TextView) findViewById(R.id.author);
		mTimeView = (TextView) findViewById(R.id.time);
		mContentLayout = (LinearLayout) findViewById(R.id.detail_add_view);
		mCollection = (ImageView) findViewById(R.id.article_collection);
		mFontView = findViewById(R.id.front_size_radio_group);
		mFontGroup = (RadioGroup) mFontView;
		findViewById(R.id.detail_back_btn).setOnClickListener(this);
		findViewById(R.id.article_comments).setOnClickListener(this);
		findViewById(R.id.article_repost).setOnClickListener(this);
		findViewById(R.id.detail_tool_view).setOnClickListener(this);
		mCollection.setOnClickListener(this);
		mSubButton.setOnClickListener(this);
		mTitleView.setTypeface(mWboardApplication.getTypefaceTitle());
		mTitleBarText.setTypeface(mWboardApplication.getTypefaceTitle());
		mSourceView.setTypeface(mWboardApplication.getTypefaceContent());
		mTimeView.setTypeface(mWboardApplication.getTypefaceContent());
		mFontGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.front_size_radio_small) {
					mFontSize = 0;
				} else if (checkedId == R.id.front_size_radio_large) {
					mFontSize = 2;
				} else {
					mFontSize = 1;
				}
				// Only TextView children are resized, so pictures keep their size; text added
				// later by addText reads mFontSize and follows the same choice.
				for (int i = 0; i < mContentLayout.getChildCount(); i++) {
					View child = mContentLayout.getChildAt(i);
					if (child instanceof TextView) {
						((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_SP,
								FONT_SIZES[mFontSize]);
					}
				}
				// Picking a size also closes the font panel that detail_tool_view opened.
				mFontView.setVisibility(View.GONE);
			}
		});
	}

	private void init() {
		Intent intent = getIntent();
		mCurArticleId = intent.getStringExtra("article_id");
		mSectionId = intent.getStringExtra("section_id");
		mSectionName = intent.getStringExtra("name");
		mArticleList = intent.getStringArrayListExtra("article_list");
		mTitleList = intent.getStringArrayListExtra("title_list");
		mSectionList = intent.getStringArrayListExtra("section_list");
		mOriginal = intent.getStringExtra("original");
		mUrl = intent.getStringExtra("url");
		mStatus = (Status) intent.getSerializableExtra("status");
		mDisplayType = intent.getStringExtra("display_type");
		mPolymeric = intent.getStringExtra("poly_meric");
		mFrom = intent.getStringExtra("from");
		if (null != mArticleList) {
			// indexOf gives -1 when the id is missing, which leaves paging disabled.
			mCurPosition = mArticleList.indexOf(mCurArticleId);
		}
		if (!DataCenter.shareInstance().isUserLogin()) {
			mLoginState = "guest";
		} else {
			mLoginState = "user";
		}
		mTitleBarText.setText(mSectionName);
		initImageFetcher();
		// Only a section list can be subscribed from here; 962 and 1556 always count as
		// subscribed, as in ComposingActivity.
		if ("compose".equals(mOriginal) && null != mSectionId && !mSectionId.equals("962")
				&& !mSectionId.equals("1556")
				&& !Util.getSubscribedSectionList(this, mLoginState).contains(mSectionId)) {
			mSubButton.setVisibility(View.VISIBLE);
		}
		// The detector receives every touch from dispatchTouchEvent, so a fling works anywhere on
		// the page.
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A mostly horizontal fling pages: to the left for the next article, to the
				// right for the previous one.
				if (Math.abs(velocityX) > 500.0F && Math.abs(velocityX) > Math.abs(velocityY)) {
					// Example: velocityX 800 and velocityY 300 pages, and since 800 is positive (a
					// fling to the right) the previous article opens; velocityX 400 does nothing.
					displayOtherArticle(velocityX > 0);
					return true;
				}
				return false;
			}
		});
		openArticle();
	}

	private void initImageFetcher() {
		// The disk cache lives under the section id, e.g. section "12" gives "12/image"; a null
		// section id becomes "null/image" by string concatenation.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this,
				mSectionId + File.separator + IMAGE_CACHE_DIR);
		// The memory cache may use a quarter of the app's memory.
		cacheParams.setMemCacheSizePercent(this, 0.25f);
		mImageFetcher = new ImageFetcher(this, -1);
		mImageFetcher.setLoadingImage(R.drawable.default_pic);
		mImageFetcher.addImageCache(cacheParams);
		mImageFetcher.setImageFadeIn(false);
	}

	/**
	 * Shows the current article: straight from the status the list handed over when that carries
	 * its content, otherwise the title known so far while the article is loaded. The read is
	 * logged and the collection state asked for.
	 */
	private void openArticle() {
		// Views, picture urls, source and time from the previous article are cleared first so
		// nothing from it shows while the new one loads.
		mContentLayout.removeAllViews();
		mPicList.clear();
		mSourceView.setText("");
		mTimeView.setText("");
		// Only a Status whose article already has content is shown directly; a bare Status still
		// needs ArticleTask.
		if (null != mStatus && null != mStatus.getArticle()
				&& !TextUtils.isEmpty(mStatus.getArticle().getContent())) {
			showArticle(mStatus);
		} else {
			if (null != mStatus) {
				mTitleView.setText(mStatus.getTitle());
			} else if (null != mTitleList && mCurPosition >= 0 && mCurPosition < mTitleList.size()) {
				mTitleView.setText(mTitleList.get(mCurPosition));
			} else {
				mTitleView.setText("");
			}
			// ArticleTask reads the section id as params[0] and the article id as params[1].
			new ArticleTask().execute(mSectionId, mCurArticleId);
		}
		// The read is logged on every open, including each page turn.
		logArticle();
		// Guests skip the state query, so the button keeps the not-collected icon.
		if (mLoginState.equals("user")) {
			queryCollectionState();
		}
	}

	private void showArticle(Status status) {
		// mStatus is replaced so that forwardWeibo sends the description of the loaded status.
		mStatus = status;
		mContentLayout.removeAllViews();
		mPicList.clear();
		String title = status.getTitle();
		String content = status.getText();
		Article article = status.getArticle();
		if (null != article) {
			if (!TextUtils.isEmpty(article.getTitle())) {
				title = article.getTitle();
			}
			if (!TextUtils.isEmpty(article.getUrl())) {
				// mUrl is only overwritten by a non-empty article url; otherwise the url from the
				// intent stays in place.
				mUrl = article.getUrl();
			}
			mSourceView.setText(article.getAuthor());
			mTimeView.setText(Util.getArticleTimeLength(Util.getCurrentTime(), Long.valueOf(article.getTime())));
			content = article.getContent();
		}
		mTitleView.setText(title);
		// A JSON list of parts is an atlas: its text is the status description and its type 2
		// parts are the pictures. Otherwise the content is (HTML) text and the pictures are the
		// article's picture list.
		ArrayList<ArticleContent> list = null;
		// A JSON array of parts is parsed as an atlas; any other content goes through the HTML
		// branch below.
		if (!TextUtils.isEmpty(content) && com.sina.wboard.util.Util.isJsonArray(content)) {
			list = new ArticleContentList(content).getList();
		}
		if (null != list) {
			addText(status.getDesc());
			for (ArticleContent part : list) {
				// Only parts of type 2 become pictures; the other parts of an atlas are not shown.
				if (part.getType() == 2) {
					addPicture(part.getSmallUrl(), part.getOriginUrl());
				}
			}
		} else {
			if (!TextUtils.isEmpty(content)) {
				addText(Html.fromHtml(content));
			}
			if (null != article && null != article.getPic_list()) {
				for (String picUrl : article.getPic_list()) {
					// A plain article has one url per picture, so the same url is used for the
					// thumbnail and the full view.
					addPicture(picUrl, picUrl);
				}
			}
		}
	}

	private void addText(CharSequence text) {
		// Empty text adds no view, so an atlas without a description starts with its pictures.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		TextView textView = new TextView(this);
		textView.setPadding(0, Util.dip2px(this, 6), 0, Util.dip2px(this, 6));
		textView.setTextColor(0xff333333);
		textView.setText(text);
		textView.setTypeface(mWboardApplication.getTypefaceContent());
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZES[mFontSize]);
		mContentLayout.addView(textView);
	}

	private void addPicture(String smallUrl, String originUrl) {
		// The index is taken before the add, so it is this picture's slot in mPicList; e.g. the
		// third picture gets 2 and opens at position 2.
		final int index = mPicList.size();
		mPicList.add(originUrl);
		ImageView imageView = new ImageView(this);
		imageView.setAdjustViewBounds(true);
		imageView.setPadding(0, Util.dip2px(this, 6), 0, Util.dip2px(this, 6));
		// The view shows the small image, while mPicList keeps the original url for the full view.
		mImageFetcher.loadImage(smallUrl, imageView);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openPicture(index);
			}
		});
		mContentLayout.addView(imageView);
	}

	/** 查看大图: 单张图片用PictureDetailActivity, 多张用可翻页的PictureDetailActivity2 */
	private void openPicture(int index) {
		Intent intent = new Intent();
		// With one picture there is nothing to page, so the single-picture viewer gets just its
		// url.
		if (mPicList.size() > 1) {
			intent.putStringArrayListExtra("url_list", mPicList);
			intent.putExtra("position", index);
			intent.setClass(this, PictureDetailActivity2.class);
		} else {
			intent.putExtra("originUrl", mPicList.get(index));
			intent.setClass(this, PictureDetailActivity.class);
		}
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/** 切换到上一篇或下一篇文章 */
	private void displayOtherArticle(boolean isPrevious) {
		// Without a list, or when the current id was not found in it, flings are ignored.
		if (null == mArticleList || mCurPosition < 0) {
			return;
		}
		// Example: at position 0 a fling to the right asks for -1 and only shows the "first
		// article" toast.
		int position = isPrevious ? mCurPosition - 1 : mCurPosition + 1;
		if (position < 0) {
			Toast.makeText(this, R.string.has_reached_zero, Toast.LENGTH_SHORT).show();
			return;
		}
		if (position >= mArticleList.size()) {
			Toast.makeText(this, R.string.has_reached_last, Toast.LENGTH_SHORT).show();
			return;
		}
		mCurPosition = position;
		mCurArticleId = mArticleList.get(position);
		// Friend reading hands over each article's own section.
		if (null != mSectionList && position < mSectionList.size()) {
			mSectionId = mSectionList.get(position);
		}
		// Clearing mStatus makes openArticle load the new article through ArticleTask, and
		// clearing mUrl keeps the old link from reaching the comments or repost screens.
		mStatus = null;
		mUrl = null;
		// The collection icon is reset until queryCollectionState answers for the new article.
		isCollected = false;
		mCollection.setImageResource(R.drawable.pic_icon_nocollect);
		openArticle();
	}

	/** Media articles come through the media interface; MediaDetailPageActivity only shows those. */
	protected boolean isMediaArticle() {
		// Chooses WeiboMediaArticleCommand over ArticleTimelineCommand in ArticleTask.
		return "media".equals(mOriginal);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_back_btn:
			close();
			break;
		case R.id.article_comments:
			discuss();
			break;
		case R.id.article_repost:
			// Repost is only opened while connected; otherwise the user just gets a toast.
			if (Util.isNetworkConnected(getApplicationContext())) {
				forwardWeibo();
			} else {
				Toast.makeText(getApplicationContext(), R.string.network_error_no_connection,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.article_collection:
			// A guest is sent to login with action 105; after login the state is queried instead
			// of collecting right away.
			if (mLoginState.equals("guest")) {
				showLoginView(105, null);
			} else if (isCollected) {
				cancelCollection();
			} else {
				collectArticle();
			}
			break;
		case R.id.detail_tool_view:
			// The tool button toggles the font panel; onBackPressed and a size choice also close
			// it.
			mFontView.setVisibility(mFontView.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
			break;
		case R.id.article_sub_button:
			addSection();
			break;
		}
	}

	/**
	 * Subscribes the article's section as ComposingActivity does, and tells the list that started
	 * this page through "subResult".
	 */
	private void addSection() {
		LinkedList<String> sectionList = Util.getSubscribedSectionList(this, mLoginState);
		// The cap is checked before the duplicate test, so a full list refuses even a section that
		// is already subscribed.
		if (sectionList.size() >= MAX_SUB) {
			Toast.makeText(this, R.string.sub_too_much, Toast.LENGTH_SHORT).show();
			return;
		}
		// An already subscribed section is not added twice, but the button is still hidden and the
		// result still set.
		if (!sectionList.contains(mSectionId)) {
			Section section = new Section();
			section.setId_(mSectionId);
			section.setName(mSectionName);
			section.setDisplay_type(mDisplayType);
			section.setPolymeric(mPolymeric);
			sectionList.add(mSectionId);
			Util.saveSubscribedSectionList(this, mLoginState, sectionList);
			DataCenter.shareInstance().addSubcribedSection(section);
		}
		mSubButton.setVisibility(View.GONE);
		Intent data = new Intent();
		data.putExtra("subResult", "successful");
		// The result code is RESULT_CANCELED; the list that started this page reads the
		// "subResult" extra.
		setResult(RESULT_CANCELED, data);
	}

	private void discuss() {
		Intent intent = new Intent();
		intent.putExtra("section_name", mSectionName);
		intent.putExtra("url", mUrl);
		// The title is taken from the view so that it is the loaded title, not just the one from
		// the intent.
		intent.putExtra("title", mTitleView.getText().toString());
		intent.putExtra("status_id", mCurArticleId);
		intent.putExtra("displayType", mDisplayType);
		intent.setClass(this, CommentsActivity.class);
		startActivity(intent);
		WboardApplication app = (WboardApplication) getApplication();
		app.setTowhere(intent);
		overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit_still);
	}

	private void forwardWeibo() {
		Intent intent = new Intent();
		intent.putExtra("section_name", mSectionName);
		intent.putExtra("title", mTitleView.getText().toString());
		// Only the first original picture is offered for the weibo; it is null when the article
		// has none.
		intent.putExtra("picture", mPicList.isEmpty() ? null : mPicList.get(0));
		intent.putExtra("url", mUrl);
		intent.putExtra("desc", null != mStatus ? mStatus.getDesc() : null);
		intent.putExtra("status_id", mCurArticleId);
		intent.putExtra("display_type", mDisplayType);
		intent.setClass(this, ForwardActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		WboardApplication app = (WboardApplication) getApplication();
		app.setTowhere(intent);
	}

	protected void close() {
		finish();
		// Pages opened with from "pic" slide back down; all others use the normal back animation.
		if ("pic".equals(mFrom)) {
			overridePendingTransition(R.anim.trans_down_in, R.anim.trans_down_out);
		} else {
			overridePendingTransition(R.anim.activity_back_enter, R.anim.activity_back_exit);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open font panel and only then leaves the page.
		if (mFontView.getVisibility() == View.VISIBLE) {
			mFontView.setVisibility(View.GONE);
		} else {
			close();
		}
	}

	private void showLoginView(int actionCode, Object object) {
		// The login processor is made once and reused on later clicks.
		if (null == mLoginProcessor) {
			mLoginProcessor = new AsyncLoginProcessor(this, DetailPageActivity.this);
			mLoginProcessor.setParentView(mHomeView);
			mLoginProcessor.setOnLoginFinishedListener(this);
		}
		mLoginProcessor.showPopWindow();
		// The action code is stored so onLoginSuccessFinished knows which action started the
		// login.
		mLoginProcessor.setActionCode(actionCode);
		mLoginProcessor.setActionData(object);
	}

	@Override
	public void onLoginSuccessFinished(int actionCode, Object actionData) {
		switch (actionCode) {
		case 105:
			// After login, clicks on the collection button no longer open the login popup, and the
			// icon shows the real state.
			mLoginState = "user";
			queryCollectionState();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO login returns through onActivityResult, so the result is passed to the processor's
		// handler.
		if (mLoginProcessor != null && mLoginProcessor.getSsoHandler() != null) {
			mLoginProcessor.getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private CollectionInfo collectionInfo() {
		CollectionInfo params = new CollectionInfo();
		params.setArticle_id(mCurArticleId);
		params.setSection_id(mSectionId);
		return params;
	}

	public void queryCollectionState() {
		// The button stays disabled until CollectionTask answers for the article still shown,
		// which blocks a second request for the same article.
		mCollection.setEnabled(false);
		new CollectionTask(CollectionTask.STATE, mCurArticleId).execute(collectionInfo());
	}

	public void collectArticle() {
		mCollection.setEnabled(false);
		new CollectionTask(CollectionTask.ADD, mCurArticleId).execute(collectionInfo());
	}

	public void cancelCollection() {
		mCollection.setEnabled(false);
		new CollectionTask(CollectionTask.DELETE, mCurArticleId).execute(collectionInfo());
	}

	/** 上报浏览记录 */
	private void logArticle() {
		// A JSONException is only printed; the object is still sent with whatever fields were put
		// before it.
		JSONObject object = new JSONObject();
		try {
			object.put("section_id", mSectionId);
			object.put("id", mCurArticleId);
			object.put("time", Util.getCurrentTime());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new LogArticleTask().execute(object);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector only watches; the event still goes to super, so buttons and scrolling keep
		// working.
		if (mGestureDetector != null)
			mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pending image loads stop early and cached images are written out while the page is
		// hidden.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mImageFetcher) {
			// The fetcher is null only if onCreate failed before init reached initImageFetcher.
			mImageFetcher.closeCache();
		}
	}

	/**
	 * 获取文章内容. The reply is dropped when the user has paged on to another article meanwhile.
	 */
	private class ArticleTask extends AsyncTask<String, Object, Object> {
		/**
		 * Set in doInBackground and read in onPostExecute to find out whether the user paged away
		 * meanwhile.
		 */
		private String articleId;

		@Override
		protected Object doInBackground(String... params) {
			articleId = params[1];
			// Media articles need a section and article id; the others are asked from the section
			// timeline with the article id as the max id.
			if (isMediaArticle()) {
				MediaWeiboArticleDetailParams detailParams = new MediaWeiboArticleDetailParams();
				detailParams.setSection_id(params[0]);
				detailParams.setArticle_id(articleId);
				return new WeiboMediaArticleCommand(getApplicationContext()).initWithTarget(
						detailParams);
			}
			GetSectionInfoMsg sectionInfo = new GetSectionInfoMsg();
			Section section = new Section();
			section.setId_(params[0]);
			sectionInfo.setSection(section);
			sectionInfo.setSectionMaxId(articleId);
			return new ArticleTimelineCommand(getApplicationContext()).initWithTarget(sectionInfo);
		}

		@Override
		protected void onPostExecute(Object obj) {
			// A reply for an article the user has already left is dropped, so it can't overwrite
			// the new page.
			if (isFinishing() || !articleId.equals(mCurArticleId)) {
				return;
			}
			Object result = ((TNF_Command) obj).getResult();
			// A media card is turned into a Status with the same id, title and article, so
			// showArticle handles both sources.
			if (result instanceof MediaCardArticle) {
				Article article = com.sina.wboard.util.Util.changeToArticle((MediaCardArticle) result);
				com.sina.wboard.dataCenterDefine.Status status = new com.sina.wboard.dataCenterDefine.Status();
				status.setId_(articleId);
				status.setTitle(article.getTitle());
				status.setArticle(article);
				result = status;
			}
			// Inside an AsyncTask the bare name Status is AsyncTask.Status.
			if (result instanceof com.sina.wboard.dataCenterDefine.Status) {
				showArticle((com.sina.wboard.dataCenterDefine.Status) result);
			} else {
				Toast.makeText(DetailPageActivity.this, R.string.get_content_fail,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 收藏、取消收藏及查询收藏状态
	 */
	private class CollectionTask extends AsyncTask<Object, Object, Object> {
		/**
		 * Request kinds chosen in doInBackground; any value other than ADD or DELETE runs the
		 * state query.
		 */
		static final int STATE = 0;
		static final int ADD = 1;
		static final int DELETE = 2;
		private int type;
		/**
		 * Captured when the task is made, so the stale check compares against the article the
		 * request was for.
		 */
		private String articleId;

		CollectionTask(int type, String articleId) {
			this.type = type;
			this.articleId = articleId;
		}

		@Override
		protected Object doInBackground(Object... params) {
			TNF_Command command;
			if (type == ADD) {
				command = new CollectionAddCommand(getApplicationContext());
			} else if (type == DELETE) {
				command = new CollectionDeleteCommand(getApplicationContext());
			} else {
				command = new CollectionStateCommand(getApplicationContext());
			}
			// params[0] is the CollectionInfo built by collectionInfo() on the UI thread.
			return command.initWithTarget(params[0]);
		}

		@Override
		protected void onPostExecute(Object obj) {
			if (isFinishing() || !articleId.equals(mCurArticleId)) {
				return;
			}
			Object result = ((TNF_Command) obj).getResult();
			mCollection.setEnabled(true);
			switch (type) {
			case STATE:
				// The state reply is the text "true" or something else; a reply that is not a
				// String leaves isCollected unchanged.
				if (result instanceof String) {
					isCollected = result.equals("true");
				}
				break;
			case ADD:
				if (result instanceof Message) {
					isCollected = true;
					// Collecting again clears the pending removal, so the collection list keeps
					// the row.
					isChangeCollectionState = false;
					Toast.makeText(DetailPageActivity.this, R.string.article_collection_success,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(DetailPageActivity.this, R.string.article_collection_failed,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case DELETE:
				if (result instanceof Message) {
					isCollected = false;
					isChangeCollectionState = true;
					// The collection list drops this id's row when it resumes.
					mArticleId = articleId;
					Toast.makeText(DetailPageActivity.this,
							R.string.article_collection_cancel_success, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(DetailPageActivity.this,
							R.string.article_collection_cancel_failed, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			// The icon is redrawn after every reply, including failures, so it always matches
			// isCollected.
			mCollection.setImageResource(isCollected ? R.drawable.pic_icon_already_collect
					: R.drawable.pic_icon_nocollect);
		}
	}

	/**
	 * The read log is sent without checking the result.
	 */
	private class LogArticleTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			return new LogArticleCommand(getApplicationContext()).initWithTarget(params[0]);
		}
	}
}
