/*
 * Shows the profile page of one media account as three panes that replace each other in place: an
 * info pane inside a ScrollView, a praise list and a friends' reading list. onCreate runs
 * findViews, which reads the Section and User extras, builds every view and wires the listeners,
 * and then init, which starts five AsyncTasks whose results are appended to containers already
 * placed in a fixed order. The two list panes load their data the first time a tab asks for it and
 * keep it afterwards. Three subscribe buttons, the persisted section list and DataCenter are
 * changed together on every toggle, and onDestroy cancels all tasks.
 */
package com.sina.shiye.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.shiye.R;
import com.sina.shiye.ui.views.CardView;
import com.sina.shiye.ui.views.MediaInfoView;
import com.sina.shiye.ui.views.WeiboListItemView;
import com.sina.shiye.util.Util;
import com.sina.shiye.util.bitmapcache.ImageCache;
import com.sina.shiye.util.bitmapcache.ImageFetcher;
import com.sina.wboard.command.SectionNumsCommand;
import com.sina.wboard.command.WeiboLikelistCommand;
import com.sina.wboard.command.WeiboListTypeCommand;
import com.sina.wboard.command.WeiboMediaCardCommand;
import com.sina.wboard.command.WeiboMediaFriendsArticleCommand;
import com.sina.wboard.command.WeiboMediaProfilePhotosCommand;
import com.sina.wboard.command.WeiboMediaUpdateCommand;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.MediaCardArticle;
import com.sina.wboard.dataCenterDefine.MediaCardListData;
import com.sina.wboard.dataCenterDefine.MediaFriendsArticleData;
import com.sina.wboard.dataCenterDefine.MediaProfilePhoto;
import com.sina.wboard.dataCenterDefine.MediaProfilePhotosListData;
import com.sina.wboard.dataCenterDefine.PraiseData;
import com.sina.wboard.dataCenterDefine.PraiseItemData;
import com.sina.wboard.dataCenterDefine.Section;
import com.sina.wboard.dataCenterDefine.User;
import com.sina.wboard.dataCenterDefine.WeiboMediaParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 完整版的公Media号界面
 * </p>
 * 
 */
public class MediaMainActivity extends Activity {

	private View mBackView;
	private View mForwardView;
	/**
	 * Info pane, holding mLayout as its only child; it is hidden whenever the praise or friend
	 * pane is shown.
	 */
	private ScrollView mScrollView;
	/**
	 * Loads the header, card, weibo, photo and book or place images; it is the only fetcher given
	 * an ImageCache and the only one closed in onDestroy.
	 */
	private ImageFetcher mImageFetcher;
	/**
	 * Used only for praise-list row icons, so the loading image, size and rounding set on it leave
	 * images loaded through mImageFetcher untouched.
	 */
	private ImageFetcher mPraiseImageFetcher;
	/**
	 * Vertical root of the info pane; findViews adds its children in this order: info header,
	 * enter-weibo button, cards, weibo, photos, then books and places.
	 */
	private LinearLayout mLayout;
	private LinearLayout mCardView;
	private LinearLayout mWeiboView;
	private LinearLayout mPicListView;
	private LinearLayout mBookAndPlaceView;

	private LayoutInflater mInflater;
	private MediaInfoView mMediaInfoView;

	/**
	 * Subscriber count in the info header; it stays GONE until SectionNumTask delivers a count.
	 */
	private TextView mNumView;
	private TextView mPraiseNumView;
	private TextView mFriendNumView;
	/**
	 * One subscribe button per pane header; each toggle sets the background of all three so they
	 * always show the same state.
	 */
	private View mSubView;
	private View mPraiseSubView;
	private View mFriendSubView;
	/**
	 * Root of the praise pane; mScrollView, mPraiseView and mFriendView are switched so that one
	 * of them is visible at a time.
	 */
	private View mPraiseView;
	private View mPraiseTabView;
	private View mFriendTabView;

	private User mediaUser;
	private String mediaDesc;
	private String mediaTitle;
	private String mediaHeadUrl;
	/**
	 * Rows currently shown in the friend list; loadMoreFriendReading copies them page by page out
	 * of mUpdateList.
	 */
	private ArrayList<MediaFriendsArticleData> mFriendReadingList;
	private FriendReadingListAdapter mFriendAdapter;
	private ImageView mediaHeadImg;
	private View mFriendView;
	private View mLoadingView;

	/**
	 * Created only on the first praise-tab click, so it may still be null when onDestroy cancels
	 * tasks.
	 */
	private ListTypeAsyncTask mListTypeAsyncTask;
	private ListView mLikeTypeListView;
	private CelebrityListAdapter mAdapter;

	/**
	 * Footer of the friend list, holding a load-more button and a spinner that replace each other;
	 * it stays GONE until the first successful friends-article load.
	 */
	private View mLoadMoreView;
	private View mFriendLoadingView;
	private View mLoadingViewFooter;
	private View mLoadMoreButton;

	private ListView mListView;
	/**
	 * Created only on the first friend-tab click, so it may be null at onDestroy.
	 */
	private FriendsArticleAsyncTask mFriendsArticleAsyncTask;
	private SectionNumTask mSectionNumTask;
	
	private MediaWeiboTask mWeiboTask;
	private WeiboPicListTask mPicListTask;
	private MediaCardTask mCardTask;
	private LikeListTask mLikeListTask;

	/**
	 * Read from the intent extras; mSectionId names the image cache directory and keys the
	 * subscription list and the count lookup, while mMediaId is appended to the Weibo app links.
	 */
	private Section mSection;
	/**
	 * Set only by SectionNumTask, so tab clicks made before that task finishes show no count.
	 */
	private String mNum;
	private String mSectionId;
	private String mMediaId;
	private String mSectionName;
	private String mSectionCoverUrl;
	private View mEnterHisWeiboView;
	/**
	 * Total reported by the card response.
	 */
	private String mTotalCard;

	/**
	 * Praise rows; the list header shifts positions by one, so list position p maps to index p -
	 * 1.
	 */
	private List<PraiseItemData> mPraiseItemDataList;

	/**
	 * Both fields come from DataCenter.shareInstance(); dataCenter is used for string checks and
	 * mDataCenter for subscription state.
	 */
	DataCenter dataCenter = DataCenter.shareInstance();
	private DataCenter mDataCenter = DataCenter.shareInstance();

	private static final String IMAGE_CACHE_DIR = "listthumbs";

	/**
	 * Last scroll state reported by the praise list.
	 */
	private int mListViewScrollerState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	/**
	 * Set after a praise list has been received and the adapter refreshed.
	 */
	public boolean loadok = false;

	/**
	 * Index of the next page to copy from mUpdateList; with pageSize 12, page 2 starts at index
	 * 24.
	 */
	private int page = 0;
	private int pageSize = 12;
	/**
	 * Full friends-article result from the last successful load; the visible list is a growing
	 * prefix of it.
	 */
	private ArrayList<MediaFriendsArticleData> mUpdateList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findViews must run before init, because init's tasks append into containers that
		// findViews creates and use the ids that findViews reads from the intent.
		setContentView(R.layout.activity_media_main);
		
		findViews();
		init();
	};

	/**
	 * Both the section and media_user extras must be present, since they are dereferenced at once;
	 * their fields feed every header and request below.
	 */
	public void findViews() {
		Intent intent = getIntent();
		mSection = (Section) intent.getSerializableExtra("section");
		mediaUser = (User) intent.getSerializableExtra("media_user");

		mediaDesc = mediaUser.getDescription();
		mediaTitle = mediaUser.getUsername();
		mediaHeadUrl = mediaUser.getAvator().getSource_url();

		mSectionId = mSection.getId_();
		mMediaId = mSection.getMediaweibo();
		mSectionCoverUrl = mSection.getIcon();
		mSectionName = mSection.getName();

		// Must come after mSectionId is read, because the cache directory is named after it, and
		// before any loadImage call below.
		initImageFetcher();

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mScrollView = (ScrollView) findViewById(R.id.media_scrollview);
		mPraiseView = findViewById(R.id.praise);
		mFriendView = findViewById(R.id.friend);

		mBackView = findViewById(R.id.back_btn);
		mForwardView = findViewById(R.id.detail_forword_btn);
		// Opens ForwardActivity with the section name, cover icon URL and id, under the display
		// type media.
		mForwardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						ForwardActivity.class);
				intent.putExtra("display_type", "media");
				intent.putExtra("section_name",
						mSectionName);
				intent.putExtra("picture", mSectionCoverUrl);
				intent.putExtra("section_id", mSectionId);
				startActivity(intent);
			}
		});
		mBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Built in code rather than inflated; the same MATCH_PARENT params object is reused for
		// the four content containers below.
		mLayout = new LinearLayout(getBaseContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mLayout.setLayoutParams(layoutParams);
		mLayout.setOrientation(LinearLayout.VERTICAL);

		// Header of the info pane; its friend and praise tabs, subscribe button, count view and
		// head image are reached through its getters.
		mMediaInfoView = new MediaInfoView(getApplicationContext(), null,
				mediaUser);

		mFriendTabView = mMediaInfoView.getFriendView();
		mPraiseTabView = mMediaInfoView.getPraiseView();
		// Switching to the praise pane hides the other two, shows the count if one has arrived,
		// and fetches the praise list only when none is held yet.
		mPraiseTabView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mScrollView.setVisibility(View.GONE);
				mFriendView.setVisibility(View.GONE);
				if(!dataCenter.isStringNull(mNum)){
					mPraiseNumView.setVisibility(View.VISIBLE);
					mPraiseNumView.setText(mNum+"人订阅");
				}
				mPraiseView.setVisibility(View.VISIBLE);
				getPraiseList();
			}
		});
		// Switching to the friend pane mirrors the praise tab: the count if known, then a fetch
		// only when no friend rows are shown.
		mFriendTabView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mScrollView.setVisibility(View.GONE);
				mPraiseView.setVisibility(View.GONE);
				if(!dataCenter.isStringNull(mNum)){
					mFriendNumView.setVisibility(View.VISIBLE);
					mFriendNumView.setText(mNum+"人订阅");
				}
				mFriendView.setVisibility(View.VISIBLE);
				updateFriendReading();
			}
		});
		mLayout.addView(mMediaInfoView);

		mSubView = mMediaInfoView.getSubView();
		
		mNumView = mMediaInfoView.getNum();
		mNumView.setVisibility(View.GONE);
		
		mediaHeadImg = mMediaInfoView.getHeadImg();
		mImageFetcher.loadImage(mediaHeadUrl, mediaHeadImg);

		// The starting look comes from DataCenter; the section id 1006 is then forced to the
		// unsubscribed look whatever that state is, and its clicks are ignored by the listener
		// below.
		if (mDataCenter.isMySection(mSectionId)) {
			mSubView.setBackgroundResource(R.drawable.button_subscribed_for_mediapage);
		} else {
			mSubView.setBackgroundResource(R.drawable.vw_media_top_subscribe);
		}
		if (mSectionId.equals("1006")) {
			mSubView.setBackgroundResource(R.drawable.vw_media_top_subscribe);
		}
		// Unsubscribing resets all three backgrounds and, only if the persisted user list contains
		// the id, removes it there and in DataCenter; subscribing appends the id to the end of
		// that list and adds the Section to DataCenter. mPraiseSubView and mFriendSubView are
		// assigned further down in this method, which works because this body only runs on a later
		// click.
		mSubView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mSectionId.equals("1006")) {
					if (mDataCenter.isMySection(mSectionId)) {
						mSubView.setBackgroundResource(R.drawable.vw_media_top_subscribe);
						mPraiseSubView.setBackgroundResource(R.drawable.vw_media_top_subscribe);
						mFriendSubView.setBackgroundResource(R.drawable.vw_media_top_subscribe);
						LinkedList<String> subList = Util.getSubscribedSectionList(
								getApplicationContext(), "user");
						if (subList.contains(mSectionId)) {
							subList.remove(mSectionId);
							Util.saveSubscribedSectionList(getApplicationContext(),
									"user", subList);
							mDataCenter.deleteSubscribedSectionById(mSectionId);
						}
					} else {
						mSubView.setBackgroundResource(R.drawable.button_subscribed_for_mediapage);
						mPraiseSubView.setBackgroundResource(R.drawable.button_subscribed_for_mediapage);
						mFriendSubView.setBackgroundResource(R.drawable.button_subscribed_for_mediapage);
						LinkedList<String> subList = Util.getSubscribedSectionList(
								getApplicationContext(), "user");
						subList.addLast(mSectionId);
						Util.saveSubscribedSectionList(getApplicationContext(),
								"user", subList);
						mDataCenter.addSubcribedSection(mSection);
					}
				}
			}
		});
		
			// Button that opens the account in the Weibo app; it stays GONE until MediaCardTask
			// succeeds.
			mEnterHisWeiboView = mInflater.inflate(R.layout.vw_media_common_button, null);
			View parentView = mEnterHisWeiboView.findViewById(R.id.common_more);
			parentView.setPadding(23, 12, 23, 0);
			View centerView = mEnterHisWeiboView.findViewById(R.id.center_view);
			centerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// If starting the app's URI throws, for example ActivityNotFoundException when
					// no app handles the scheme, the catch opens a web page instead.
					try {
						Uri uri = Uri.parse("sinaweibo://userinfo?uid="
								+ mMediaId);
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					} catch (Exception e) {
						Uri uri = Uri
								.parse("http://app.sina.com.cn/appdetail.php?appID=84560");
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					}
				}
			});
			mEnterHisWeiboView.setVisibility(View.GONE);
			mLayout.addView(mEnterHisWeiboView);
	
			// Four empty containers filled later by the AsyncTasks; adding them now fixes their
			// order on screen whatever order the tasks finish in.
			mCardView = new LinearLayout(getApplicationContext());
			mCardView.setLayoutParams(layoutParams);
			mCardView.setOrientation(LinearLayout.VERTICAL);
			mLayout.addView(mCardView);
	
			mWeiboView = new LinearLayout(getApplicationContext());
			mWeiboView.setLayoutParams(layoutParams);
			mWeiboView.setOrientation(LinearLayout.VERTICAL);
			mLayout.addView(mWeiboView);
	
			mPicListView = new LinearLayout(getApplicationContext());
			mPicListView.setLayoutParams(layoutParams);
			mPicListView.setOrientation(LinearLayout.VERTICAL);
			mLayout.addView(mPicListView);
	
			mBookAndPlaceView = new LinearLayout(getApplicationContext());
			mBookAndPlaceView.setLayoutParams(layoutParams);
			mBookAndPlaceView.setOrientation(LinearLayout.VERTICAL);
			mLayout.addView(mBookAndPlaceView);
		// The ScrollView takes mLayout as its single child.
		mScrollView.addView(mLayout);

		// 最受欢迎名人
		mLoadingView = mPraiseView.findViewById(R.id.celebrity_loading_view);
		// Adapter over mPraiseItemDataList, which stays null until the first praise load finishes.
		mAdapter = new CelebrityListAdapter();
		mLikeTypeListView = (ListView) mPraiseView
				.findViewById(R.id.celebrity_list_view);

		// The praise pane gets its own inflated copy of the header, added as a list header so it
		// scrolls with the rows.
		View praiseTopView = mInflater.inflate(R.layout.vw_media_top, null);
		TextView praiseTitleView = (TextView) praiseTopView
				.findViewById(R.id.title);
		TextView praiseDescView = (TextView) praiseTopView
				.findViewById(R.id.desc);
		ImageView praiseHeadView = (ImageView) praiseTopView
				.findViewById(R.id.head_img);
		mPraiseNumView = (TextView) praiseTopView.findViewById(R.id.num);
		mPraiseNumView.setVisibility(View.GONE);
		
		mPraiseSubView = praiseTopView.findViewById(R.id.subscribe);
		
		// Same starting look as the info-pane button, including the forced look for 1006.
		if (mDataCenter.isMySection(mSectionId)) {
			mPraiseSubView.setBackgroundResource(R.drawable.button_subscribed_for_mediapage);
		} else {
			mPraiseSubView.setBackgroundResource(R.drawable.vw_media_top_subscribe);
		}
		if (mSectionId.equals("1006")) {
			mPraiseSubView.setBackgroundResource(R.drawable.vw_media_top_subscribe);
		}
		// Same toggle as the info-pane button: all three buttons, the persisted list and
		// DataCenter change together.
		mPraiseSubView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mSectionId.equals("1006")) {
					if (mDataCenter.isMySection(mSectionId)) {
						mSubView.setBackgroundResource(R.drawable.vw_media_top_subscribe);
						mPraiseSubView.setBackgroundResource(R.drawable.vw_media_top_subscribe);
						mFriendSubView.setBackgroundResource(R.drawable.vw_media_top_subscribe);
						LinkedList<String> subList = Util.getSubscribedSectionList(
								getApplicationContext(), "user");
						if (subList.contains(mSectionId)) {
							subList.remove(mSectionId);
							Util.saveSubscribedSectionList(getApplicationContext(),
									"user", subList);
							mDataCenter.deleteSubscribedSectionById(mSectionId);
						}
					} else {
						mSubView.setBackgroundResource(R.drawable.button_subscribed_for_mediapage);
						mPraiseSubView.setBackgroundResource(R.drawable.button_subscribed_for_mediapage);
						mFriendSubView.setBackgroundResource(R.drawable.button_subscribed_for_mediapage);
						LinkedList<String> subList = Util.getSubscribedSectionList(
								getApplicationContext(), "user");
						subList.addLast(mSectionId);
						Util.saveSubscribedSectionList(getApplicationContext(),
								"user", subList);
						mDataCenter.addSubcribedSection(mSection);
					}
				}
			}
		});
		
		// The description and name are passed through convertToPureText before display.
		praiseDescView.setText(com.sina.wboard.util.Util.convertToPureText(mediaDesc));
		praiseTitleView.setText(com.sina.wboard.util.Util.convertToPureText(mediaTitle));
		
		View praiseInfoTabView = praiseTopView.findViewById(R.id.info);
		// Returns to the info pane by hiding both list panes.
		praiseInfoTabView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mScrollView.setVisibility(View.VISIBLE);
				mPraiseView.setVisibility(View.GONE);
				mFriendView.setVisibility(View.GONE);
			}
		});
		
		// Moves from the praise pane to the friend pane, loading friend rows only if none are
		// shown.
		View praiseFriendTabView = praiseTopView.findViewById(R.id.friend);
		praiseFriendTabView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!dataCenter.isStringNull(mNum)){
					mFriendNumView.setVisibility(View.VISIBLE);
					mFriendNumView.setText(mNum+"人订阅");
				}
				mScrollView.setVisibility(View.GONE);
				mPraiseView.setVisibility(View.GONE);
				mFriendView.setVisibility(View.VISIBLE);
				updateFriendReading();
			}
		});
		
		mImageFetcher.loadImage(mediaHeadUrl, praiseHeadView);
		
		// The header is added before setAdapter, which older Android ListView versions require.
		mLikeTypeListView.addHeaderView(praiseTopView);
		mLikeTypeListView.setAdapter(mAdapter);

		mLikeTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header, so rows sit at 1 to getCount(); with 3 rows, position
				// 2 opens the scheme of mPraiseItemDataList.get(1), while the header itself does
				// nothing.
				if (position < mAdapter.getCount() + 1 && position != 0) {
					Uri uri = Uri.parse(mPraiseItemDataList.get(position - 1).getScheme());
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
					overridePendingTransition(R.anim.activity_enter,
							R.anim.activity_exit);
				}
			}
		});
		mLikeTypeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mListViewScrollerState = scrollState;
				if (mImageFetcher != null) {
					// During a fling both fetchers pause so rows scroll without image work; any
					// other state resumes them.
					if (scrollState == SCROLL_STATE_FLING) {
						mImageFetcher.setPauseWork(true);
						mPraiseImageFetcher.setPauseWork(true);
					} else {
						mImageFetcher.setPauseWork(false);
						mPraiseImageFetcher.setPauseWork(false);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// 关注用户的最新阅读
		mLoadMoreView = mInflater.inflate(R.layout.vw_load_more_view_1, null);
		// Spinner shown while the first friends-article request runs.
		mFriendLoadingView = findViewById(R.id.friendreading_loading_view);
		mLoadingViewFooter = mLoadMoreView.findViewById(R.id.loading_view);
		mLoadMoreButton = mLoadMoreView.findViewById(R.id.load_more_view);
		
		mListView = (ListView) findViewById(R.id.media_friends_list_view);
		// The footer is also added before setAdapter; it is kept GONE until data arrives.
		mListView.addFooterView(mLoadMoreView);

		View friendTopView = mInflater.inflate(R.layout.vw_media_top, null);
		TextView friendTitleView = (TextView) friendTopView
				.findViewById(R.id.title);
		TextView friendDescView = (TextView) friendTopView
				.findViewById(R.id.desc);
		ImageView friendHeadView = (ImageView) friendTopView
				.findViewById(R.id.head_img);
		
		mFriendNumView = (TextView) friendTopView.findViewById(R.id.num);
		mFriendNumView.setVisibility(View.GONE);
		// mNum is set only by SectionNumTask, which init starts after findViews returns, so it has
		// not reported yet here; the tab click handlers set this text again later.
		if(!dataCenter.isStringNull(mNum)){
			mFriendNumView.setText(mNum+"人订阅");
		}
		
		// Starting look follows the same rule as the other two buttons.
		mFriendSubView = friendTopView.findViewById(R.id.subscribe);
		if (mDataCenter.isMySection(mSectionId)) {
			mFriendSubView.setBackgroundResource(R.drawable.button_subscribed_for_mediapage);
		} else {
			mFriendSubView.setBackgroundResource(R.drawable.vw_media_top_subscribe);
		}
		if (mSectionId.equals("1006")) {
			mFriendSubView.setBackgroundResource(R.drawable.vw_media_top_subscribe);
		}
		// Same toggle again, so any of the three buttons leaves all three in step.
		mFriendSubView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mSectionId.equals("1006")) {
					if (mDataCenter.isMySection(mSectionId)) {
						mSubView.setBackgroundResource(R.drawable.vw_media_top_subscribe);
						mPraiseSubView.setBackgroundResource(R.drawable.vw_media_top_subscribe);
						mFriendSubView.setBackgroundResource(R.drawable.vw_media_top_subscribe);
						LinkedList<String> subList = Util.getSubscribedSectionList(
								getApplicationContext(), "user");
						if (subList.contains(mSectionId)) {
							subList.remove(mSectionId);
							Util.saveSubscribedSectionList(getApplicationContext(),
									"user", subList);
							mDataCenter.deleteSubscribedSectionById(mSectionId);
						}
					} else {
						mSubView.setBackgroundResource(R.drawable.button_subscribed_for_mediapage);
						mPraiseSubView.setBackgroundResource(R.drawable.button_subscribed_for_mediapage);
						mFriendSubView.setBackgroundResource(R.drawable.button_subscribed_for_mediapage);
						LinkedList<String> subList = Util.getSubscribedSectionList(
								getApplicationContext(), "user");
						subList.addLast(mSectionId);
						Util.saveSubscribedSectionList(getApplicationContext(),
								"user", subList);
						mDataCenter.addSubcribedSection(mSection);
					}
				}
			}
		});
		
		friendDescView.setText(com.sina.wboard.util.Util.convertToPureText(mediaDesc));
		friendTitleView.setText(com.sina.wboard.util.Util.convertToPureText(mediaTitle));
		
		// Returns to the info pane from the friend pane.
		View friendInfoTabView = friendTopView.findViewById(R.id.info);
		friendInfoTabView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mScrollView.setVisibility(View.VISIBLE);
				mPraiseView.setVisibility(View.GONE);
				mFriendView.setVisibility(View.GONE);
			}
		});
		
		View friendPraiseTabView = friendTopView.findViewById(R.id.praise);
		// Moves from the friend pane to the praise pane, loading praise rows only if none are
		// held.
		friendPraiseTabView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!dataCenter.isStringNull(mNum)){
					mPraiseNumView.setVisibility(View.VISIBLE);
					mPraiseNumView.setText(mNum+"人订阅");
				}
				mScrollView.setVisibility(View.GONE);
				mPraiseView.setVisibility(View.VISIBLE);
				mFriendView.setVisibility(View.GONE);
				getPraiseList();
			}
		});
		
		mImageFetcher.loadImage(mediaHeadUrl, friendHeadView);
		
		// Header first, so list positions here are also shifted by one.
		mListView.addHeaderView(friendTopView);
		mFriendAdapter = new FriendReadingListAdapter();
		mLoadMoreView.setVisibility(View.GONE);
		mListView.setAdapter(mFriendAdapter);

		// A click is ignored while the footer spinner is showing; otherwise the button is swapped
		// for the spinner and the next page is appended.
		mLoadMoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLoadingViewFooter.getVisibility() != View.VISIBLE) {
					mLoadMoreButton.setVisibility(View.GONE);
					mLoadingViewFooter.setVisibility(View.VISIBLE);
					loadMoreFriendReading();
				}
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions arrive with the header at 0; go2DetailPage skips it and subtracts one.
				if(position >= 0)
					try {
						go2DetailPage(position);
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		});
	}
	
	/**
	 * 跳转到内容页
	 */
	private void go2DetailPage(int position){
		// Position p reads row p - 1; any exception from the lookup, such as a footer position
		// past the end of the list, is printed and the click does nothing.
		if(position != 0){
			try {
				MediaFriendsArticleData mfad = mFriendReadingList.get(position-1);
				if(mfad != null){
					Intent intent = new Intent();
					intent.setClass(MediaMainActivity.this, MediaDetailPageActivity.class);
					intent.putExtra("article_id", mfad.getMediaArticle().getId_());
					intent.putExtra("section_id", mSectionId);
					startActivity(intent);
					// The same intent is also handed to the application object through setTowhere
					// after the activity starts.
					WboardApplication app = (WboardApplication)getApplication();
					app.setTowhere(intent);
					overridePendingTransition(R.anim.activity_enter,R.anim.activity_exit);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}				
		}
	}

	/**
	 * All four profile tasks share one params object carrying the section id and media uid;
	 * SectionNumTask instead gets a list holding only the section id, which arrives as params[0]
	 * in its doInBackground.
	 */
	public void init() {
		WeiboMediaParams params = new WeiboMediaParams();
		params.setSection_id(mSectionId);
		params.setMedia_uid(mMediaId);

		mCardTask = new MediaCardTask();
		mCardTask.execute(params);

		mWeiboTask = new MediaWeiboTask();
		mWeiboTask.execute(params);

		mPicListTask = new WeiboPicListTask();
		mPicListTask.execute(params);
		
		mLikeListTask = new LikeListTask();
		mLikeListTask.execute(params);
		
		ArrayList<String> numTaskParam = new ArrayList<String>();
		numTaskParam.add(mSectionId);
		mSectionNumTask = new SectionNumTask();
		mSectionNumTask.execute(numTaskParam);
	}

	@Override
	protected void onDestroy() {
		// cancel(true) stops onPostExecute from running for tasks still in flight, so none of them
		// touches views after the activity is gone.
		cancelTask(mCardTask);
		cancelTask(mWeiboTask);
		cancelTask(mPicListTask);
		cancelTask(mLikeListTask);
		cancelTask(mSectionNumTask);
		cancelTask(mListTypeAsyncTask);
		cancelTask(mFriendsArticleAsyncTask);
		// Only mImageFetcher has a cache to close; the praise fetcher was never given one.
		mImageFetcher.closeCache();
		super.onDestroy();
	}

	/**
	 * The null check covers the list tasks, which exist only after their tab has been opened.
	 */
	private void cancelTask(AsyncTask<?, ?, ?> task) {
		if (task != null) {
			task.cancel(true);
		}
	}

	/**
	 * Sets up the image fetcher with its memory and disk cache.
	 */
	private void initImageFetcher() {
		// The cache directory is relative and per section: section 42 gives 42 followed by the
		// separator and listthumbs; the memory cache is sized at a 0.25 fraction through
		// setMemCacheSizePercent.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				this, mSectionId + File.separator + IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(this, 0.25f);
		mImageFetcher = new ImageFetcher(this, -1);
		mImageFetcher.addImageCache(cacheParams);
		mImageFetcher.setImageFadeIn(false);
		// The praise fetcher gets no ImageCache here.
		mPraiseImageFetcher = new ImageFetcher(this, -1);
		mPraiseImageFetcher.setImageFadeIn(false);
	}

	private void getPraiseList() {
		// Fetches only when no praise rows are held; after a non-empty load later tab clicks reuse
		// the rows, while an empty or failed load is tried again on the next click.
		if (mPraiseItemDataList == null || mPraiseItemDataList.size() == 0) {
			try {
				WeiboMediaParams params = new WeiboMediaParams();
				params.setMedia_uid(mMediaId);
				params.setSection_id(mSectionId);
				mListTypeAsyncTask = new ListTypeAsyncTask(params);
				mListTypeAsyncTask.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String setFriendsCount(String strFriendsCount) {
		// Every 0 character in the friends_count string is replaced, not just the first; if the
		// resource read A0B and the count were 7, the result would be A7B.
		return getString(R.string.friends_count).replace("0", strFriendsCount);
	}

	public String setReadTime(String strReadTime) {
		long currentTime = Util.getCurrentTime();
		// strReadTime must parse as a long, since Long.valueOf runs before the zero check; exactly
		// "0" swaps in a fresh current time so the interval covers almost no time.
		long originTime = Long.valueOf(strReadTime);
		if(strReadTime.equals("0")){
			originTime = Util.getCurrentTime();
		}
		return Util.getArticleTimeLength(currentTime, originTime);
	}

	/**
	 * Binds friend rows from mFriendReadingList; a null list counts as empty.
	 */
	private class FriendReadingListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mFriendReadingList == null ? 0 : mFriendReadingList.size();
		}

		@Override
		public Object getItem(int position) {
			return mFriendReadingList == null ? null : mFriendReadingList
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (mFriendReadingList == null)
				return null;
			if (position < 0 || position >= mFriendReadingList.size())
				return null;
			// Views without a tag were never bound here and are inflated fresh; tagged ones are
			// reused with their ViewHolder.
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater.inflate(
						R.layout.vw_friendreading_item_activity, null);
			}
			updateView((MediaFriendsArticleData) getItem(position), convertView,
					position);
			return convertView;
		}

		private void updateView(MediaFriendsArticleData data, View convertView,
				int position) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				initViewHolder(holder, convertView);
			}
			// Storing the holder on the view is what lets getView recycle it and skip the
			// findViewById calls next time.
			convertView.setTag(holder);

			// Each field is set only if its view exists in the inflated layout.
			if (holder.nickName != null) {
				holder.nickName.setText(data.getMediaUser().getName());
			}
			if (holder.friendsCount != null) {
				holder.friendsCount.setText(setFriendsCount(data.getCount()));
			}
			if (holder.status != null) {
				holder.status.setText(R.string.already_read);
			}
			if (holder.title != null) {
				holder.title.setText(data.getMediaArticle().getTitle());
			}
			if (holder.time != null) {
				holder.time.setText(setReadTime(data.getTime()));
			}
			if (holder.sectionName != null) {
				holder.sectionName.setText(mediaTitle);
			}
			// Only the last row shows bot_line1, e.g. with 12 rows only position 11; the else
			// branch is needed because a recycled view may still show the line.
			if (position == getCount() - 1) {
				holder.bot_line1.setVisibility(View.VISIBLE);
			} else {
				holder.bot_line1.setVisibility(View.GONE);
			}
		}

		private void initViewHolder(ViewHolder holder, View convertView) {
			holder.title = (TextView) convertView
					.findViewById(R.id.friend_read_title);
			holder.time = (TextView) convertView
					.findViewById(R.id.last_read_time);
			holder.nickName = (TextView) convertView.findViewById(R.id.nickName);
			holder.sectionName = (TextView) convertView.findViewById(R.id.section_name);
			holder.status = (TextView) convertView.findViewById(R.id.status_read);
			holder.friendsCount = (TextView) convertView
					.findViewById(R.id.friends_count);
			holder.bot_line1 = (ImageView) convertView.findViewById(R.id.bot_line1);
		}

		/**
		 * Caches the row's child views so rebinding needs no lookups.
		 */
		class ViewHolder {
			TextView title;
			TextView time;
			TextView nickName;
			TextView sectionName;
			TextView status;
			TextView friendsCount;
			ImageView bot_line1;
		}
	}

	private void updateFriendReading() {
		// Sends only the section id, and runs only while no rows are shown, so switching tabs does
		// not reload a list already on screen.
		if (mFriendReadingList == null
				|| mFriendReadingList.size() == 0) {
			WeiboMediaParams params = new WeiboMediaParams();
			params.setSection_id(mSectionId);
			mFriendsArticleAsyncTask = new FriendsArticleAsyncTask(params);
			mFriendsArticleAsyncTask.execute();
		}
	}

	/**
	 * 加载显示更多好友的阅读
	 */
	private void loadMoreFriendReading() {
		// For later pages the spinner replaces the button while rows are copied; the click
		// listener already did the same before calling here.
		if (page != 0) {
			mLoadMoreButton.setVisibility(View.GONE);
			mLoadingViewFooter.setVisibility(View.VISIBLE);
		}

		// Worked example with pageSize 12 and 30 results: page 0 copies 0 to 11 and shows the
		// button, page 1 copies 12 to 23, page 2 sees 36 >= 30, copies 24 to 29 and hides the
		// footer controls. With 5 results page 0 already takes this branch.
		if ((page+1)*pageSize >= mUpdateList.size()) {
			for (int i = page*pageSize; i < mUpdateList.size(); i++) {
				mFriendReadingList.add(mUpdateList.get(i));
			}
			mLoadMoreButton.setVisibility(View.GONE);
			mLoadingViewFooter.setVisibility(View.GONE);
		} else {
			for (int i = page*pageSize; i < (page+1)*pageSize; i++) {
				mFriendReadingList.add(mUpdateList.get(i));
			}
			mLoadingViewFooter.setVisibility(View.GONE);
			mLoadMoreButton.setVisibility(View.VISIBLE);
		}
		// Advances even after the last page; by then the button is hidden so no further click
		// reaches here.
		page++;
	}

	/**
	 * Fetches the friends' reading list; getResult runs on the background thread, and a list
	 * result counts as success while anything else is read as an ErrorMsg.
	 */
	public class FriendsArticleAsyncTask extends AsyncTask<Object, Object, Object> {

		private WeiboMediaParams inputData;

		public FriendsArticleAsyncTask(WeiboMediaParams inputData) {
			this.inputData = inputData;
		}

		@Override
		protected Object doInBackground(Object... token) {
			WeiboMediaFriendsArticleCommand wmfac = new WeiboMediaFriendsArticleCommand(
					getApplicationContext());
			wmfac.initWithTarget(inputData);
			return wmfac.getResult();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// On success the footer and its button are shown; a non-empty result restarts the
			// visible list with one page from mUpdateList, and the footer is re-added only if the
			// list has none.
			if (result instanceof ArrayList) {
				mFriendLoadingView.setVisibility(View.GONE);
				mLoadingViewFooter.setVisibility(View.GONE);
				mLoadMoreButton.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.VISIBLE);
				mLoadMoreView.setVisibility(View.VISIBLE);
				mUpdateList = (ArrayList<MediaFriendsArticleData>) result;
				if (!mUpdateList.isEmpty()) {
					if (mFriendReadingList != null) {
						mFriendReadingList.clear();
						loadMoreFriendReading();
					} else {
						mFriendReadingList = new ArrayList<MediaFriendsArticleData>();
						loadMoreFriendReading();
					}
					if(mListView.getFooterViewsCount() == 0){
						mListView.addFooterView(mLoadMoreView);
					}
				}
				// Called on every success, so even an empty result refreshes the list.
				mFriendAdapter.notifyDataSetChanged();
			} else {
				// On failure both spinners are hidden and the list is shown as it was; the footer
				// keeps its earlier visibility.
				ErrorMsg msg = (ErrorMsg) result;
				mFriendLoadingView.setVisibility(View.GONE);
				mLoadingViewFooter.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * <p>
	 * 异步加载喜欢的媒体types
	 * </p>
	 * 
	 */
	public class ListTypeAsyncTask extends AsyncTask<Object, Object, Object> {

		private WeiboMediaParams inputData;

		public ListTypeAsyncTask(WeiboMediaParams inputData) {
			this.inputData = inputData;
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Fetches the praise list with the media uid and section id from getPraiseList.
			WeiboListTypeCommand wltc = new WeiboListTypeCommand(MediaMainActivity.this.getApplicationContext());
			wltc.initWithTarget(inputData);
			return wltc.getResult();
		}

		@Override
		protected void onPostExecute(Object result) {
			mLoadingView.setVisibility(View.GONE);
			// A fresh list is assigned before the type check, so a failed load leaves it empty and
			// getPraiseList tries again on the next tab click; on success it ends up holding the
			// array items in order.
			mPraiseItemDataList = new ArrayList<PraiseItemData>();
			if (result instanceof PraiseItemData[]) {
				PraiseItemData[] itemData = (PraiseItemData[]) result;
				if (mPraiseItemDataList != null
						&& !mPraiseItemDataList.isEmpty()) {
					mPraiseItemDataList.clear();

					for (int i = 0; i < itemData.length; i++) {
						mPraiseItemDataList.add(itemData[i]);
					}
				} else {
					mPraiseItemDataList = new ArrayList<PraiseItemData>();
					for (int i = 0; i < itemData.length; i++) {
						mPraiseItemDataList.add(itemData[i]);
					}
				}
				// The adapter is refreshed whenever the data changes, in any scroll state.
				mAdapter.notifyDataSetChanged();
				loadok = true;
			} else {
				// Duration 0 is Toast.LENGTH_SHORT.
				Toast.makeText(MediaMainActivity.this.getApplicationContext(),
						R.string.network_error_no_connection, 0).show();
			}
		}
	}

	/**
	 * Binds praise rows from mPraiseItemDataList, with a null list counting as empty.
	 */
	private class CelebrityListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPraiseItemDataList == null ? 0 : mPraiseItemDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mPraiseItemDataList == null ? null
					: (PraiseItemData) mPraiseItemDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (mPraiseItemDataList == null)
				return null;
			if (position < 0 || position >= mPraiseItemDataList.size()) {
				return null;
			}
			// Untagged views are inflated fresh; tagged ones are reused.
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater.inflate(
						R.layout.vw_support_list_item, null);
			}
			updateView((PraiseItemData) getItem(position), convertView, position);
			return convertView;
		}

		private void updateView(PraiseItemData data, View convertView, int position) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				initViewHolder(holder, convertView);
			}
			convertView.setTag(holder);

			if (holder.image != null) {
				// The URL is stored as the image's tag before loading starts.
				holder.image.setTag(data.getPic());
				
				getBitmap(data.getPic(), holder.image);
			}
			if (holder.text != null) {
				holder.text.setText(data.getTitle_sub());
			}
			if (holder.desc != null) {
				// desc1 is shown when non-null, otherwise desc2.
				holder.desc.setText(data.getDesc1() != null ? data.getDesc1() : data.getDesc2());
			}
		}

		private void initViewHolder(ViewHolder holder, View convertView) {
			holder.image = (ImageView) convertView
					.findViewById(R.id.support_item_icon);
			holder.text = (TextView) convertView
					.findViewById(R.id.support_item_title);
			holder.desc = (TextView) convertView
					.findViewById(R.id.support_item);
		}

		class ViewHolder {
			ImageView image;
			TextView text;
			TextView desc;
		}

	}
	
	/**
	 * Runs for every bound row, so the settings below are applied each time; the 40 dip size is
	 * converted to pixels first.
	 */
	private void getBitmap(String url, ImageView imageView){
		// These setters change only the fetcher used for praise list rows.
		mPraiseImageFetcher.setLoadingImage(R.drawable.face_small_reading);
		mPraiseImageFetcher.setImageSize(Util.dip2px(getApplicationContext(), 40.0f));
		mPraiseImageFetcher.setRound(8.0f);
		mPraiseImageFetcher.loadImage(url, imageView);
	}
	
	/**
	 * Whatever initWithTarget returns is passed on and treated as the command in onPostExecute,
	 * where getResult is read on the UI thread; params[0] is the shared WeiboMediaParams.
	 */
	class LikeListTask extends AsyncTask<Object, Object, Object>{

		@Override
		protected Object doInBackground(Object... params) {
			TNF_Command command = new WeiboLikelistCommand(getApplicationContext());
			return command.initWithTarget(params[0]);
		}

		@Override
		protected void onPostExecute(Object obj) {
			TNF_Command command = (TNF_Command) obj;
			Object result = command.getResult();
			// A map result may hold place and book PraiseData entries; each one is shown as a
			// title row plus one item row. Any other result adds nothing.
			if(result instanceof HashMap){
				HashMap<String, Object> map = (HashMap<String, Object>) result;
				if(map.get("place") != null){
					PraiseData placeData = (PraiseData) map.get("place");
					String placeTotal = placeData.getCount();
					PraiseItemData item = placeData.getPraiseItem();
					// The count must be a decimal integer string, since Integer.parseInt throws
					// otherwise; a count of 0 or an absent item leaves the place block out.
					if(item != null && Integer.parseInt(placeTotal) > 0){
						View locTitleView = mInflater.inflate(R.layout.vw_media_single_title, null);
						TextView locTitle = (TextView) locTitleView.findViewById(R.id.tag);
						locTitle.setText(placeTotal+"个赞过的地点");
						mBookAndPlaceView.addView(locTitleView);
						
						View locView = mInflater.inflate(R.layout.vw_media_praise_location, null);
						TextView title = (TextView) locView.findViewById(R.id.title);
						TextView loc = (TextView) locView.findViewById(R.id.loc);
						TextView num = (TextView) locView.findViewById(R.id.num);
						title.setText(item.getTitle_sub());
						loc.setText(item.getDesc1());
						num.setText(item.getDesc2()+"人赞过");
						ImageView locPic = (ImageView) locView.findViewById(R.id.cover);
						mImageFetcher.loadImage(item.getPic(), locPic);
						// Opens the liked-places page in the Weibo app for mMediaId, falling back
						// to a web page when starting it throws.
						locView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									Uri uri = Uri.parse("sinaweibo://pageproductlist?pageid=100505"+mMediaId+"&cardid=WEIBO_SECOND_PROFILE_LIKE_PLACE");
									startActivity(new Intent(Intent.ACTION_VIEW, uri));
								} catch (Exception e) {
									Uri uri = Uri.parse("http://app.sina.com.cn/appdetail.php?appID=84560");
									startActivity(new Intent(Intent.ACTION_VIEW, uri));
								}
							}
						});
						mBookAndPlaceView.addView(locView);
					}
				}
				
				if(map.get("book") != null){
					PraiseData bookData = (PraiseData) map.get("book");
					String bookTotal = bookData.getCount();
					PraiseItemData item = bookData.getPraiseItem();
					// Same rule as places: a decimal count above 0 and a present item are both
					// required.
					if(item != null && Integer.parseInt(bookTotal) > 0){
						View bookTitleView = mInflater.inflate(R.layout.vw_media_single_title, null);
						TextView bookTitle = (TextView) bookTitleView.findViewById(R.id.tag);
						bookTitle.setText(bookTotal+"本赞过的图书");
						mBookAndPlaceView.addView(bookTitleView);
						
						View bookView = mInflater.inflate(R.layout.vw_media_praise_location, null);
						TextView title = (TextView) bookView.findViewById(R.id.title);
						TextView loc = (TextView) bookView.findViewById(R.id.loc);
						TextView num = (TextView) bookView.findViewById(R.id.num);
						title.setText(item.getTitle_sub());
						loc.setText(item.getDesc1());
						num.setText(item.getDesc2()+"人赞过");
						// Opens the liked-books page in the Weibo app, with the same web fallback.
						bookView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									Uri uri = Uri.parse("sinaweibo://pageproductlist?pageid=100505"+mMediaId+"&cardid=WEIBO_SECOND_PROFILE_LIKE_BOOK");
									startActivity(new Intent(Intent.ACTION_VIEW, uri));
								} catch (Exception e) {
									Uri uri = Uri.parse("http://app.sina.com.cn/appdetail.php?appID=84560");
									startActivity(new Intent(Intent.ACTION_VIEW, uri));
								}
							}
						});
						ImageView bookPic = (ImageView) bookView.findViewById(R.id.cover);
						mImageFetcher.loadImage(item.getPic(), bookPic);
						mBookAndPlaceView.addView(bookView);
					}
				}
			} 
		}
	}
	
	class WeiboPicListTask extends AsyncTask<Object, Object, Object>{

		@Override
		protected Object doInBackground(Object... params) {
			// Fetches the profile photos with the shared params.
			TNF_Command command = new WeiboMediaProfilePhotosCommand(getApplicationContext());
			return command.initWithTarget(params[0]);
		}

		@Override
		protected void onPostExecute(Object obj) {
			TNF_Command command = (TNF_Command) obj;
			Object result = command.getResult();
			if(result instanceof MediaProfilePhotosListData){
				MediaProfilePhotosListData picList = (MediaProfilePhotosListData) result;
				if(picList != null){
					String picTotal = picList.getCount();
					View picTitleView = mInflater.inflate(R.layout.vw_media_single_title, null);
					TextView picTitle = (TextView) picTitleView.findViewById(R.id.tag);
					picTitle.setText(picTotal+"张照片");
					mPicListView.addView(picTitleView);
					
					View picView = mInflater.inflate(R.layout.vw_media_weibo_pic_list, null);
					mPicListView.addView(picView);
					// The listener sits on the whole photo container, so the title and all
					// thumbnails open the photo list.
					mPicListView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								Uri uri = Uri.parse("sinaweibo://pagephotolist?pageid=100505"+mMediaId+"&cardid=WEIBO_SECOND_PROFILE_PHOTOS");
								startActivity(new Intent(Intent.ACTION_VIEW, uri));
							} catch (Exception e) {
								Uri uri = Uri.parse("http://app.sina.com.cn/appdetail.php?appID=84560");
								startActivity(new Intent(Intent.ACTION_VIEW, uri));
							}
						}
					});
					ArrayList<MediaProfilePhoto> list = picList.getPics();
					// Up to five thumbnails fill fixed slots in order; each slot needs the list to
					// reach its index and a small URL that isStringNull rejects as not empty. With
					// 3 photos the first three slots load and the fourth and fifth keep the
					// inflated layout.
					if(list != null && list.size() > 0){
						if(!dataCenter.isStringNull(list.get(0).getPic_small())){
							ImageView firstPic = (ImageView) picView.findViewById(R.id.firstPic);
							mImageFetcher.loadImage(list.get(0).getPic_small(), firstPic);
						}
						if(list.size() > 1 && !dataCenter.isStringNull(list.get(1).getPic_small())){
							ImageView secondPic = (ImageView) picView.findViewById(R.id.secondPic);
							mImageFetcher.loadImage(list.get(1).getPic_small(), secondPic);
						}
						if(list.size() > 2 && !dataCenter.isStringNull(list.get(2).getPic_small())){
							ImageView thirdPic = (ImageView) picView.findViewById(R.id.thirdPic);
							mImageFetcher.loadImage(list.get(2).getPic_small(), thirdPic);
						}
						if(list.size() > 3 && !dataCenter.isStringNull(list.get(3).getPic_small())){
							ImageView fourthPic = (ImageView) picView.findViewById(R.id.fourthPic);
							mImageFetcher.loadImage(list.get(3).getPic_small(), fourthPic);
						}
						if(list.size() > 4 && !dataCenter.isStringNull(list.get(4).getPic_small())){
							ImageView fifthPic = (ImageView) picView.findViewById(R.id.fifthPic);
							mImageFetcher.loadImage(list.get(4).getPic_small(), fifthPic);
						}
					}

				}
			} 
		}
	}
	
	class MediaWeiboTask extends AsyncTask<Object, Object, Object>{

		@Override
		protected Object doInBackground(Object... params) {
			// Fetches the account's recent posts with the shared params.
			TNF_Command command = new WeiboMediaUpdateCommand(getApplicationContext());
			return command.initWithTarget(params[0]);
		}

		@Override
		protected void onPostExecute(Object obj) {
			TNF_Command command = (TNF_Command) obj;
			Object result = command.getResult();
			if(result instanceof HashMap){
				HashMap<String, Object> map = (HashMap<String, Object>) result;
				// The map must hold a total string and a non-null status_list, which the loop
				// dereferences.
				String totalWeibo = (String) map.get("total");
				final ArrayList<com.sina.wboard.dataCenterDefine.Status> statusList = (ArrayList<com.sina.wboard.dataCenterDefine.Status>) map.get("status_list");
				View weiboTitleView = mInflater.inflate(R.layout.vw_media_single_title, null);
				TextView title = (TextView) weiboTitleView.findViewById(R.id.tag);
				title.setText(totalWeibo+"条微博");
				mWeiboView.addView(weiboTitleView);
				
				// Rows go item, spacer, item and so on with no spacer after the last; three
				// statuses give item, spacer, item, spacer, item.
				if(statusList.size() > 0){
					for(int i=0;i<statusList.size(); i++){
						// A final copy of the index so each click listener opens its own status.
						final int position = i;
						if(i != statusList.size() - 1){
							// The spacer reuses the title layout with its text hidden; it is added
							// after its item further down.
							View lineView = mInflater.inflate(R.layout.vw_media_single_title, null);
							TextView titleView = (TextView) lineView.findViewById(R.id.tag);
							titleView.setVisibility(View.GONE);
							
							final WeiboListItemView item = new WeiboListItemView(getApplicationContext(), null, statusList.get(i));
							mWeiboView.addView(item);
							
							item.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									try {
										Uri uri = Uri.parse("sinaweibo://detail/?mblogid="+statusList.get(position).getId_());
										startActivity(new Intent(Intent.ACTION_VIEW, uri));
									} catch (Exception e) {
										Uri uri = Uri.parse("http://app.sina.com.cn/appdetail.php?appID=84560");
										startActivity(new Intent(Intent.ACTION_VIEW, uri));
									}
								}
							});

							String imgUrl = "";
							ImageView img = item.getPic();
							// The image URL is read from the pic view's tag and loaded only when
							// WeiboListItemView has made the pic visible.
							if(item.getPic().getVisibility() == View.VISIBLE){
								imgUrl = (String) img.getTag();
							}
							if(!dataCenter.isStringNull(imgUrl)){
								mImageFetcher.loadImage(imgUrl, img);
							}

							mWeiboView.addView(lineView);
						}else{
							// The last status takes the same path without a following spacer.
							final WeiboListItemView item = new WeiboListItemView(getApplicationContext(), null, statusList.get(i));
							mWeiboView.addView(item);
							
							item.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									try {
										Uri uri = Uri.parse("sinaweibo://detail/?mblogid="+statusList.get(position).getId_());
										startActivity(new Intent(Intent.ACTION_VIEW, uri));
									} catch (Exception e) {
										Uri uri = Uri.parse("http://app.sina.com.cn/appdetail.php?appID=84560");
										startActivity(new Intent(Intent.ACTION_VIEW, uri));
									}
								}
							});
							
							String imgUrl = "";
							ImageView img = item.getPic();
							if(item.getPic().getVisibility() == View.VISIBLE){
								imgUrl = (String) img.getTag();
							}
							if(!dataCenter.isStringNull(imgUrl)){
								mImageFetcher.loadImage(imgUrl, img);
							}
						}
					}
				}

				// The more-weibo button always follows the list, even when it is empty.
				View moreWeibo = mInflater.inflate(R.layout.vw_media_common_button, null);
				TextView text2 = (TextView) moreWeibo.findViewById(R.id.content);
				text2.setText("查看更多微博");
				mWeiboView.addView(moreWeibo);
				
				View centerView = moreWeibo.findViewById(R.id.center_view);
				centerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Opens the full post list in the Weibo app, with the web fallback when
						// that throws.
						Uri uri = Uri.parse("sinaweibo://pageweibolist?pageid=100505"+mMediaId+"&cardid=WEIBO_SECOND_PROFILE_WEIBO");
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					} catch (Exception e) {
						Uri uri = Uri.parse("http://app.sina.com.cn/appdetail.php?appID=84560");
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
						}
					}
				});
			}
		}
	}
	
	class SectionNumTask extends AsyncTask<Object, Object, Object>{

		@Override
		protected Object doInBackground(Object... params) {
			// Fetches subscriber counts for the section ids in params[0].
			TNF_Command command = new SectionNumsCommand(getApplicationContext());
			return command.initWithTarget(params[0]);
		}

		@Override
		protected void onPostExecute(Object obj) {
			TNF_Command command = (TNF_Command) obj;
			Object result = command.getResult();
			if(result instanceof HashMap){
				// The map is keyed by section id, so only this page's entry is read.
				HashMap<String, String> map = (HashMap<String, String>) result;
				mNum = (String) map.get(mSectionId);
				// The info header count shows right away; the praise and friend headers read mNum
				// only on their next tab click.
				if(!dataCenter.isStringNull(mNum)){
					mNumView.setVisibility(View.VISIBLE);
					mNumView.setText(mNum+"人订阅");
				}
			}
		}
	}
	
	class MediaCardTask extends AsyncTask<Object, Object, Object>{

		@Override
		protected Object doInBackground(Object... params) {
			// Fetches the account's article cards with the shared params.
			TNF_Command command = new WeiboMediaCardCommand(getApplicationContext());
			return command.initWithTarget(params[0]);
		}

		@Override
		protected void onPostExecute(Object obj) {
			TNF_Command command = (TNF_Command) obj;
			Object result = command.getResult();
			if(result instanceof MediaCardListData){
				// Success reveals the enter-weibo button that findViews hid.
				mEnterHisWeiboView.setVisibility(View.VISIBLE);
				MediaCardListData data = (MediaCardListData) result;
				mTotalCard = data.getTotal();
				CardView cardView = new CardView(getBaseContext(), data, true);
				ArrayList<View> itemViews = cardView.getItemViews();
				for(int i=0; i<itemViews.size(); i++){
					View view = itemViews.get(i);
					// Each item view carries its MediaCardArticle as its tag; the final local lets
					// its listener open that article in DetailPageActivity.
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
				// The card's views are attached to mCardView in the order CardView returns them.
				for(int i=0; i<cardView.getViews().size(); i++){
					mCardView.addView((View) cardView.getViews().get(i));
				}
				// Images are loaded per entry of CardView's ImageView to URL map, in the map's
				// iteration order.
				HashMap<ImageView, String> map = cardView.getPicMap();
				if(map.size() > 0){
					Iterator<Map.Entry<ImageView, String>> iter = map.entrySet().iterator();
					while(iter.hasNext()){
						Map.Entry<ImageView, String> entry = iter.next();
						ImageView key = entry.getKey();
						String value = entry.getValue();
						mImageFetcher.loadImage(value, key);
					}
				}
				
				View moreInfo = mInflater.inflate(R.layout.vw_media_common_button, null);
				View parentView = moreInfo.findViewById(R.id.common_more);
				TextView text = (TextView) moreInfo.findViewById(R.id.content);
				text.setText("查看更多热门信息");
				// Padding values are in pixels, matching the enter-weibo button set up in
				// findViews.
				parentView.setPadding(23, 12, 23, 0);
				mCardView.addView(moreInfo);
				// Opens MediaCardListActivity with the media and section ids to list all cards.
				moreInfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
		     			Intent intent = new Intent();
						intent.putExtra("media_id", mMediaId);
						intent.putExtra("section_id", mSectionId);
						intent.setClass(getApplicationContext(), MediaCardListActivity.class);
						startActivity(intent);
					}
				});
			}
		}
	}
}
