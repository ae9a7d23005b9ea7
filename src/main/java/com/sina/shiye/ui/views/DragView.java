/*
 * Shows up to six item views in a two-column grid of fixed cells and lets the user long-press an
 * item and drag it to another cell; an auto-advancing image banner with page dots sits above the
 * grid. A gesture starts in onInterceptTouchEvent, which records the pressed cell. onLongClick
 * then copies that cell into a bitmap shown in a WindowManager overlay. onTouchEvent moves the
 * overlay through dragTo, which reorders the items list and cells, and stopDrag puts the item back
 * into its cell on release. The items list is the model: notifyDataChanged rebuilds the cells from
 * it, and the drag code keeps list and cells in step. Page number, edit and page-change state are
 * read from and written to static Configure members shared with other screens.
 */
package com.sina.shiye.ui.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.shiye.R;
import com.sina.shiye.ui.HomeActivity;
import com.sina.shiye.ui.SectionsFragment;
import com.sina.shiye.util.Configure;
import com.sina.shiye.util.Logger;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义view, 拖动功能.
 */
public final class DragView extends HorizontalScrollView implements
        OnLongClickListener {

    private static final String TAG = DragView.class.getSimpleName();

    /** 每列几个item. column */
    private static final int COLUMN = 2;

    /** 最多显示几个item. */
    private static final int ITEM_MAX_COUNT = 6;

    /**
     * Banner height in dp, converted to pixels in setupGallery; at density 2.0 it becomes
     * (int)(120 * 2 + 0.5) = 240 px.
     */
    private static final int ADViewHeight = 120;

    /**
     * Margin in dp around the banner and between page dots; at density 1.5 it rounds to (int)(15 +
     * 0.5) = 15 px.
     */
    private static final int VIEW_MARGIN = 10;

    /** 手指处于反弹区. */
    private int upScrollBounce;

    /**
     * Y threshold below which a drag auto-scrolls the content; onLayout sets it to two thirds of
     * the view height, so a 900 px view gives 600, with upScrollBounce at 300.
     */
    private int downScrollBounce;

    /**
     * Last scroll state reported by the banner pager; onPageScrolled only reports offsets while
     * this equals SCROLL_STATE_DRAGGING.
     */
    private int mViewPagerState;

    /** 手指没有按住item. */
    private static final int TOUCH_SELF = 0;

    /** 手指按住item并且滑动. */
    private static final int TOUCH_MOVE = 1;

    private int mTouchState = TOUCH_SELF;

    /**
     * Return value of onInterceptTouchEvent. onLongClick sets it so the rest of the gesture is
     * taken from the children and delivered to onTouchEvent; the release handlers clear it so the
     * next gesture is not intercepted.
     */
    private boolean mDragFlag = false;

    /**
     * Set while an item dragged in from another view is handled through dragOnScreen; while it is
     * set, stopCrossDragTo leaves the cell at dragPosition alone.
     */
    private boolean mCrossFlag = false;

    /** 下面是存的各个item. */
    private ArrayList<View> items = new ArrayList<View>(5);

    /** 全屏layout. */
    private RelativeLayout mLayout;
    /**
     * Cells for grid positions 0 to 5, reached through getItemLayout; mLayout1 to mLayout6 are
     * bound from the inflated layout in initGragView.
     */
    private RelativeLayout mLayout1;
    private RelativeLayout mLayout2;
    private RelativeLayout mLayout3;
    private RelativeLayout mLayout4;
    private RelativeLayout mLayout5;
    private RelativeLayout mLayout6;
    private RelativeLayout mLayout7;
    private RelativeLayout mLayout8;
    private RelativeLayout mLayout9;

    /** 广告区域：包括图片广告，canvas分页点以及标题. */
    private RelativeLayout mAdLayout;

    /**
     * Row of page dots, one ImageView per banner image; the child whose index matches the banner's
     * current image gets the selected background.
     */
    private LinearLayout mPointLayout;

    private LinearLayout mTextLayout;

    /**
     * Placeholder view placed in the first cell after the last item when showAddItemView is true;
     * see notifyDataChanged.
     */
    private View addItemView;

    private boolean showAddItemView;

    // 位置数组
    private final int[] location = new int[2];

    private int startChildCount;

    private int titleHeight = 0;

    private Context mContext;

    /**
     * Created in the constructor, so it posts to the thread that built the view; used to delay the
     * first drag step and cross-view drag steps.
     */
    private Handler mHandler;

    private LayoutInflater inflater;



    /************** ImageView广告相关 **************/
    /** 图片广告. */
    private ViewPager mViewPager;


    private Gallery mGallery;

    /********************** XML属性相关 **************************/
    /** 每个item的宽度. */
    private int itemWidth;

    /** 每个item的高度. */
    private int itemHeight;

    /** layout四个点的坐标. */
    private int left;

    private int right;

    private int top;

    private int bottom;

    /********************** 拖动需要的 ***************************/
    /** 当前拖动的item的立即位置. */
    private int dragPosition;

    /** 开始拖动时所在的页码. */
    private int oriPosition;

    /** 当前拖动的item位置. */
    private int dropPosition;

    /** 当前拖动的item上一次点击的位置. */
    private int touchPosition;

    /** 手指第一次坐标. */
    private int touchX;

    /**
     * With touchX, the down point in this view's coordinates, recorded in onInterceptTouchEvent;
     * onLongClick uses it to locate the grabbed cell and as the first dragTo target.
     */
    private int touchY;

    /**
     * Finger offset inside the grabbed cell, set in onLongClick; dragTo subtracts it so the bitmap
     * stays under the finger where it was grabbed. A touch at x = 250 on a cell whose left edge is
     * 180 gives 70.
     */
    private int dragPointX;

    private int dragPointY;

    /**
     * Overlay window position on screen, recomputed by dragTo on every move and copied into
     * mWindowParams by updateDragViewLayout.
     */
    private int dragViewX;

    private int dragViewY;

    /** 拖动的item. */
    private View moveView;

    /** 拖动的item的Bitmap. */
    private Bitmap dragImage;

    /** 是否是可以拖动的. */
    private boolean dragging;

    /** 拖动用. */
    private ImageView dragImageView;

    /**
     * Obtained in initDragViewLayout, where the overlay is added; stopDrag removes the overlay
     * through it.
     */
    private WindowManager mWindowsManager;

    private WindowManager.LayoutParams mWindowParams;

    /**
     * Called 500 ms after a drag reaches a page edge; changePage calls it without a null check, so
     * it must be set before items are dragged to an edge.
     */
    private PageListener mPageListener;

    /**
     * Optional; told about banner drag offsets and page selections.
     */
    private ADPagerListener mADPagerListener;

    private DragListener mDragListener;

    private ItemTouchListener mItemTouchListener;

    /**
     * Called from delayed runnables in onTouchEvent without a null check, so it must be set before
     * any drag is released or leaves the view.
     */
    private DragCrossViewListener mDragCrossListener;

    /**
     * Called from onLongClick without a null check, so it must be set before the first long press.
     */
    private LongTouchListener mLongTouchListener;

    /**
     * The item view being dragged, passed to the page and cross-view listeners so they can move it
     * elsewhere.
     */
    private View currentTouchView;

    /**
     * The context must be a HomeActivity; the cast throws ClassCastException otherwise, and
     * mAdHandler later reads fields from this activity.
     */
    public DragView(Activity context, AttributeSet attris) {
        super(context, attris);
        initGragView(context);
        activity = (HomeActivity) context;
    }

    /**
     * Same as the two-argument constructor: the context must be a HomeActivity.
     */
    public DragView(Activity context) {
        super(context);
        initGragView(context);

        activity = (HomeActivity) context;

    }

    /**
     * Inflates the grid layout into this view, binds the six cells, creates the reusable drag
     * image view and builds the banner, which is added to the grid's root layout.
     */
    private void initGragView(Context context) {
        mContext = context;
        // Handler is bound to the looper of the thread running the constructor.
        mHandler = new Handler();
        // 与当前上下文场景关联单例
        inflater = LayoutInflater.from(mContext);

        // 加载视图
        View rootView = inflater.inflate(R.layout.vw_drag_view2, this);

        // 获取全屏layout
        mLayout = (RelativeLayout) rootView.findViewById(R.id.scroll_layout);
        // A long press anywhere on the grid reaches onLongClick; which item it applies to is
        // decided from touchPosition recorded on the down event, not from the view passed in.
        mLayout.setOnLongClickListener(this);
        // 6个RelativeLayout
        mLayout1 = (RelativeLayout) rootView.findViewById(R.id.drag_item1);
     mLayout2 = (RelativeLayout) rootView.findViewById(R.id.drag_item2);
        mLayout3 = (RelativeLayout) rootView.findViewById(R.id.drag_item3);
		mLayout4 = (RelativeLayout) rootView.findViewById(R.id.drag_item4);
		mLayout5 = (RelativeLayout) rootView.findViewById(R.id.drag_item5);
		mLayout6 = (RelativeLayout) rootView.findViewById(R.id.drag_item6);
		


        // Reused for every drag: onLongClick gives it a fresh bitmap and stopDrag clears it.
        dragImageView = new ImageView(getContext());

        if (mAdLayout == null) {
            mAdLayout = setupGallery(context);
            mLayout.addView(mAdLayout);
        }
    }

    /**
     * 设置图片播放器.
     */
    private RelativeLayout setupGallery(Context context) {
        // Builds the banner container with a pager, a dot row and a bottom shadow. The container
        // starts GONE and is shown through setViewPagerVisibility.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.density;
        // Adding 0.5 before truncating rounds dp to the nearest pixel.
        int margin = (int) (VIEW_MARGIN * density + 0.5f);
        // Banner spans the screen width less a margin on each side, e.g. 720 - 2 * 20 = 680 px at
        // density 2.0.
        int width = dm.widthPixels - margin * 2;
        /***************************************************************/

        final RelativeLayout layout = new RelativeLayout(context);
        // margin 10dip
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                width, (int) (ADViewHeight * density + 0.5f));
        // Margins on left, top and right only, so the grid cells follow directly below the banner.
        rlp.setMargins(margin, margin, margin, 0);

        layout.setLayoutParams(rlp);
        layout.setBackgroundResource(R.drawable.home_ad_bg);
        layout.setVisibility(View.GONE);

        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        mViewPager = new ViewPager(context);
        mViewPager.setLayoutParams(llp);
        mViewPager.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        mViewPager.setFadingEdgeLength(0);
        // Tracks whether a finger is down or moving on the banner so mAdHandler skips auto-advance
        // meanwhile; returning false lets the pager still handle the touch itself.
        mViewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    isPagerTouch = true;
                    break;
                default:
                    isPagerTouch = false;
                    break;
                }
                return false;
            }
        });
        // Reports drag progress to mADPagerListener and keeps the dots and wrap-around in step
        // with the selected page.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Page offset captured at the start of a finger drag; -1 means not captured yet.
            float start = -1;

            @Override
            public void onPageScrollStateChanged(int state) {
                mViewPagerState = state;

                // State 1 is SCROLL_STATE_DRAGGING; any other state resets the captured start so
                // the next drag captures afresh.
                if (state != 1) {
                    start = -1;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
                boolean dir = false;
                // Offsets are only reported while the user's finger moves the pager, not during
                // settling or programmatic scrolls.
                if (mViewPagerState == ViewPager.SCROLL_STATE_DRAGGING) {
                    if (start == -1) {
                        start = positionOffset;
                    }
                    if (mADPagerListener != null) {
                        // Reports only once the offset has moved more than half a page from where
                        // the drag began. From start 0.2 to 0.8 the difference is -0.6, so
                        // position is reported true and position + 1 false; a falling offset
                        // reports them the other way round.
                        if (Math.abs(start - positionOffset) > 0.5) {
                            if ((start - positionOffset) > 0) {
                                mADPagerListener.onPagerScroll(position, false);
                                mADPagerListener.onPagerScroll(position + 1,
                                        true);
                            } else {
                                mADPagerListener.onPagerScroll(position, true);
                                mADPagerListener.onPagerScroll(position + 1,
                                        false);
                            }
                        } else if (dir == true) {
                            if ((start - positionOffset) > 0) {
                                mADPagerListener.onPagerScroll(position, true);
                                mADPagerListener.onPagerScroll(position + 1,
                                        false);
                            } else {
                                mADPagerListener.onPagerScroll(position, false);
                                mADPagerListener.onPagerScroll(position + 1,
                                        true);
                            }
                        }
                    }

                }
            }

            // Runs for user swipes and for auto-advance from mAdHandler.
            @Override
            public void onPageSelected(int position) {
                // 循环播放， 两个特殊处理
                changeViewPagerSelection(position);

                if (mADPagerListener != null) {
                    mADPagerListener.onPagerSelected();
                }
            }
        });

        // 默认显示第二个Fragment
        mViewPager.setCurrentItem(1, false);
        // Pager goes in first so the dot row and shadow added later draw over it.
        layout.addView(mViewPager);
        /***********************************************************************/
        // 初始化Canvas分页点
        mPointLayout = new LinearLayout(context);
        // Dots run horizontally along the bottom edge of the banner, centred.
        mPointLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams pointLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT,  LayoutParams.WRAP_CONTENT);
        pointLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mPointLayout.setLayoutParams(pointLayoutParams);
        // Lifts the dots 6 dp above the bottom edge.
        mPointLayout.setPadding(0, 0, 0, (int) (6 * density + 0.5f));
        mPointLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // Current pager page converted to an image index; page 1 maps to index 0.
        int pos = getRePosition(mViewPager.getCurrentItem());
        // One dot per banner image, so seven images give seven dots.
        for (int i = 0; i < mImageIds.length; i++) {
            ImageView pointView = new ImageView(mContext);
            LinearLayout.LayoutParams imParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
            imParams.gravity = Gravity.CENTER_VERTICAL;
            // Spacing between dots uses the same 10 dp margin as the banner.
            imParams.rightMargin = (int) (VIEW_MARGIN * density + 0.5f);
            pointView.setLayoutParams(imParams);

            if (i == pos) {
                pointView.setBackgroundResource(R.drawable.dot_selected);
            } else {
                pointView.setBackgroundResource(R.drawable.dot);
            }
            mPointLayout.addView(pointView);
        }
        layout.addView(mPointLayout);
        /***********************************************************************/

        ImageView shawdow = new ImageView(mContext);
        // Shadow strip stretched across the bottom of the banner.
        RelativeLayout.LayoutParams shadowParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        shadowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        shawdow.setImageResource(R.drawable.line_for_pic);
        shawdow.setScaleType(ScaleType.FIT_XY);
        // Added last, so it draws above the pager and the dots.
        layout.addView(shawdow, shadowParams);

        return layout;
    }

    /**
     * 切换viewpager上下位置
     * 
     * @param position
     */

    public void changeViewPagerSelection(int position) {

        // The pager runs pages 0 to length + 1, where getRePosition treats page 0 as the last
        // image and page length + 1 as the first. With seven images, landing on page 0 jumps to
        // page 7 and landing on page 8 jumps to page 1, without animation.
        int length = mImageIds.length;

        if (position == 0) {
            mViewPager.setCurrentItem(length, false);

        } else if (position == mImageIds.length + 1) {
            mViewPager.setCurrentItem(1, false);
        }

        // mPointLayout is still null when setupGallery calls setCurrentItem before building the
        // dots, so the dot refresh is skipped then.
        if (mPointLayout != null) {
            int pos = getRePosition(mViewPager.getCurrentItem());
            for (int i = 0; i < mImageIds.length; i++) {
                ImageView pointView = (ImageView) mPointLayout.getChildAt(i);

                if (i == pos) {
                    pointView.setBackgroundResource(R.drawable.dot_selected);
                } else {
                    pointView.setBackgroundResource(R.drawable.dot);
                }
            }
        }
    }

    /**
     * Maps a pager page to an image index: page 0 gives length - 1, page length + 1 gives 0, any
     * other page p gives p - 1. With seven images, 0 gives 6, 8 gives 0 and 3 gives 2.
     */
    private int getRePosition(int position) {

        int rePosition = 0;

        if (position == 0) {
            rePosition = mImageIds.length - 1;
        } else if (position == mImageIds.length + 1) {
            rePosition = 0;
        } else {
            rePosition = position - 1;
        }
        return rePosition;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }
    
    /**
     * On a changed layout it stores the bounds, recomputes cell sizes and scroll thresholds and
     * hides the view; on an unchanged layout it makes the view visible again.
     */
    @Override
    public void onLayout(boolean boo, int l, int t, int r, int b) {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        float density = dm.density;

        if (boo) {
            // 获取layout的四个点坐标
            left = l;
            right = r;
            top = t;
            bottom = b;

            // 设定全屏layout高度
            this.mLayout.setMinimumHeight(bottom - top);

            // 设定每个item的高度和宽度.
            int margin = (int) (5 * density + 0.5f);
            // Two columns share the width less 5 dp: 720 px at density 2.0 gives (720 - 10) / 2 =
            // 355.
            itemWidth = (r - l - margin) / 2;

            margin = (int) (15 * density + 0.5f);
            // Three rows share the height less 15 dp: 1000 px at density 2.0 gives (1000 - 30) / 3
            // = 323.
            itemHeight = (b - t - margin) / 3;
            // 计算反弹高度.
            upScrollBounce = getHeight() / 3;
            downScrollBounce = getHeight() * 2 / 3;

            // Cell sizes are applied through post, after this layout pass returns; each
            // setLayoutParams call then requests a new layout.
            post(new Runnable() {
                @Override
                public void run() {
                    // 初始化六个item的尺寸
                    for (int i = 0; i < 6; i++) {
                        RelativeLayout group = getItemLayout(i);
                        setItemLayoutWidth(group, itemWidth, itemHeight);
                    }
                }
            });

            // The view stays invisible until a later layout pass with unchanged bounds.
            setVisibility(View.INVISIBLE);
        } else {
            setVisibility(View.VISIBLE);
        }
        // The parent layout always runs as if the bounds changed.
        super.onLayout(true, l, t, r, b);
    }

    /**
     * Decides from touchPosition: a draggable cell with a labelled item starts a drag and returns
     * true; a touchable but not draggable cell only notifies mItemTouchListener; anything else
     * reports onLongTouch(false). The flags set first apply to every outcome, so the gesture is
     * intercepted even when no drag starts.
     */
    @Override
    public boolean onLongClick(View v) {
    	 // Reported as starting before any checks; the blank-cell branches follow with
    	 // onLongTouch(false).
    	 mLongTouchListener.onLongTouch(true);
    	 Configure.setOnLongTouch(true);
         Configure.isChangingPage = false;
         mDragFlag = true;
        // 点击的位置有view
    	if (isValidPosition(touchPosition)) {
  	     
            dragging = true;
            // The drag starts from the cell under the finger; dragTo(int) updates this as the item
            // moves.
            dragPosition = touchPosition;
            View view = getItemLayout(dragPosition);
            // 获取item子View个数
            int itemCount = ((ViewGroup) view).getChildCount();
            if (itemCount == 0) {
                // 点击的区域为空白区域.
                mLongTouchListener.onLongTouch(false);
                return false;
            }
            TextView dragText = (TextView) view.findViewById(R.id.drag_id);
            ImageView delete = (ImageView) view.findViewById(R.id.drag_delete);
            // Hides the delete icon before the snapshot so it does not appear in the dragged
            // bitmap.
            delete.setVisibility(View.GONE);
            view.invalidate();
            if (mItemTouchListener != null) {
                // Outside edit mode a long press is only reported and no drag starts.
                if (!SectionsFragment.getInstance().isEdit()) {
                    mItemTouchListener.onItemTouchLong(getItem(touchPosition),
                            touchPosition);
                    return false;
                } else {
                    mItemTouchListener.onItemTouchLong(getItem(touchPosition),
                            touchPosition);
                }

            }
            // Only an item with a non-empty drag_id label can be dragged; an empty label is
            // treated as a blank cell.
            if ((dragText.getText() != null)
                    && (dragText.getText().toString() != null) && 
                    !dragText.getText().toString().equals("")) {
                if (mDragListener != null) {
                    mDragListener.startDrag();
                }
            } else {
                // 点击的区域为空白区域.
                mLongTouchListener.onLongTouch(false);
                return false;
            }

            // 拖动区域
            // 获取item左上角坐标
            int itemX = getItemX(dragPosition);
            // Top-left corner of the grabbed cell in this view's visible coordinates, as computed
            // by getItemX and getItemY.
            int itemY = getItemY(dragPosition);

            // 获取手指所在的位置.
            dragPointX = touchX - itemX;
            // E.g. a touch at (250, 400) in a cell at (180, 323) gives an offset of (70, 77).
            dragPointY = touchY - itemY;

            // 获取View在屏幕Y方向上的位置
            getLocationOnScreen(location);
            // Overlay X on screen is this view's screen left plus the cell's left; Y stays
            // relative to the view and dragTo adds the screen offset later.
            dragViewX = location[0] + itemX;
            dragViewY = itemY;

            // 计算上部状态栏高度
            titleHeight = location[1] - Configure.getCurrrentTop();

            // 创建拖动的图层.
            // 在变换过程中就会花费很大的内存，获取该帖的截图,
            view.destroyDrawingCache();
            // The drawing cache is rebuilt so the snapshot reflects the hidden delete icon.
            view.setDrawingCacheEnabled(true);
            
            Logger.TEST.debug("delete image state: " + delete.getVisibility());

            try {
                // Copies the cached drawing into a bitmap. On OutOfMemoryError the long press is
                // still consumed, but dragImage stays null, so dragTo and stopDrag do no overlay
                // work.
                dragImage = Bitmap.createBitmap(view.getDrawingCache(true));
            } catch (OutOfMemoryError e) {
                System.gc();
                System.gc();
                System.gc();
                return true;
            }
            // The overlay shows the copy while the real cell is emptied next.
            dragImageView.setImageBitmap(dragImage);

            // 拖动区域背景，保留区域不动.
            removeItemView(dragPosition);

            // 布局图片区域
            initDragViewLayout(view);

            // Kept for the page and cross-view listeners during this drag.
            currentTouchView = getItem(dragPosition);
            // After 50 ms a first dragTo at the down point positions the overlay before any move
            // event arrives.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                	dragTo(touchX, touchY);
                }
            }, 50);

            return true;
        } else if (isTouchValidPosition(touchPosition)) {
            // 可点击区域
            if (mItemTouchListener != null) {
                // Because isChangingPage was cleared above, this branch is reached on page 0 only
                // for position 2, the one touchable cell that cannot be dragged.
                mItemTouchListener.onItemTouchLong(getItem(touchPosition),
                        touchPosition);
            }
            return false;
        } else {
            // 点击的区域为空白区域.
            mLongTouchListener.onLongTouch(false);
            return false;
        }
    	
    }

    /**
     * Watches every event passing to the children: it records the down point and reports item
     * down, click and release to mItemTouchListener. It returns mDragFlag, so once a long press
     * sets the flag the rest of the gesture goes to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        getLocalVisibleRect(rect);
        
        // Visible height, refreshed on every event; onTouchEvent uses it to tell when a dragged
        // finger has left this view.
        Configure.viewHeight = rect.bottom - rect.top;
        // The raw action is compared, so pointer-down and pointer-up actions of extra fingers fall
        // to the default branch.
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            touchX = (int) ev.getX();
            touchY = (int) ev.getY();
            // getPosition returns -1 for a point outside the visible rectangle.
            touchPosition = getPosition(touchX, touchY);
            // Clears any overlay left from an earlier drag before the new gesture starts.
            stopDrag(touchX, touchY);

            if (mItemTouchListener != null) {
                if (isValidPosition(touchPosition)) {
                    // getItem returns null for cells beyond the last item, so no down is reported
                    // for them.
                    if (getItem(touchPosition) != null) {
                        mItemTouchListener.onItemTouchDown(
                                getItem(touchPosition), touchPosition);
                    }
                }
            }
            break;
        }
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
        case MotionEvent.ACTION_UP: {
            // Stops intercepting once the gesture ends.
            mDragFlag = false;

            if (mItemTouchListener != null) {
                // A drag release reports the item at its final position.
                if (dragging) {
                    mItemTouchListener.onItemTouchUp(getItem(dragPosition),
                            dragPosition);
                } else if (!Configure.isStateScroll()) {
                    // A click needs a clickable position and a release inside the item's centred
                    // bounds, not just inside its cell.
                    if (isValidClickPosition(touchPosition)
                            && isValidClickPositionInItem((int) ev.getX(),
                                    (int) ev.getY(), touchPosition)) {
                        mItemTouchListener.onItemTouchUp(
                                getItem(touchPosition), touchPosition);
                        // 点击具体到某个item
                        if (ev.getAction() == MotionEvent.ACTION_UP) {
                            mItemTouchListener.onItemClick(
                                    getItem(touchPosition), touchPosition);
                        }
                    } else {
                        // Releases outside any item are reported as margin clicks.
                        mItemTouchListener.onItemClickMargin(true);
                    }
                }
            }

            int x = (int) ev.getX();
            int y = (int) ev.getY();
            // Puts the dragged item back into its cell and removes the overlay if a drag was
            // active.
            stopDrag(x, y);
            Configure.setFirstShowView(true);
            Configure.isChangingPage = false;
            break;
        }
        default:
            break;
        }
        return mDragFlag;
    }

    /**
     * Handles the gesture after interception: moves update the drag and may hand it to another
     * view; a drag release ends the drag and notifies the listeners. Events outside a drag go to
     * the scroll view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean istouch = false;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
        case MotionEvent.ACTION_UP: {
        	
            // Clears the shared long-touch state on any end of gesture.
            Configure.setOnLongTouch(false);
            mDragFlag = false;
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            Logger.TEST.debug("dragging state : " + dragging);
            // 拖动事件停止，发生了拖动
            if (dragging) {
                stopDrag(x, y);
                // The cross-view listener is told the drag stopped 500 ms later, matching the
                // delay of onDragCrossView.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mDragCrossListener.onStopDragCrossView();
                    }
                }, 500);

                if (mDragListener != null) {
                    mDragListener.stopDrag();
                }

                if (mItemTouchListener != null) {
                    mItemTouchListener.onItemTouchUp(
                            getItem(dragPosition), dragPosition);
                }

                istouch = true;

                break;
            } else {
                // Outside a drag, the release is reported only for a valid position.
                if (mItemTouchListener != null && isValidPosition(touchPosition)) {
                    mItemTouchListener.onItemTouchUp(
                            getItem(touchPosition), touchPosition);
                }
            }

        }
        // A release with no drag falls through this case and, since dragging is false, on to
        // default, so the scroll view still sees the release.
        case MotionEvent.ACTION_MOVE: {
            if (dragging) {
                // Moves the overlay, reorders items or starts a page change.
                dragTo((int) ev.getX(), (int) ev.getY());
                istouch = true;
                // 跨viewGridView拖动
                if (ev.getY() < 0 || ev.getY() > Configure.viewHeight) {
                    final MotionEvent crossEv = MotionEvent.obtain(ev);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            mDragCrossListener.onDragCrossView(crossEv,
                                    currentTouchView);
                        }
                    }, 500);
                    break;
                }
                break;
            }
        }
        default:
            // Scrolling of the content is left to HorizontalScrollView.
            istouch = super.onTouchEvent(ev);
            break;
        }
        return istouch;
    }

    /**
     * Changes the list only; cells are updated by the next notifyDataChanged.
     */
    public void addItem(View view) {
        items.add(view);
    }

    /**
     * Inserts at pos and shifts later items up by one; pos must lie between 0 and the current
     * size.
     */
    public void addItemToPosition(int pos, View view) {
        items.add(pos, view);
    }

    /**
     * Removes the first occurrence of the view from the list; cells are untouched until
     * notifyDataChanged.
     */
    public void removeItem(View view) {
        items.remove(view);
    }

    /**
     * 删除指定位置的view
     * 
     * @param position
     */
    public synchronized void removePositionView(int position) {
        // Empties the cell at position but leaves the items list as it is.
        ViewGroup viewGroup = getItemLayout(position);
        viewGroup.removeAllViews();
    }

    /**
     * Removes by index and shifts later items down by one.
     */
    public void removeItem(int position) {
        items.remove(position);
    }

    public void removeAllItems() {
        items.clear();
    }

    /**
     * 获取左右切换Gallery
     */
    public Gallery getGallery() {
        return mGallery;
    }

    /**
     * 获取快讯公告区域ImageView对应的ViewPager
     */
    public ViewPager getViewPager() {
        return mViewPager;
    }

    /**
     * Returns null for indexes at or past the end; a negative index reaches ArrayList and throws
     * IndexOutOfBoundsException.
     */
    public View getItem(int position) {
        if (position >= items.size())
            return null;

        return items.get(position);
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * Placeholder used by notifyDataChanged when showAddItemView is true.
     */
    public void setAddItemView(View view) {
        addItemView = view;
    }

    public View getAddItemView() {
        return addItemView;
    }

    public boolean isShowAddItemView() {
        return showAddItemView;
    }

    public void setShowAddItemView(boolean showAddItemView) {
        this.showAddItemView = showAddItemView;
    }

    /**
     * Shows or hides the whole banner, pager, dots and shadow together.
     */
    public void setViewPagerVisibility(int visibility) {
        if (mAdLayout != null) {
            mAdLayout.setVisibility(visibility);
        }
    }

    /**
     * Empties all six cells, then puts item i into cell i, the add placeholder into the first free
     * cell if enabled, and hides the rest. Three items with the placeholder fill cells 0 to 2,
     * show the placeholder in cell 3 and hide cells 4 and 5; items past the sixth are not shown.
     */
    public void notifyDataChanged() {
        removeAllItemView();
        int count = items.size();
        Logger.UI.debug("notifyData count:::: " + count);

        int len = getItemLayoutCount();
        for (int i = 0; i < len; i++) {
            RelativeLayout layout = getItemLayout(i);
            if (i < count) {
                // A view can have only one parent, so each item is detached from its old cell
                // before addView.
                ViewGroup vp = (ViewGroup) items.get(i).getParent();
                if (vp != null) {
                    vp.removeAllViews();
                }
                // Every item view must contain a drag_text TextView, since its text is read here.
                TextView textView = (TextView) items.get(i).findViewById(
                        R.id.drag_text);
                Logger.UI.debug("norifyData ::: section::"
                        + " " + textView.getText().toString());
                layout.addView(items.get(i), LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                layout.setGravity(Gravity.CENTER);
                layout.setVisibility(View.VISIBLE);
            } else if (i == count && showAddItemView) {
                // The placeholder fills its cell rather than being centred like items.
                layout.addView(addItemView, LayoutParams.FILL_PARENT,
                        LayoutParams.FILL_PARENT);
                layout.setVisibility(View.VISIBLE);
            } else {
                layout.setVisibility(View.GONE);
            }
        }
    }

    public ADPagerListener getADPagerListener() {
        return mADPagerListener;
    }

    public void setADPagerListener(ADPagerListener aListener) {
        this.mADPagerListener = aListener;
    }

    public DragListener getDragListener() {
        return mDragListener;
    }

    public void setDragListener(DragListener dragListener) {
        mDragListener = dragListener;
    }

    public ItemTouchListener getItemTouchListener() {
        return mItemTouchListener;
    }

    public void setItemTouchListener(ItemTouchListener itemTouchListener) {
        mItemTouchListener = itemTouchListener;
    }

    public PageListener getPageListener() {
        return mPageListener;
    }

    public void setPageListener(PageListener mPageListener) {
        this.mPageListener = mPageListener;
    }

    /**
     * Controls whether stopCrossDragTo re-places the item at dragPosition.
     */
    public void setCrossFlag(boolean state) {
        mCrossFlag = state;
    }

    public DragCrossViewListener getDragCrossListener() {
        return mDragCrossListener;
    }

    public void setDragCrossListener(
            DragCrossViewListener mDragCrossListener) {
        this.mDragCrossListener = mDragCrossListener;
    }

    /**
     * Records the view an external drag is moving without starting a drag here.
     */
    public void addMoveView(View view) {
        moveView = view;
    }

    /**
     * Handles an item dragged in from another view: it records the view, sets mCrossFlag and posts
     * dragToWithoutImage, which reorders cells and auto-scrolls with no overlay. The zero delay
     * runs it after the current message.
     */
    public void dragOnScreen(final int x, final int y, View view, final int direct) {
    	moveView = view;
        mCrossFlag = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dragToWithoutImage(x, y, direct);
            }
        }, 0);
    }

    /**
     * 
     * @param view
     * @param direct
     *            小于0->向左，大于0->向右
     */
    public void rangePosition(View view, int direct) {
        // direct < 0 shifts items 0 to dragPosition - 1 one cell right and places view at 0, so
        // the item at dragPosition is replaced. With dragPosition 3: item 2 moves to 3, 1 to 2, 0
        // to 1, and view goes to 0.
        if (direct < 0) {
            if (dragPosition == 0) {
                getItemLayout(dragPosition).addView(view);
                items.set(dragPosition, view);
            } else if (dragPosition > 0) {
                View temp2 = null;
                // Walks right to left so each item is read before its slot is overwritten.
                for (int i = dragPosition - 1; i > -1; i--) {
                    getItemLayout(i).removeAllViews();
                    temp2 = getItem(i);
                    items.set(i + 1, temp2);

                    // Detaches the moved item from its old cell before adding it to the next one.
                    ViewGroup vp = (ViewGroup) temp2.getParent();
                    if (vp != null) {
                        vp.removeAllViews();
                    }
                    getItemLayout(i + 1).removeAllViews();
                    getItemLayout(i + 1).addView(temp2);

                }

                getItemLayout(0).removeAllViews();
                getItemLayout(0).addView(view, LayoutParams.FILL_PARENT,
                        LayoutParams.FILL_PARENT);
                items.set(0, view);
            }
        }

        // direct > 0 mirrors this at the right end: items dragPosition + 1 to 5 shift one cell
        // left and view goes to cell 5; the items list must hold six entries.
        if (direct > 0) {
            if (dragPosition == 5) {
                getItemLayout(dragPosition).addView(view);
                items.set(dragPosition, view);

            } else if (dragPosition < 5) {
                View temp2 = null;
                // Walks left to right so each item is read before its slot is overwritten.
                for (int i = dragPosition + 1; i < 6; i++) {
                    getItemLayout(i).removeAllViews();
                    temp2 = getItem(i);
                    items.set(i - 1, temp2);

                    ViewGroup vp = (ViewGroup) temp2.getParent();
                    if (vp != null) {
                        vp.removeAllViews();
                    }
                    getItemLayout(i - 1).removeAllViews();
                    getItemLayout(i - 1).addView(temp2);

                }

                getItemLayout(5).removeAllViews();
                getItemLayout(5).addView(view, ViewGroup.LayoutParams.FILL_PARENT,
                        LayoutParams.FILL_PARENT);
                items.set(5, view);
            }

        }

        // Rebuilds every cell from the updated list, replacing the direct cell edits above.
        notifyDataChanged();
    }

    public void setDragPosition(int pos) {
        dragPosition = pos;
    }

    /**
     * The cell must already have LayoutParams from inflation; only width and height are changed.
     */
    private void setItemLayoutWidth(RelativeLayout layout, int itemWidth,
            int itemHeight) {
        ViewGroup.LayoutParams p = layout.getLayoutParams();
        p.width = itemWidth;
        p.height = itemHeight;
        layout.setLayoutParams(p);
    }

    /**
     * Adds the snapshot as an overlay window at dragViewX and dragViewY with top-left gravity and
     * a fade-in. It also records the page at drag start so later moves can correct for page
     * switches.
     */
    private void initDragViewLayout(View view) {
        getScrollY();

        mWindowsManager = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        mWindowParams = new WindowManager.LayoutParams();
        mWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
        mWindowParams.x = dragViewX;
        mWindowParams.y = dragViewY;
        mWindowParams.alpha = 1.0f;
        mWindowParams.format = PixelFormat.RGBA_8888;
        mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

        Animation anim = AnimationUtils.loadAnimation(getContext(),
                android.R.anim.fade_in);
        dragImageView.startAnimation(anim);
        mWindowsManager.addView(dragImageView, mWindowParams);

        // Start page used by updateDragViewLayout to measure how many pages the drag has crossed.
        oriPosition = Configure.getCurrentPage();
    }

    /**
     * Adds the scroll offset to the overlay Y and corrects for pages switched since the drag
     * began, then clamps the top and moves the window.
     */
    private void updateDragViewLayout() {
        int y = getScrollY();

        mWindowParams.x = dragViewX;
        mWindowParams.y = dragViewY + y;

        // 如果在切换页面该值会偏移
        int desPosition = Configure.getCurrentPage();
        int pages = desPosition - oriPosition;
        // For each page moved forward Y drops by one page height and rises by the view's screen
        // top. With screenHeight 1280, top 50 and location[1] 150, one page forward shifts Y by
        // -1230 + 150 = -1080.
        if (pages > 0) {
            mWindowParams.y -= (Configure.screenHeight - Configure.getCurrrentTop())
                    * pages;
            mWindowParams.y += location[1] * pages;
        } else if (pages < 0) {
            mWindowParams.y += Math.abs(pages)
                    * (Configure.screenHeight - Configure.getCurrrentTop());
            mWindowParams.y -= Math.abs(pages) * location[1];
        }

        // The overlay is kept at least 44 dp from the top, which is 88 px at density 2.0; the
        // bottom value is only logged.
        int top = (int) (44 * Configure.screenDensity);
        int bottom = (int) (Configure.screenHeight
                - Configure.getCurrrentTop() - 40 * Configure.screenDensity)
                - itemHeight;
        Logger.UI.debug("bottom: " + bottom);
        Logger.UI.debug("windows Y:  " + mWindowParams.y);
        if (mWindowParams.y < top) {
            mWindowParams.y = top;
        }
        mWindowsManager.updateViewLayout(dragImageView, mWindowParams);
    }

    /**
     * 不同的切换方式不同的处理.
     */
    private void dragTo(int x, int y) {
        // dragImage is null after stopDrag or a failed snapshot, so the call does nothing then.
        if (dragImage != null) {
            // Overlay X: with x = 300, dragPointX = 70 and location[0] = 0 it is 230; Y also adds
            // the screen top and subtracts Configure's top value.
            dragViewX = x - dragPointX;
            dragViewY = y - dragPointY;
            dragViewX += location[0];
            dragViewY += location[1];
            dragViewY -= Configure.getCurrrentTop();

            updateDragViewLayout();

            // A page change replaces reordering for this move and marks scrolling.
            if (isChangePage(x, y)) { // 跨页拖动
                scrolling = true;
                changePage(x, y);
            } else { // 没有拖动到边缘，直接拖动位置
                // -1 outside the visible rectangle never equals a valid dragPosition, so nothing
                // moves.
                int position = getPosition(x, y);
                if (position != dragPosition) {
                    if (isValidPosition(position)) {
                        dragTo(position);
                        stopCrossDragTo();
                    } else {
                        int itemCount = getItemCount();
                        // A finger on the empty right cell of an odd last row moves the item to
                        // the last occupied index: with five items, cell 5 gives dragTo(4).
                        if (position == itemCount && itemCount % 2 == 1) {// 拖拽项放置在空白集合中
                            dragTo(position - 1);
                            stopCrossDragTo();
                        }
                    }
                }
                // 拖动过程中需要scroll
                int speed = 0;
                // Above the top third it scrolls 5 px up; below the bottom third, 5 px down, once
                // per move event.
                if (y < upScrollBounce) {
                    speed = 5;
                } else if (y > downScrollBounce) {
                    speed = -5;
                }
                if (speed != 0) {
                    scrollBy(0, -speed);
                }
            }
        }
    }

    /**
     * Reordering and auto-scroll for an item brought in from another view: no overlay, no page
     * change. The pages argument is not read.
     */
    private void dragToWithoutImage(int x, int y, int pages) {
        int position = getPosition(x, y);
        if (Configure.getFirstShowView()) {
            Configure.setFirstShowView(false);
        }
        if (position != dragPosition) {
            if (isValidPosition(position)) {
                dragTo(position);
                stopCrossDragTo();
            } else {
                int itemCount = getItemCount();
                if (position == itemCount && itemCount % 2 == 1) {// 拖拽项放置在空白集合中
                    dragTo(position - 1);
                    stopCrossDragTo();
                }
            }
        }

        // 拖动过程中需要scroll
        int speed = 0;
        if (y < upScrollBounce) {
            speed = 5;
        } else if (y > downScrollBounce) {
            speed = -5;
        }
        if (speed != 0) {
            scrollBy(0, -speed);
        }
    }

    /**
     * Re-places the item at dragPosition into its cell, but only when neither a local drag nor a
     * cross-view drag is active; during a drag the grabbed cell stays empty.
     */
    private void stopCrossDragTo() {
        if (!dragging && !mCrossFlag) {
            RelativeLayout layout = getItemLayout(dragPosition);
            ViewGroup vp = (ViewGroup) items.get(dragPosition).getParent();
            if (vp != null) {
                vp.removeAllViews();
            }
            layout.addView(items.get(dragPosition), LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            layout.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Moves the dragged item from dragPosition to toPosition: items in between shift one cell
     * toward the start position, and each animates in from its old cell. From 1 to 4, items 2, 3
     * and 4 move to 1, 2 and 3 and the dragged item takes slot 4. Ignores -1 and no-op moves.
     */
    private void dragTo(int toPosition) {
        if ((toPosition != -1) && (dragPosition != toPosition)) {
            View view = null;
            int i = 0;
            Logger.UI.debug("drag toPosition::: " + toPosition);
            Logger.UI.debug("drag startPosition::: " + dragPosition);
            if (dragPosition < toPosition) {
                view = items.get(dragPosition);
                for (i = dragPosition + 1; i < toPosition + 1; i++) {
                    // Cells in the range are emptied first so every moved item can be added to its
                    // new cell.
                    getItemLayout(i).removeAllViews();
                }

                for (i = dragPosition; i < toPosition; i++) {
                    View tempView = items.get(i + 1);
                    items.set(i, tempView);
                    getItemLayout(i).removeAllViews();
                    ViewGroup vp = (ViewGroup) tempView.getParent();
                    if (tempView.getParent() != null) {
                        vp.removeAllViews();
                    }

                    getItemLayout(i).addView(tempView,
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    getItemLayout(i).setGravity(Gravity.CENTER);
                    // Moving back by one, a right-column cell receives the item from the next
                    // row's left cell, so it slides up from one cell left and one row down; a
                    // left-column cell receives its right neighbour.
                    anim(i, (i) % 2 == 1 ? AnimDirection.UP
                            : AnimDirection.LEFT);
                }

                // The list holds the dragged item at its new slot, but its cell stays empty until
                // stopDrag.
                items.set(toPosition, view);
            } else {
                view = items.get(dragPosition);
                for (i = dragPosition - 1; i > toPosition - 1; i--) {
                    // Backward moves clear cells toPosition to dragPosition - 1 before shifting.
                    getItemLayout(i).removeAllViews();
                }

                for (i = dragPosition; i > toPosition; i--) {
                    View tempView = items.get(i - 1);
                    items.set(i, tempView);
                    getItemLayout(i).removeAllViews();
                    ViewGroup vp = (ViewGroup) tempView.getParent();

                    if (tempView.getParent() != null) {
                        vp.removeAllViews();
                    }

                    getItemLayout(i).addView(tempView,
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    getItemLayout(i).setGravity(Gravity.CENTER);
                    // Moving forward by one, a left-column cell receives the item from the
                    // previous row's right cell, so it slides down from one cell right and one row
                    // up; a right-column cell receives its left neighbour.
                    anim(i, (i) % 2 == 0 ? AnimDirection.DOWN
                            : AnimDirection.RIGHT);
                }

                items.set(toPosition, view);
            }

            if (mDragListener != null) {
                // Listener gets (to, from) before dragPosition is updated.
                mDragListener.positionChanged(toPosition, dragPosition);
            }
            dragPosition = toPosition;
        }
    }

    /**
     * Clears dragging on every call; when an overlay exists it removes the window, releases the
     * bitmap and re-places the item at dragPosition into its cell. It runs on every down event
     * too, and then does nothing more when dragImage is null.
     */
    private void stopDrag(int x, int y) {
        dragging = false;
        if (dragImage != null) {
            mWindowsManager.removeView(dragImageView);
            dragImageView.setImageBitmap(null);
            // The image view is cleared before recycling so it no longer draws this bitmap.
            dragImage.recycle();
            dragImage = null;

            Logger.UI.debug("Y::: " + y);
            Logger.UI.debug("dragPosition::: " + dragPosition);
            RelativeLayout layout = getItemLayout(dragPosition);
            ViewGroup vp = (ViewGroup) items.get(dragPosition).getParent();
            if (vp != null) {
                vp.removeAllViews();
            }
            layout.addView(items.get(dragPosition), LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            layout.setGravity(Gravity.CENTER);

            TextView textView = (TextView) items.get(dragPosition).findViewById(
                    R.id.drag_text);
            Logger.UI.debug("norifyData ::: section::"
                    + " " + textView.getText().toString());
        }
    }

    /**
     * Slides the cell at position from its neighbour's offset back to its own place over 500 ms.
     * Any direction outside the four cases throws IllegalArgumentException.
     */
    private void anim(int position, AnimDirection direction) {
        TranslateAnimation anim = null;
        int toPosition = position;
        switch (direction) {
        case RIGHT:
            anim = new TranslateAnimation(-itemWidth, 0, 0, 0);
            toPosition = position + 1;
            break;
        case LEFT:
            anim = new TranslateAnimation(itemWidth, 0, 0, 0);
            toPosition = position - 1;
            break;
        case UP:
            anim = new TranslateAnimation(-itemWidth, 0, itemHeight, 0);
            toPosition = position - 1;
            break;
        case DOWN:
            anim = new TranslateAnimation(itemWidth, 0, -itemHeight, 0);
            toPosition = position + 1;
            break;
        default:
            throw new IllegalArgumentException();
        }
        anim.setDuration(500);
        RelativeLayout layout = getItemLayout(position);
        layout.startAnimation(anim);
    }

    /**
     * Maps positions 0 to 8 to cell fields; any other value, including -1, throws
     * IllegalArgumentException.
     */
    private RelativeLayout getItemLayout(int position) {
        switch (position) {
        case 0:
            return mLayout1;
        case 1:
            return mLayout2;
        case 2:
            return mLayout3;
        case 3:
            return mLayout4;
        case 4:
            return mLayout5;
        case 5:
            return mLayout6;
        case 6:
            return mLayout7;
        case 7:
            return mLayout8;
        case 8:
            return mLayout9;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Fixed count of cells that notifyDataChanged and removeAllItemView walk.
     */
    private int getItemLayoutCount() {
        return 6;
    }

    private void removeItemView(int position) {
        getItemLayout(position).removeAllViews();
    }

    private void removeAllItemView() {
        int len = getItemLayoutCount();
        for (int i = 0; i < len; i++) {
            getItemLayout(i).removeAllViews();
        }
    }

    /**
     * Scratch rectangle refilled by getLocalVisibleRect in several methods; its contents are only
     * valid right after such a call.
     */
    private Rect rect = new Rect();

    /**
     * Maps a point to a cell index: row = (y - rect.top + scrollY) / itemHeight, column = (x -
     * rect.left) / itemWidth, index = row * 2 + column. With cells 355 by 323, no scroll and rect
     * at the origin, (400, 700) gives row 2, column 1, index 5. Points on or outside the visible
     * edges give -1.
     */
    private int getPosition(int x, int y) {
        int position = -1;
        int scrollY = getScrollY();

        getLocalVisibleRect(rect);
        int yy = y;
        if ((x > rect.left) && (yy > rect.top) && (x < rect.right)
                && (yy < rect.bottom)) {
            position = (yy - rect.top + scrollY) / itemHeight * COLUMN
                    + (x - rect.left) / itemWidth;
        }
        return position;
    }

    /**
     * On page 0 with no pending page change only positions 3 to 5 count; on other pages any index
     * holding an item counts, and none while a page change is pending.
     */
    private boolean isValidPosition(int position) {
        // 第一页只有位置3到5可拖动
        boolean flag = true;
        if (Configure.getCurrentPage() == 0 && !Configure.isChangingPage) {
            if (position > 2 && position < 6) {
                flag = true;
            } else {
                flag = false;
            }
        } else {
            if (Configure.isChangingPage) {
                flag = false;
            } else {
                if (position == -1 || position > items.size() - 1) {
                    flag = false;
                } else {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * True only on page 0, for positions 2 to 5.
     */
    private boolean isTouchValidPosition(int position) {

        boolean flag = true;

        if (Configure.getCurrentPage() == 0) {
            if (position > 1 && position < 6) {
                flag = true;
            } else {
                flag = false;
            }
        } else {
            flag = false;
        }
        return flag;

    }

    /**
     * On page 0 positions 0 and 1 are excluded; elsewhere any index holding an item is clickable.
     */
    private boolean isValidClickPosition(int position) {
        // 第一页前两个位置不可点击
        boolean flag = true;
        if (Configure.getCurrentPage() == 0) {
            if (position > 1 && position < items.size()) {
                flag = true;
            } else {
                flag = false;
            }
        } else {
            if (position == -1 || position > items.size() - 1) {
                flag = false;
            } else {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Tests whether a point lies inside the item as drawn, centred in its cell, rather than inside
     * the whole cell. A 255 px wide item in a 355 px cell at x = 0 leaves 50 px on each side, so
     * only 50 < x < 305 counts; with no item the full cell is used.
     */
    private boolean isValidClickPositionInItem(int x, int y, int position) {
        boolean flag;
        // 获取item左上和右下
        int left = getItemX(position);
        int top = getItemY(position);
        int right = left + itemWidth;
        int bottom = top + itemHeight;

        ViewGroup view = (ViewGroup) getItem(position);
        if (view != null) {
            int width = ((ViewGroup) view).getWidth();
            int height = ((ViewGroup) view).getHeight();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
                    .getLayoutParams();
            int leftMargin = (itemWidth - width) / 2;
            int rightMargin = (itemWidth - width) / 2;
            int topMargin = (itemHeight - height) / 2;
            int bottomMargin = (itemHeight - height) / 2;

            left = left + leftMargin;
            right = right - rightMargin;
            top = top + topMargin;
            bottom = bottom - bottomMargin;
        }

        if (x > left && x < right && y > top && y < bottom) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Even positions use the left column edge, odd ones add one cell width; -1 throws
     * IllegalArgumentException.
     */
    private int getItemX(int position) {
        int x = 0;
        getLocalVisibleRect(rect);
        if (position == -1) {
            throw new IllegalArgumentException();
        }
        if (position % 2 == 0) {
            x = rect.left;
        }

        if (position % 2 == 1) {
            x = rect.left + itemWidth;
        }
        return x;
    }

    /**
     * 
     * @param position
     * @return 获取对应position屏幕对应的y值，scrollview需要考虑rect.top
     */
    private int getItemY(int position) {
        int scrollY = getScrollY();
        getLocalVisibleRect(rect);
        if (position == -1) {
            throw new IllegalArgumentException();
        }

        return position / 2 * itemHeight - scrollY + rect.top;
    }

    /**
     * Decides whether the finger is close enough to the top or bottom to switch pages. It returns
     * false while a page change is pending, and otherwise tests Y, shifted by the pages moved
     * since editing began, against 44 dp from the top or 51 dp from the page bottom. The first
     * page cannot go up and the last cannot go down.
     */
    private boolean isChangePage(int x, int y) {
        boolean flag = false;

        // 是否为顶部或底部区域
        int top = Configure.getCurrrentTop();
        int bottom = Configure.getCurrentBottom();

        int countPages = Configure.getCountPages();
        int currentPage = Configure.getCurrentPage();

        // 区域缩进
        int adjustTop = (int) (top + 50 * Configure.screenDensity);
        int adjustBottom = (int) (bottom - 100 * Configure.screenDensity);

        // 相较于初始page的切换
        int desPosition = Configure.getCurrentPage();
        int pages = desPosition - oriPosition;
        // y跳转之后需要重新计算
        // 一个page的高度
        int realHeight = Configure.getCurrrentTop();

        // Page height: screenHeight 1280, top 50 and density 2.0 give 1280 - 50 - 88 = 1142, so
        // downBorder is 1142 - 102 = 1040.
        int pageHeight = Configure.screenHeight - realHeight
                - (int) (44 * Configure.screenDensity);
        int relativeY = y;

        if (Configure.isChangingPage) {
            flag = false;
        } else {
            // Pages moved since editing started; Y outside 0 to pageHeight is shifted back by that
            // many page heights.
            int page = currentPage - Configure.getOriEditPage();

            if (relativeY < 0) {
                relativeY += Math.abs(page) * pageHeight;
            } else if (relativeY > pageHeight) {
                relativeY -= Math.abs(page) * pageHeight;
            }

            Logger.UI.debug("relative Y++++:   " + relativeY);
            Logger.UI.debug("current page+++:  " + currentPage);
            Logger.UI.debug("count pages++++:  " + countPages);

            float upBorder = 44 * Configure.screenDensity;
            float downBorder = pageHeight - 51 * Configure.screenDensity;

            if (relativeY < upBorder && currentPage > 0) {
                flag = true;

            } else if (relativeY > downBorder
                    && currentPage < countPages - 1) {
                flag = true;
            }

            Logger.UI.debug("flag++++:  " + flag);
        }
        return flag;
    }

    /**
     * Draws the view into a new ARGB bitmap sized by its LayoutParams; width and height must be
     * explicit positive sizes, as Bitmap.createBitmap throws for zero or negative sizes. v.layout
     * also moves the view to the origin.
     */
    private Bitmap getBitmapFromView(View v) {
        // 将要截图的view生成Measure，指定特定的宽高
        ImageView deleteImage = (ImageView) v
                .findViewById(R.id.drag_delete);
        Logger.TEST.debug("delete image visible: " + deleteImage.getVisibility());
        
        Bitmap b = Bitmap
                .createBitmap(v.getLayoutParams().width,
                        v.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
        v.draw(c);
        return b;
    }

    /**
     * Repeats the edge test of isChangePage and, at an edge, asks mPageListener 500 ms later to
     * open the neighbouring page with the dragged view. isChangingPage is set at once, so further
     * moves do not schedule more changes until it is cleared in onLongClick or on release.
     */
    private void changePage(int x, int y) {
        int top = Configure.getCurrrentTop();
        int bottom = Configure.getCurrentBottom();
        int countPages = Configure.getCountPages();
        final int currentPage = Configure.getCurrentPage();
        int desPosition = Configure.getCurrentPage();
        int pages = desPosition - oriPosition;
        
        int relativeY = y;
        
        int realHeight = Configure.getCurrrentTop();

        int pageHeight =Configure.screenHeight - realHeight
                - (int) (44 * Configure.screenDensity);

        final int page = currentPage - Configure.getOriEditPage();

        if (relativeY < 0) {
            relativeY += Math.abs(page) * pageHeight;
        } else if (relativeY > pageHeight) {
            relativeY -= Math.abs(page) * pageHeight;
        }

        float upBorder = 44 * Configure.screenDensity;
        float downBorder = pageHeight - 51 * Configure.screenDensity;

        if (relativeY < upBorder && currentPage > 0
                && !Configure.isChangingPage) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    mPageListener.onPage(currentPage - 1, currentTouchView);
                }
            }, 500);
            Configure.isChangingPage = true;
        } else if (relativeY > downBorder
                && currentPage < countPages - 1
                && !Configure.isChangingPage) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    mPageListener.onPage(currentPage + 1, currentTouchView);
                }
            }, 500);
            Configure.isChangingPage = true;
        }
    }

    /**
     * Set by dragTo when a drag reaches a page edge; only setScrolling clears it.
     */
    private boolean scrolling = false;

    public boolean isScrolling() {
        return scrolling;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    /**
     * Cancels the timer and its task and sets isExit, so the helper thread leaves its loop after
     * its current sleep; it does nothing if autoplay never started.
     */
    public void stopTimerTask() {
        if (mTimeTask != null) {
            isExit = true;
            mTimeTask.cancel();
            mGalleryTimer.cancel();
        }
    }

    /**
     * Starts autoplay: the Timer runs ImageTimerTask every 5 s after a first 5 s delay, and a
     * helper thread wakes a waiting task every 5 s whenever timeFlag is false, then sets timeFlag
     * back to true.
     */
    public void setAutoplay() {
        mTimeTask = new ImageTimerTask();
        mGalleryTimer = new Timer();
        mGalleryTimer.scheduleAtFixedRate(mTimeTask, 5000, 5000);
        mGalleryTimeThread = new Thread() {
            @Override
            public void run() {
                while (!isExit) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // notifyAll must be called while holding the task's monitor, or it throws
                    // IllegalMonitorStateException.
                    synchronized (mTimeTask) {
                        if (!timeFlag) {
                            mTimeTask.timeCondition = true;
                            mTimeTask.notifyAll();

                        }

                    }
                    timeFlag = true;
                }
            }
        };
        mGalleryTimeThread.start();
    }

    private Timer mGalleryTimer = null;
    private Thread mGalleryTimeThread = null;
    private boolean isExit = false;
    /**
     * When other code sets this false, the helper thread sets timeCondition on its next cycle and
     * wakes the waiting task.
     */
    public boolean timeFlag = true;

    public void setLongTouchListener(LongTouchListener listener) {
        mLongTouchListener = listener;
    }

    /**
     * Receives the target page and the dragged view after a drag pauses at a page edge.
     */
    public static interface PageListener {
        public void onPage(int page, View view);
    }

    /**
     * onDragCrossView gets a copy of the move event once the finger leaves this view;
     * onStopDragCrossView follows a drag release, both 500 ms later.
     */
    public static interface DragCrossViewListener {
        public void onDragCrossView(MotionEvent ev, View view);

        public void onStopDragCrossView();
    }

    /**
     * positionChanged gets the new index first, then the old one.
     */
    public static interface DragListener {
        public void positionChanged(int toPosition, int from);

        public void startDrag();

        public void stopDrag();
    }

    /**
     * Down is reported from interception, long from onLongClick, up from both handlers;
     * onItemClick only follows an ACTION_UP inside an item.
     */
    public static interface ItemTouchListener {

        public void onItemTouchDown(View view, int position);

        public void onItemTouchUp(View view, int position);

        public void onItemTouchLong(View view, int position);

        public void onGuestItemTouchLong(View view, int position);

        public void onItemClick(View view, int position);

        public void onItemClickMargin(boolean changePage);
    }

    /**
     * Gets true at the start of each long press and false when it lands on a blank or unlabelled
     * cell.
     */
    public static interface LongTouchListener {
        public void onLongTouch(boolean startDrag);
    }

    /**
     * onPagerScroll gets a page and a flag once a banner drag passes half a page; onPagerSelected
     * follows each page selection.
     */
    public static interface ADPagerListener {
        public void onPagerScroll(int position, boolean dir);

        public void onPagerSelected();
    }

    /**
     * True between a down or move on the banner and any other action; it blocks auto-advance.
     */
    private boolean isPagerTouch = false;

    /**
     * Created by setAutoplay; its monitor also guards the hand-off with the helper thread.
     */
    public ImageTimerTask mTimeTask = null;
    /**
     * The number of images sets the dot count and the wrap bounds: seven images give pager pages 0
     * to 8.
     */
    private Integer[] mImageIds = {R.drawable.default_ad_1, R.drawable.default_ad_2,
            R.drawable.default_ad_3, R.drawable.default_ad_4,
            R.drawable.default_ad_5, R.drawable.default_ad_6,
            R.drawable.default_ad_7};

    private String[] mAdTexts = {"", "", "", "", "", "", ""};
    /**
     * Set in both constructors and read by mAdHandler before each auto-advance.
     */
    HomeActivity activity;

    /**
     * Runs on the Timer thread: waits while timeCondition is false, then sends the next page index
     * to mAdHandler, which changes the pager on the thread that owns it.
     */
    class ImageTimerTask extends TimerTask {
        public volatile boolean timeCondition = true;

        int galleryposition = 0;

        @Override
        public void run() {

            synchronized (this) {

                while (!timeCondition) {
                    try {
                        Thread.sleep(300);
                        // wait releases the monitor until notifyAll from the helper thread in
                        // setAutoplay; the loop then rechecks timeCondition.
                        this.wait();
                    } catch (InterruptedException e) {
                        // Clears the interrupt flag so the loop can wait again.
                        Thread.interrupted();
                    }
                }
            }
            try {
                // Next page is one past the current one; from page 7 with seven images it sends 8,
                // which onPageSelected wraps to page 1.
                galleryposition = mViewPager.getCurrentItem() + 1;

                Message msg = new Message();
                Bundle date = new Bundle();
                date.putInt("pos", galleryposition);
                msg.setData(date);
                msg.what = 1;
                mAdHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Created during field initialization, so it runs on the thread that constructs the view. It
     * advances the banner with animation only when no finger is on it, the root view allows it,
     * the activity is not hidden and the current tag is "sections_fragment".
     */
    final Handler mAdHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:

                if (!isPagerTouch
                        && activity.mRootView.canChangeADImage()
                        && !activity.isHide
                        && activity.mCurrentTAG.equals("sections_fragment")) {
                    mViewPager.setCurrentItem(msg.getData().getInt("pos"), true);
                }
                break;

            }
        }
    };

    /**
     * Direction a shifted item travels in anim, chosen from the column it lands in.
     */
    private enum AnimDirection {
        LEFT, RIGHT, UP, DOWN,
    }
}
