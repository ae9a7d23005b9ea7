/*
 * Shows the sections listed under one celebrity entry passed in the starting Intent, lets the user
 * subscribe to a section from its row, and opens a section's content when its row is tapped.
 * onCreate builds the adapter from the intent data, loads the saved subscribed-ID list or fetches
 * it with CelebrityDetailAsycnTask when none is saved, and requests subscriber counts into
 * mScoreList. A tap shows a loading dialog and picks a network or local load by comparing the
 * current time with a stored update time; network errors fall back to the local task.
 * mTaskCancelFlag is shared by the dialog, the lifecycle methods and every content task, and a set
 * flag stops a finished load from navigating.
 */
package com.sina.shiye.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.shiye.R;
import com.sina.shiye.controller.ATask;
import com.sina.shiye.controller.ITaskListener;
import com.sina.shiye.service.HomeAsyncHandler;
import com.sina.shiye.util.Util;
import com.sina.shiye.util.bitmapcache.ImageCache;
import com.sina.shiye.util.bitmapcache.ImageFetcher;
import com.sina.wboard.command.LocSectionUpdateCommand;
import com.sina.wboard.command.SectionDefaultCommand;
import com.sina.wboard.command.SectionGetCommand;
import com.sina.wboard.command.SectionLoadUpdateCommand;
import com.sina.wboard.command.SectionLoadUpdateDynamicCommand;
import com.sina.wboard.command.SectionNumsCommand;
import com.sina.wboard.command.SectionUpdateArticleIdCommand;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.DynamicSectionStatus;
import com.sina.wboard.dataCenterDefine.GetSectionArticleIdListMsg;
import com.sina.wboard.dataCenterDefine.GetSectionInfoMsg;
import com.sina.wboard.dataCenterDefine.Section;
import com.sina.wboard.dataCenterDefine.SectionCelebrity;
import com.sina.wboard.dataCenterDefine.SectionGetPostInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The activity is its own gesture listener so that a rightward fling can close it. Of the
 * async-handler callbacks, only onQueryComplete and OnTaskFinished do any work.
 */
public class CelebrityDetailActivity extends BaseTitleActivity implements HomeAsyncHandler.AsyncHandlerListener,
        ITaskListener, GestureDetector.OnGestureListener {

    private static final String TAG = "CelebrityDetailActivity";
    /**
     * Directory name handed to ImageCacheParams for the row icon cache.
     */
    private static final String IMAGE_CACHE_DIR = "thumbs";
    private WboardApplication mWboardApplication;
    /**
     * Compared with Section.getDisplay_type() to pick the target activity and to block loading in
     * no-picture mode.
     */
    private static final String VIDEO = "video";
    private static final String PHOTO = "photo";

    /**
     * Distance is in dp and is converted by Util.dip2px in onFling, while the velocity threshold
     * is compared with GestureDetector's raw velocity in pixels per second.
     */
    private final static int FLING_MIN_DISTANCE = 160;
    private final static int FLING_MIN_VELOCITY = 300;
    /**
     * Celebrity entry read from the "params" extra in initData; the token 22 result check also
     * reads its section count.
     */
    private SectionCelebrity mData;
    /**
     * Holds mTaskCancelFlag across mDialog.dismiss(), because the dismiss listener sets the flag
     * to true; restoring it afterwards keeps a dismiss made by a task from counting as a user
     * cancel.
     */
    private boolean flag;

    private CelebrityDetailAdapter mAdapter;
    private ListView mListView;
    private TextView mTitle;

    // 当前用户状态
    private String mLoginState;
    // 已订阅板块ID列表（主要用于判断是否已订阅）
    private LinkedList<String> mSubscribedSectionsIdList;
    /**
     * Maps a section ID to its subscriber-count text and is replaced as a whole by token 21 or 22
     * results; rows show a count only once the map is non-empty.
     */
    private HashMap<String, String> mScoreList;

    // ListView滚动状态
    private int mListViewScrollerState = 0;

    // 图片缓存
    private ImageFetcher mImageFetcher;

    // 详细异步操作模块(默认板块/当前订阅板块)
    private CelebrityDetailAsycnTask mCelebrityDetailAsycnTask;

    // 加载板块内容的Task
    private LoadSectionUpdateTask mSectionUpdateTask;
    // 加载动态内容的Task
    private LoadSectionUpdateDynamicTask mSectionUpdateDynamicTask;
    // 板块最新文章列表ID
    private UpdateArticleIdTask mSectionArticleIdLoadTask;
    // 本地加载板块内容的Task
    private LocSectionUpdateTask mSectionUpdateLocalTask;

    /**
     * ID of the most recently tapped section. Content tasks navigate only when their section still
     * matches it, so a late result from an earlier tap opens nothing.
     */
    private String mSelectedSectionId;

    // 加载动态内容时的对话框
    private Dialog mDialog;
    // 上下文
    private Context mContext;

    // 是否取消异步操作
    private boolean mTaskCancelFlag = false;

    /**
     * Receives every touch from dispatchTouchEvent; only onFling acts on what it detects.
     */
    private GestureDetector mDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化基本UI布局和页面View绑定
        initImageFetcher();
        // Used later by go2ComposeActivity's sibling call site in the same way: the application
        // object records the Intent of each launched section screen.
        mWboardApplication = (WboardApplication) getApplication();

        mAdapter = new CelebrityDetailAdapter();
        mListView = (ListView) findViewById(R.id.activity_celebrity_detail_list_view);
        mListView.setAdapter(mAdapter);

        // Both collections must exist before the adapter binds any row, because updateView and the
        // subscribe click handler read them without null checks; querySubscribeSectionsFromLocal
        // may later swap in a different list instance.
        mSubscribedSectionsIdList = new LinkedList<String>();
        mScoreList = new HashMap<String, String>();
        // Must be set before initData, which passes mContext to Util.getSubscribedSectionList when
        // ordering the sections.
        mContext = this;

        View leftView = mInflater.inflate(R.layout.vw_titlebar_left, null);
        setLeftView(leftView);

        // The login state has to be known before initData, because it selects which saved
        // subscription list decides the order of the rows.
        if (DataCenter.shareInstance().isUserLogin()) {
            mLoginState = "user";
        } else {
            mLoginState = "guest";
        }

        // 初始化数据
        initData();
        // 如果存在板块列表，取得板块ID列表
        querySubscribeSectionsFromLocal(mLoginState);
        // 查询各个板块的订阅数
        querySubscribedSectionsNumFromNetwork(mAdapter.getSectionList());

        // The detector constructor takes the activity as its OnGestureListener, so the gesture
        // callbacks at the end of this class receive the events.
        mDetector = new GestureDetector(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes image loading that onPause stopped with setExitTasksEarly(true).
        mImageFetcher.setExitTasksEarly(false);

        // Login state is read again because it may have changed while another screen was in front;
        // reloading the subscription list for that state makes the row buttons show subscriptions
        // made elsewhere.
        if (DataCenter.shareInstance().isUserLogin()) {
            mLoginState = "user";
        } else {
            mLoginState = "guest";
        }

        // Undoes the setEnabled(false) done by go2ComposeActivity, so rows can be tapped again
        // after the user returns.
        mListView.setEnabled(true);
        querySubscribeSectionsFromLocal(mLoginState);

        // Clears the cancel flag set in onPause so that the next tap can navigate.
        mTaskCancelFlag = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here also runs the dialog's dismiss listener; the flag is then set
        // explicitly, so that a load finishing while the activity is paused resets the flag
        // instead of starting a new activity.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mTaskCancelFlag = true;
        mImageFetcher.setExitTasksEarly(true);
        // Pushes pending image cache entries out before the activity may be stopped.
        mImageFetcher.flushCache();
    }

    /**
     * The refresh is posted through mUIHandler so that it runs on that handler's thread. It is
     * skipped while the list is scrolling; the scroll listener refreshes once scrolling becomes
     * idle.
     */
    @Override
    public void OnTaskFinished(int stateCode, ATask task, Object result) {
        // 通知界面更新
        mUIHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mListViewScrollerState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Row icons are fetched at 40 dp converted to pixels, drawn with a rounded radius of 8, and
     * kept in a memory cache limited to 0.25 of the share set by setMemCacheSizePercent.
     */
    private void initImageFetcher() {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(this, 0.25f);

        mImageFetcher = new ImageFetcher(this, Util.dip2px(this, 40));
        mImageFetcher.setLoadingImage(R.drawable.face_small_reading);
        mImageFetcher.setRound(8.0f);
        mImageFetcher.addImageCache(cacheParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each task that is still RUNNING is cancelled with interruption; tasks that are pending
        // or already finished are left alone. The image cache is closed and cleared only after
        // that.
        if (mCelebrityDetailAsycnTask != null) {
            if (mCelebrityDetailAsycnTask.getStatus() == AsyncTask.Status.RUNNING) {
                mCelebrityDetailAsycnTask.cancel(true);
            }
        }

        if (mSectionArticleIdLoadTask != null) {
            if (mSectionArticleIdLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
                mSectionArticleIdLoadTask.cancel(true);
            }
        }

        if (mSectionUpdateDynamicTask != null) {
            if (mSectionUpdateDynamicTask.getStatus() == AsyncTask.Status.RUNNING) {
                mSectionUpdateDynamicTask.cancel(true);
            }
        }

        if (mSectionUpdateLocalTask != null) {
            if (mSectionUpdateLocalTask.getStatus() == AsyncTask.Status.RUNNING) {
                mSectionUpdateLocalTask.cancel(true);
            }
        }

        if (mSectionUpdateTask != null) {
            if (mSectionUpdateTask.getStatus() == AsyncTask.Status.RUNNING) {
                mSectionUpdateTask.cancel(true);
            }
        }
        mImageFetcher.closeCache();
        mImageFetcher.clearCache();
    }

    /**
     * Only the query callback is forwarded to the base class; the insert, update, delete and login
     * callbacks below do nothing here.
     */
    @Override
    public void onQueryComplete(int token, Object data, Object result) {
        super.onQueryComplete(token, data, result);
    }

    @Override
    public void onInsertComplete(int token, Object data, int result) {
    }

    @Override
    public void onUpdateComplete(int token, Object data, int result) {
    }

    @Override
    public void onDeleteComplete(int token, Object result) {
    }

    @Override
    public void onLoginSuccessFinished(int actionCode, Object actionData) {
    }

    /**
     * Binds each Section to a category row holding an icon, a name, a subscriber count and a
     * subscribe button. The list is held by reference, and getCount reports 0 until one is set.
     */
    private class CelebrityDetailAdapter extends BaseAdapter {

        private ArrayList<Section> sectionList;

        /**
         * setList and setSectionList both keep the given list itself, so later changes to that
         * list show up after the next notifyDataSetChanged.
         */
        public void setList(ArrayList<Section> aList) {
            this.sectionList = aList;
        }

        public ArrayList<Section> getSectionList() {
            return this.sectionList;
        }

        public void setSectionList(ArrayList<Section> sectionList) {
			this.sectionList = sectionList;
		}

        public int getCount() {
            return sectionList == null ? 0 : sectionList.size();
        }

        public Object getItem(int position) {
            // Returns null while no list is set, and the item click handler checks for that null.
            return sectionList == null ? null : sectionList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled view is reused only when it already carries a tag, which updateView always
         * sets to a ViewHolder; any other view is replaced by a freshly inflated row. Positions
         * outside the list produce a null view.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if (sectionList != null && position >= 0 && position < sectionList.size()) {
                if (convertView == null || convertView.getTag() == null) {
                    convertView = mInflater.inflate(R.layout.vw_category_detail_list_item, null);
                }
                updateView((Section) getItem(position), convertView, position);
                view = convertView;
            }
            return view;
        }

        /**
         * Looks up the row's child views once per inflated row and caches them in the tag. Every
         * bind then resets the icon, the button state and click handler, the name and the count
         * for the section at this position.
         */
        private void updateView(Section data, View convertView, int position) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                initViewHolder(holder, convertView);
            }
            convertView.setTag(holder);

            if (holder.image != null) {
                getBitmap(data.getIcon(), holder.image);
            }

            if (holder.imgeBtn != null) {
                // A subscribed section shows the "added" icon with the button disabled; an
                // unsubscribed one gets the blue add icon, an enabled and visible button, and a
                // hidden sub text.
                if (mSubscribedSectionsIdList.contains(data.getId_())) {
                    holder.imgeBtn.setImageResource(R.drawable.icon_add_added);
                    holder.imgeBtn.setEnabled(false);
                } else {
                    holder.imgeBtn.setImageResource(R.drawable.button_section_add_blue);
                    holder.imgeBtn.setEnabled(true);
                    holder.imgeBtn.setVisibility(View.VISIBLE);
                    holder.sub.setVisibility(View.GONE);
                }

                // The listener is replaced on every bind, so a recycled row always acts on the
                // section it currently shows.
                holder.imgeBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {
                        // Caps subscriptions at 40 IDs: with 40 or more already saved, a warning
                        // dialog appears and nothing is added.
                        if (mSubscribedSectionsIdList.size()>= 40) {
                        	 AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                             builder.setTitle(R.string.warnning);
                             builder.setMessage(R.string.sub_too_much);
                             builder.setNeutralButton(R.string.user_know, new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialog, int which) {
                                     dialog.cancel();
                                 }
                             });
                             AlertDialog alert = builder.create();
                             alert.show();
						} else {
							if (!mSubscribedSectionsIdList.contains(data.getId_())) {
								// addSubscribeSection returns false when the ID is already
								// present, so the icon animation runs only for a real first
								// subscribe.
								if (addSubscribeSection(data.getId_(), data)) {
								   Animation fadeOut=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
								   
								   // The icon fades out, then its image is swapped to "added" and
								   // the button disabled when the fade-out ends, and then it fades
								   // back in.
								   fadeOut.setAnimationListener(new Animation.AnimationListener() {
									
				                	   @Override
				                	   public void onAnimationStart(Animation animation) {
				                	   }
				                	   @Override
				                	   public void onAnimationRepeat(Animation animation) {
				                	   }
				                	   @Override
				                	   public void onAnimationEnd(Animation animation) {
				                		   Animation fadeIn=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
				                		   ((ImageButton)v).setImageResource(R.drawable.icon_add_added);
										   v.setEnabled(false);	
				                		   v.startAnimation(fadeIn);
				                	   }
								   });
								   v.startAnimation(fadeOut);
							   }
							}  
						}
                       
                    }
                });
            }

            if (holder.text != null) {
                holder.text.setText(data.getName());
            }

            // 设置订阅数
            if (holder.desc != null && mScoreList != null && !mScoreList.isEmpty()) {
                Section score = mAdapter.getSectionList().get(position);
                holder.desc.setText(mScoreList.get(score.getId_())
                        + getString(R.string.subscribe_num));
            }
        }

        /**
         * All five children come from R.layout.vw_category_detail_list_item. A child missing from
         * the layout leaves its holder field null, and updateView skips null fields except sub.
         */
        private void initViewHolder(ViewHolder holder, View convertView) {
            holder.image = (ImageView) convertView.findViewById(R.id.category_detail_item_icon);
            holder.text = (TextView) convertView.findViewById(R.id.category_detail_item_title);
            holder.desc = (TextView) convertView.findViewById(R.id.category_detail_item_num);
            holder.imgeBtn = (ImageButton) convertView.findViewById(R.id.category_detail_item_btn);
            holder.sub = (TextView) convertView.findViewById(R.id.category_detail_item_sub_text);
        }

        class ViewHolder {
            ImageView image;
            TextView text;
            TextView desc;
            ImageButton imgeBtn;
            TextView sub;
        }
    }

    /**
     * 异步加载图片
     * 
     * @param url
     *            图片URL
     * @param imageView
     *            控件
     */
    private void getBitmap(String url, ImageView imageView) {
        // Loads through the shared ImageFetcher, which shows the face_small_reading placeholder
        // until the bitmap arrives and is paused during flings.
        mImageFetcher.loadImage(url, imageView);
    }

    /**
     * Sets the title from the celebrity name, fills the adapter with that entry's sections in
     * display order, and attaches the scroll and item click listeners.
     */
    private void initData() {
        // 接收上个Activity发来的参数
        mData = (SectionCelebrity) getIntent().getSerializableExtra("params");
        setTitleMiddle(mData.getName() + this.getString(R.string.famous_name_afterx));
        if (mData != null && mData.getSectionList() != null) {
            ArrayList<Section> sectionList = mData.getSectionList().getSections();
            LinkedList<String> mySections = Util.getSubscribedSectionList(mContext, mLoginState);
            ArrayList<Section> sections = new ArrayList<Section>();
            // 未订阅的板块排在前面，已订阅的板块排在后面
            int i;
            // Collects the sections whose IDs are not in the saved subscription list, keeping
            // their order. The remaining sections are then appended after them; for example A, B,
            // C with B subscribed becomes A, C, B.
            for (i = 0; i < sectionList.size(); i++) {
                if (mySections.indexOf(sectionList.get(i).getId_()) == -1) {
                    sections.add(sectionList.get(i));
                }
            }
            sectionList.removeAll(sections);
            sections.addAll(sectionList);
            sectionList = sections;

            // 去除ID为962和1556的板块
            i = 0;
            // The index advances only when a row is kept: after remove(i), the next element moves
            // down to index i and is checked at that index. For example 962, 962, 7 becomes 7
            // after two removals and one step.
            while (i < sectionList.size()) {
                if (!"962".equals(sectionList.get(i).getId_())
                        && !"1556".equals(sectionList.get(i).getId_())) {
                    i++;
                    continue;
                }
                sectionList.remove(i);
            }
            // The filtered list goes to the adapter, and the same adapter list is later used in
            // onCreate to request subscriber counts.
            mAdapter.setList(sectionList);
            if (mListViewScrollerState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                mAdapter.notifyDataSetChanged();
            }
        }

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 记录ListView滚动状态
                mListViewScrollerState = scrollState;
                // Data changes made during scrolling skip their refresh, and this idle refresh
                // applies them.
                if (mListViewScrollerState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 通知界面更新
                    mAdapter.notifyDataSetChanged();
                }

                if (mImageFetcher != null) {
                    // Image work pauses only during a fling; touch scrolling and idle both resume
                    // it.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                        mImageFetcher.setPauseWork(true);
                    } else {
                        mImageFetcher.setPauseWork(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Section section = (Section) mAdapter.getItem(position);
                // getItem returns null when no list is set, so a tap then does nothing.
                if (section != null) {
                    // 每点击一次Section设为false
                    mTaskCancelFlag = false;
                    mSelectedSectionId = section.getId_();
                    // Photo and video sections cannot be opened in no-picture mode; the user sees
                    // a toast and no load starts.
                    if (PHOTO.equals(section.getDisplay_type())
                            && DataCenter.shareInstance().isNo_pic_mode()) {
                        Toast.makeText(getApplicationContext(),
                                getResources().getText(R.string.no_permit_view_pic), 2000).show();
                    } else if (VIDEO.equals(section.getDisplay_type())
                            && DataCenter.shareInstance().isNo_pic_mode()) {
                        Toast.makeText(getApplicationContext(),
                                getResources().getText(R.string.no_permit_view_pic), 2000).show();
                    } else {
                        // A new dialog is created on each tap and stored in mDialog, which every
                        // content task dismisses when it finishes.
                        mDialog = new Dialog(CelebrityDetailActivity.this, R.style.WboardDialog);
                        mDialog.setContentView(R.layout.vw_section_load);
                        mDialog.setCanceledOnTouchOutside(false);
                        // Dialog取消时设置mTaskCancelFlag为true
                        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                mTaskCancelFlag = true;
                            }
                        });
                        ImageView cancelImage = (ImageView) mDialog
                                .findViewById(R.id.vw_section_load_cancel);
                        cancelImage.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                mDialog.dismiss();
                                mTaskCancelFlag = true;
                            }
                        });
                        mDialog.show();
                        // Starts the load only after the dialog is showing, because every
                        // completion path dismisses mDialog.
                        getSectionUpdate(section);
                    }
                }
            }
        });

    }

    /**
     * 跳转到具体Section对应的Activity
     * 
     * @param section
     *            所选的Section
     * @param list
     *            返回的列表数据
     */
    private void go2ComposeActivity(Section section, ArrayList<com.sina.wboard.dataCenterDefine.Status> list) {
        if (null != section) {
            // The list is disabled so a second tap cannot start another screen before this one
            // opens; onResume enables it again.
            mListView.setEnabled(false);
            Intent intent = new Intent();
            // 根据Section的DisplayType的不同设置Intent的跳转类
            if (section.getDisplay_type().equals(PHOTO)) {
                intent.setClass(this, PictureListActivity.class);
            } else if (VIDEO.equals(section.getDisplay_type())) {
                intent.setClass(this, VideoListActivity.class);
            } else {
                intent.setClass(this, ComposingActivity.class);
            }

            // The loaded status list travels with the section, so the target screen receives what
            // the task just loaded together with its ID, name, display type and login state.
            intent.putExtra("section", section);
            intent.putExtra("list", list);
            intent.putExtra("section_id", section.getId_());
            intent.putExtra("name", section.getName());
            intent.putExtra("display_type", section.getDisplay_type());
            if (DataCenter.shareInstance().isUserLogin()) {
                intent.putExtra("state", "user");
            } else {
                intent.putExtra("state", "guest");
            }

            startActivity(intent);
            WboardApplication app = (WboardApplication) getApplication();
            // Records the Intent just started on the application object.
            app.setTowhere(intent);

            overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
        }
    }

    /**
     * 添加订阅板块
     * 
     * @param id
     *            要添加的板块ID
     * @param section
     *            要添加的板块
     * @return 添加成功与否
     */
    private boolean addSubscribeSection(String id, Section section) {
        // Returns true only when the ID was new. In that case the whole ID list is saved for the
        // current login state and the section is added to DataCenter; a duplicate ID changes
        // nothing.
        boolean b = false;
        if (mSubscribedSectionsIdList.contains(id)) {
            b = false;
        } else {
            mSubscribedSectionsIdList.add(id);
            Util.saveSubscribedSectionList(this, mLoginState, mSubscribedSectionsIdList);
            DataCenter.shareInstance().addSubcribedSection(section);
            b = true;
        }
        return b;
    }

    /**
     * A non-empty saved list replaces the field object outright; the old list is cleared first.
     * With no saved list, guests fetch the default sections (token 7) and logged-in users fetch
     * their subscriptions (token 14); both results fill mSubscribedSectionsIdList in
     * onPostExecute.
     */
    private void querySubscribeSectionsFromLocal(String state) {
        LinkedList<String> list = Util.getSubscribedSectionList(this, state);
        if (list != null && !list.isEmpty()) {
            mSubscribedSectionsIdList.clear();
            mSubscribedSectionsIdList = list;
            if (mListViewScrollerState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            if ("guest".equals(state)) {
                queryDefaultSectionsFromNetwork();
            } else {
                querySubscribeSectionsFromNetwork();
            }
        }
    }

    /**
     * Requests the user's sections with force_init set to "1" and runs SectionGetCommand under
     * token 14.
     */
    private void querySubscribeSectionsFromNetwork() {
        SectionGetPostInfo sgpi = new SectionGetPostInfo();
        sgpi.setForce_init("1");
        mCelebrityDetailAsycnTask = new CelebrityDetailAsycnTask(sgpi);
        mCelebrityDetailAsycnTask.execute(14);
    }

    private void queryDefaultSectionsFromNetwork() {
        // Without a network the user gets a toast and no task starts, so the ID list stays as it
        // was and every row shows the add button.
        if (!Util.isNetworkConnected(this)) {
            // 网络环境相关提示
            Toast.makeText(this, getString(R.string.network_error_without_network),
                    Toast.LENGTH_SHORT).show();
        } else {
            ArrayList<String> inputdata = new ArrayList<String>();
            mCelebrityDetailAsycnTask = new CelebrityDetailAsycnTask(inputdata);
            mCelebrityDetailAsycnTask.execute(7);
        }
    }

    /**
     * Guests read the default section list and everyone else reads their own section list.
     */
    public List<String> getSubscribedList(String state) {
        return "guest".equals(state) ? Util
                .getDefaultSections(CelebrityDetailActivity.this) : Util
                .getMySections(CelebrityDetailActivity.this);
    }

    /**
     * Writes to the same store that getSubscribedList reads, chosen by the same "guest" test.
     */
    public void setSubscribedList(String state, LinkedList<String> aList) {
        if ("guest".equals(state)) {
            Util.saveDefaultSections(CelebrityDetailActivity.this, aList);
        } else {
            Util.saveMySections(CelebrityDetailActivity.this, aList);
        }
    }

    /**
     * Uses token 22, which accepts the returned counts only if they match the entry's section
     * count, and otherwise asks again under token 21.
     */
    private void querySubscribedSectionsNumFromLocal(List<Section> data) {
        ArrayList<String> sList = new ArrayList<String>();
        if (null != data && !data.isEmpty()) {
            for (Section s : data) {
                sList.add(s.getId_());
            }
            mCelebrityDetailAsycnTask = new CelebrityDetailAsycnTask(sList);
            mCelebrityDetailAsycnTask.execute(22);
        }
    }

    /**
     * Builds the ID list in adapter order and runs token 21. A null or empty section list starts
     * no task.
     */
    private void querySubscribedSectionsNumFromNetwork(ArrayList<Section> data) {
        ArrayList<String> sList = new ArrayList<String>();
        if (null != data && !data.isEmpty()) {
            for (Section s : data) {
                sList.add(s.getId_());
            }
            mCelebrityDetailAsycnTask = new CelebrityDetailAsycnTask(sList);
            mCelebrityDetailAsycnTask.execute(21);
        }
    }

    /**
     * One task class serves several queries, and the token passed to execute picks the command.
     * Each constructor fills only one input, and the other stays null. The activity keeps only the
     * latest instance, so onDestroy can cancel only the most recently started query.
     */
    public class CelebrityDetailAsycnTask extends AsyncTask<Object, Object, Object> {

        private int token;
        private ArrayList<String> inputData;
        private SectionGetPostInfo sgpi;

        public CelebrityDetailAsycnTask(ArrayList<String> inputData) {
            this.inputData = inputData;
        }

        public CelebrityDetailAsycnTask(SectionGetPostInfo sgpi) {
            this.sgpi = sgpi;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The token is stored in a field because onPostExecute, which runs on the UI thread
            // after this method, needs it to interpret the result.
            token = (Integer) params[0];
            Object result = null;
            switch (token) {
            case 14:
                SectionGetCommand sgc = new SectionGetCommand(CelebrityDetailActivity.this);
                sgc.initWithTarget(sgpi);
                result = sgc.getResult();
                break;
            case 22:
            // Tokens 21 and 22 run the same count command on the ID list; only the handling in
            // onPostExecute differs.
            case 21:
                SectionNumsCommand snc = new SectionNumsCommand(CelebrityDetailActivity.this);
                snc.initWithTarget(inputData);
                result = snc.getResult();
                break;
            case 7:
                SectionDefaultCommand sdc = new SectionDefaultCommand(CelebrityDetailActivity.this);
                // The default-section command takes no input; an unknown token yields null, which
                // onPostExecute ignores.
                sdc.initWithTarget(null);
                result = sdc.getResult();
                break;
            default:
                result = null;
                break;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result != null) {
                switch (token) {
                case 7:
                case 14:
                    // Only a non-empty list replaces the subscribed IDs; an empty list or any
                    // other type leaves the current IDs untouched.
                    if (result instanceof ArrayList<?> && !((ArrayList<?>) result).isEmpty()) {
                        mSubscribedSectionsIdList.clear();
                        for (Section s : ((ArrayList<Section>) result)) {
                            mSubscribedSectionsIdList.add(s.getId_());
                        }

                        if (mListViewScrollerState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 21:

                    // The map is replaced and the adapter refreshed right away, even during
                    // scrolling, unlike the ID-list path above.
                    if (result instanceof HashMap<?, ?>) {
                        if (null != mScoreList) {
                            mScoreList.clear();
                        }
                        mScoreList = (HashMap<String, String>) result;
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case 22:
                    if (result instanceof HashMap<?, ?>) {
                        // The map is accepted only when it has exactly one entry more than the
                        // entry's sections, so 5 sections need 6 entries. Any other size queries
                        // the network again for all of mData's sections under token 21.
                        if (!((HashMap<?, ?>) result).isEmpty()
                                && ((HashMap<?, ?>) result).size() - 1 == mData.getSectionList().getSections().size()) {
                            mScoreList = (HashMap<String, String>) result;
                            mAdapter.notifyDataSetChanged();
                        } else {
                            querySubscribedSectionsNumFromNetwork(mData.getSectionList()
                                    .getSections());
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * 加载板块更新的Task
     * 
     */
    private class LoadSectionUpdateTask extends AsyncTask<Object, Void, Object> {

        /**
         * params[0] is the token (560 when started from getSectionUpdateNetWork) and params[1] is
         * the GetSectionInfoMsg; data is kept so onPostExecute can recover the section.
         */
        private int token;
        private Object data;

        @Override
        protected Object doInBackground(Object... params) {
            this.token = (Integer) params[0];
            this.data = params[1];

            SectionLoadUpdateCommand sluc = new SectionLoadUpdateCommand(getApplicationContext());
            sluc.initWithTarget(data);

            return sluc.getResult();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * An ErrorMsg starts the local load and leaves the dialog showing for it. A list result is
         * ignored once when the cancel flag is set, which also resets the flag. Otherwise the
         * dialog is closed and a non-empty list for the still-selected section opens its screen.
         */
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // 网络操作错误时，加载本地缓存的板块内容
            if (result instanceof ErrorMsg) {
                Section section = ((GetSectionInfoMsg) data).getSection();
                getSectionUpdateLocal(section);
            } else if (result instanceof List) {
                // 如果标志为True取消异步操作
                if (mTaskCancelFlag) {
                    mTaskCancelFlag = false;
                } else {
                    if (((List<?>) result).size() > 0) {
                        Section section = ((GetSectionInfoMsg) data).getSection();
                        // The flag is saved and restored around dismiss so this task's own dismiss
                        // does not count as a user cancel.
                        flag = mTaskCancelFlag;
                        mDialog.dismiss();
                        mTaskCancelFlag = flag;
                        // 防止点击跳转的Activity发生变化
                        if (section.getId_().equals(mSelectedSectionId)) {
                            go2ComposeActivity(section, (ArrayList<com.sina.wboard.dataCenterDefine.Status>) result);
                        }
                    } else {
                        // An empty list just closes the dialog and opens nothing.
                        flag = mTaskCancelFlag;
                        mDialog.dismiss();
                        mTaskCancelFlag = flag;
                    }
                }

            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * 获取板块最新文章的ArticleID列表
     * 
     */
    private class UpdateArticleIdTask extends AsyncTask<Object, Void, Object> {

        private int token;
        private Object data;
        /**
         * Must be set through setSection before execute: the ArticleId message carries only the
         * section ID, and both the local fallback and the follow-up dynamic load need the whole
         * section.
         */
        private Section section;

        public void setSection(Section section) {
            this.section = section;
        }

        public Section getSection() {
            return this.section;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // params[0] is 0 and params[1] is the GetSectionArticleIdListMsg built in
            // getSectionUpdateNetWork.
            this.token = (Integer) params[0];
            this.data = params[1];

            SectionUpdateArticleIdCommand suaic = new SectionUpdateArticleIdCommand(
                    getApplicationContext());
            suaic.initWithTarget(data);

            return suaic.getResult();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (!isCancelled()) {
                // 网络操作错误时，加载本地缓存的板块内容
                if (result instanceof ErrorMsg) {
                    getSectionUpdateLocal(section);
                } else if (result instanceof List) {
                    // Chains into the dynamic content load, passing the number of returned article
                    // IDs as a string; for example 12 IDs become section count "12" for token 561.
                    int count = ((List<?>) result).size();
                    GetSectionInfoMsg param = new GetSectionInfoMsg();
                    param.setSection(section);
                    param.setSectionCount(String.valueOf(count));

                    mSectionUpdateDynamicTask = new LoadSectionUpdateDynamicTask();
                    mSectionUpdateDynamicTask.execute(561, param);
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * 加载动态的Task
     * 
     */
    private class LoadSectionUpdateDynamicTask extends AsyncTask<Object, Void, Object> {

        private int token;
        private Object data;

        @Override
        protected Object doInBackground(Object... params) {
            // params[1] is the GetSectionInfoMsg built in UpdateArticleIdTask with the section and
            // its article count.
            this.token = (Integer) params[0];
            this.data = params[1];

            SectionLoadUpdateDynamicCommand sludc = new SectionLoadUpdateDynamicCommand(
                    getApplicationContext());
            sludc.initWithTarget(data);

            return sludc.getResult();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Unlike LoadSectionUpdateTask, this closes the dialog before it checks the cancel flag,
         * so an empty list and a cancelled load end the same way.
         */
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // 网络操作错误时，加载本地缓存的板块内容
            if (result instanceof ErrorMsg) {
                Section section = ((GetSectionInfoMsg) data).getSection();
                getSectionUpdateLocal(section);
            } else if (result instanceof List) {
                flag = mTaskCancelFlag;
                mDialog.dismiss();
                mTaskCancelFlag = flag;
                // 如果标志为True取消异步操作
                if (mTaskCancelFlag) {
                    mTaskCancelFlag = false;
                } else {
                    if (((List<?>) result).size() > 0) {
                        Section section = ((GetSectionInfoMsg) data).getSection();
                        // 防止点击跳转的Activity发生变化
                        if (section.getId_().equals(mSelectedSectionId)) {
                            go2ComposeActivity(section, (ArrayList<com.sina.wboard.dataCenterDefine.Status>) result);
                        }
                    }
                }
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * 从本地加载板块内容的Task
     * 
     */
    private class LocSectionUpdateTask extends AsyncTask<Object, Void, Object> {

        private Object data;

        @Override
        protected Object doInBackground(Object... params) {

            try {
                // Delays the local load by 500 ms. An interrupt, such as cancel(true) from
                // onDestroy, is only printed, and loading then continues.
                Thread.sleep(500);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            // Only params[0] is used; getSectionUpdateLocal passes a GetSectionInfoMsg holding the
            // section.
            this.data = params[0];

            LocSectionUpdateCommand lsuc = new LocSectionUpdateCommand(getApplicationContext());
            lsuc.initWithTarget(data);

            return lsuc.getResult();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // The dialog is closed with the cancel flag preserved; the no-connection toast appears
            // only when the user has not already cancelled, and a set flag is consumed.
            if (result instanceof ErrorMsg) {
                // 无网络连接，且无本地缓存
                flag = mTaskCancelFlag;
                mDialog.dismiss();
                mTaskCancelFlag = flag;
                // 如果标志为True取消异步操作
                if (mTaskCancelFlag) {
                    mTaskCancelFlag = false;
                } else {
                    Toast.makeText(CelebrityDetailActivity.this, R.string.network_error_no_connection,
                            Toast.LENGTH_SHORT).show();
                }
            } else if (result instanceof List && data instanceof GetSectionInfoMsg) {
                flag = mTaskCancelFlag;
                mDialog.dismiss();
                mTaskCancelFlag = flag;
                // 如果标志为True取消异步操作
                if (mTaskCancelFlag) {
                    mTaskCancelFlag = false;
                } else {
                    if (((List<?>) result).size() > 0) {
                        Section section = ((GetSectionInfoMsg) data).getSection();
                        // 防止点击跳转的Activity发生变化
                        if (section.getId_().equals(mSelectedSectionId)) {
                            go2ComposeActivity(section, (ArrayList<com.sina.wboard.dataCenterDefine.Status>) result);
                        }
                    }
                }
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * 根据板块更新时间从网络或本地加载板块内容
     * 
     * @param section
     */
    private void getSectionUpdate(Section section) {
        // Dynamic sections (dynamic equal to "1") take their time from DynamicSectionStatus; all
        // others take it from DataCenter's section update time. A missing or empty time stays 0,
        // so the current time is always later and the network path runs. Only a stored time at or
        // after now, for example 6000 when now is 5000, loads from local data.
        Long currentTime = System.currentTimeMillis();
        // 获取板块更新的时间，判断应该去网络上请求还是本地加载

        String dynamic = section.getDynamic();
        Long updateTime = (long) 0;
        if (dynamic.equals("1")) {
            DynamicSectionStatus dSectionStatus = DataCenter.shareInstance()
                    .getOneDynamicSectionStatus(section.getId_());
            if (dSectionStatus != null && dSectionStatus.getTime() != null
                    && !dSectionStatus.getTime().equals("")) {
                updateTime = Long.valueOf(dSectionStatus.getTime());
            }

        } else {
            String sTime = DataCenter.shareInstance().getSectionUpdateTime(section.getId_());

            if (sTime != null && !sTime.equals("")) {
                updateTime = Long.valueOf(DataCenter.shareInstance().getSectionUpdateTime(
                        section.getId_()));
            }
        }

        if (currentTime > updateTime) {
            getSectionUpdateNetWork(section);
        } else {
            getSectionUpdateLocal(section);
        }

    }

    /**
     * 本地加载板块信息
     * 
     * @param section
     */
    private void getSectionUpdateLocal(Section section) {
        // Called on a tap and as the fallback from all three network tasks; the dialog shown at
        // tap time stays up until this task's onPostExecute closes it.
        mSectionUpdateLocalTask = new LocSectionUpdateTask();
        GetSectionInfoMsg param = new GetSectionInfoMsg();
        param.setSection(section);
        mSectionUpdateLocalTask.execute(param);

    }

    /**
     * 从网络获取板块信息
     * 
     * @param section
     */
    private void getSectionUpdateNetWork(Section section) {
        // Dynamic sections first fetch the article ID list (token 0), which then starts the
        // dynamic content task. Other sections run LoadSectionUpdateTask with token 560. Any
        // exception here is printed and no task starts.
        try {
            String dynamic = section.getDynamic();
            GetSectionInfoMsg param = new GetSectionInfoMsg();
            param.setSection(section);
            if (dynamic != null && dynamic.equals("1")) {
                mSectionArticleIdLoadTask = new UpdateArticleIdTask();
                GetSectionArticleIdListMsg aParam = new GetSectionArticleIdListMsg();
                aParam.setSection_id(section.getId_());
                mSectionArticleIdLoadTask.setSection(section);
                mSectionArticleIdLoadTask.execute(0,
                        aParam);
            } else {
                mSectionUpdateTask = new LoadSectionUpdateTask();
                mSectionUpdateTask.execute(560, param);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected View initContentView() {
        // The base class shows this inflated layout as the activity's content view.
        return mInflater.inflate(R.layout.activity_celebrity_detail, null);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // dispatchTouchEvent ignores these return values, so returning false here never stops a
        // touch from reaching the views.
        return false;
    }

    /**
     * Closes the screen on a rightward fling: the X distance must exceed 160 after Util.dip2px,
     * and the absolute X velocity must exceed 300. If the conversion gives 320, a 400-pixel swipe
     * at 500 closes the screen, while the same swipe at 200, or any leftward swipe, does not.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // 向右滑动返回上一页
        if ((e2.getX() - e1.getX()) > Util.dip2px(getApplicationContext(), FLING_MIN_DISTANCE)
                && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
            finish();
            // The back animations are set right after finish() so the close animates differently
            // from the forward transition in go2ComposeActivity.
            this.overridePendingTransition(R.anim.activity_back_enter, R.anim.activity_back_exit);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event reaches the detector before normal dispatch, so a fling over the list still
        // closes the screen while the list also gets the event; the detector's own result is
        // ignored.
        mDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

}
