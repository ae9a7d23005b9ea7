package com.sina.shiye.ui.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.shiye.R;
import com.sina.shiye.ui.HdSectionsFragment;
import com.sina.shiye.ui.HomeActivity;
import com.sina.shiye.util.Configure;
import com.sina.shiye.util.Logger;
import com.sina.shiye.util.Util;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the long-click listener of its own scroll layout, so the intercept, long-click and touch
 * methods below handle one gesture in that order.
 */
public final class HdDragView extends HorizontalScrollView implements View.OnLongClickListener
{
  
  /**
   * Ad block height in dp. setupGallery scales it by density, so 140 becomes 280 px at density 2,
   * until onLayout replaces it with a quarter of this view's height less one margin.
   */
  private static final int ADViewHeight = 140;
  private static final String TAG = "DragView";
  
  /** 自己响应触摸 */
  private static final int TOUCH_SELF = 0;

  /** 拖动中state */
  private static final int TOUCH_MOVE = 1;
  
  /**
	 * item的个数，两列四行共8个
	 */
  private static final int ITEM_MAX_COUNT = 8;
  /**
	 * 一行的item数量
	 */
  private static final int COLUMN = 2;

  private static final int VIEW_MARGIN = 10;

  private Context mContext;

  private Handler mHandler;

  private LayoutInflater inflater;

  private View moveView;

  private View addItemView;

  /**
   * When true, notifyDataChanged puts addItemView into the first slot after the last item,
   * provided fewer than eight items exist.
   */
  private boolean showAddItemView;

  /** 模块布局 */
  private RelativeLayout mLayout;
  private RelativeLayout mLayout1;
  private RelativeLayout mLayout2;
  private RelativeLayout mLayout3;
  private RelativeLayout mLayout4;
  private RelativeLayout mLayout5;
  private RelativeLayout mLayout6;
  private RelativeLayout mLayout7;
  private RelativeLayout mLayout8;
  private RelativeLayout mLayout9;
  private RelativeLayout mLayout10;
  private RelativeLayout mLayout11;
  private RelativeLayout mLayout12;

  /** 当前触摸的view */
  private View currentTouchView;

  private ItemTouchListener mItemTouchListener;

  private DragListener mDragListener;

  /**
   * Down point of the current gesture in this view's coordinates. onInterceptTouchEvent stores it,
   * and onLongClick and the release click tests read it later.
   */
  private int touchX;

  private int touchY;

  /**
   * Bounds from the last layout pass whose size changed.
   */
  private int left;

  private int right;

  private int top;

  private int bottom;

  /**
   * Index in items and slot that the dragged item holds. dragTo(int) keeps it in step as tiles
   * shift, and stopDrag reinserts the item at this slot.
   */
  private int dragPosition;

  /** 拖着的position */
  private int dropPosition;

  /** 触摸的position */
  private int touchPosition;

  /**
   * Configure page number at the moment the overlay was created; updateDragViewLayout shifts the
   * overlay by the pages moved since then.
   */
  private int oriPosition;

  /** 一个item的宽度 一个item的高度 */
  private int itemWidth, itemHeight;

  /** 手指的触摸的x position */
  private int dragPointX;

  /** 手指的触摸的y position */
  private int dragPointY;

  /** 拖着view的现在的x position */
  private int dragViewX;

  /** 拖着view的现在的y position */
  private int dragViewY;

  /**
   * Created once and reused: initDragViewLayout adds it to the window manager and stopDrag removes
   * it.
   */
  private ImageView dragImageView;

  /**
   * Non-null only while a drag overlay is shown; dragTo and stopDrag use it as the test for an
   * active overlay.
   */
  private Bitmap dragImage;

  private WindowManager mWindowsManager;

  private WindowManager.LayoutParams mWindowParams;

  /** 拖拽的个数，就是拖动模块的个数 */
  private int startChildCount;

  /** 上边缘 */
  private int upScrollBounce;

  /** 下边缘 */
  private int downScrollBounce;

  private int mTouchState = TOUCH_SELF;

  private PageListener mPageListener;

  /**
   * Set by a long press and returned by onInterceptTouchEvent, so after a long press the rest of
   * the gesture goes to onTouchEvent. Cleared on up, cancel and outside.
   */
  private boolean mDragFlag = false;
  
  /**
   * While true, stopCrossDragTo leaves the slots untouched; dragOnScreen sets it and setCrossFlag
   * can clear it.
   */
  private boolean mCrossFlag = false;

  /**
   * Item views in display order; item i belongs in slot layout i. The list may hold fewer than
   * eight, and getItem returns null past its end.
   */
  private ArrayList<View> items = new ArrayList<View>(ITEM_MAX_COUNT - 1);
    
  /**
   * True from a long press on a valid slot until stopDrag; it decides how onTouchEvent treats
   * moves and releases.
   */
  private boolean dragging;
  
  /**
   * Screen origin of this view, filled in onLongClick and reused by dragTo and
   * updateDragViewLayout for the rest of the drag.
   */
  private final int[] location = new int[2];

  private int titleHeight = 0;

  /**
   * Set when a drag reaches a page edge; only setScrolling clears it.
   */
  private boolean scrolling = false;

  /**
   * Scratch rectangle overwritten by every getLocalVisibleRect call, so its contents only hold
   * right after such a call.
   */
  private Rect rect = new Rect();
  
  private Gallery mGallery;
  private ViewPager mViewPager;
  private RelativeLayout mAdLayout;
  private LinearLayout mPointLayout;
  private LinearLayout mTextLayout;
  private Timer mGalleryTimer = null;// 弹出式菜单的小时钟时间,切换小图
  private Thread mGalleryTimeThread = null;
  
  /**
   * Once set by stopTimerTask, the autoplay helper thread leaves its loop after its current sleep.
   */
  private boolean isExit = false;
  public boolean timeFlag = true; //判断是否暂停
  /**
   * True while a finger is down or moving on the pager; mAdHandler skips automatic page changes
   * while it holds.
   */
  private boolean isPagerTouch = false;
  
  private ADPagerListener mADPagerListener;
  
  /**
   * Its length sets the dot count and the two wrap-around pager indices: with 7 entries, pager
   * index 0 maps to the last image and index 8 to the first.
   */
  private Integer[] mImageIds = { 
  		R.drawable.default_ad_1, R.drawable.default_ad_2,
  		R.drawable.default_ad_3, R.drawable.default_ad_4,
  		R.drawable.default_ad_5, R.drawable.default_ad_6, R.drawable.default_ad_7 };
  
  private String[] mAdTexts = {
		  "",
		  "",
		  "",
		  "",
		  "",
		  "",
		  ""
  };
  
  /**
   * Last scroll state reported by the pager; onPageScrolled reports to mADPagerListener only while
   * it is SCROLL_STATE_DRAGGING.
   */
  private int mViewPagerState;

  private DragCrossViewListener mDragCrossListener;
  
  /**
   * Read by mAdHandler to decide whether autoplay may advance the pager.
   */
  HomeActivity activity;
  
  /**
   * The context must be a HomeActivity; the cast runs after the layout has been inflated, and any
   * other activity type fails here with ClassCastException.
   */
  public HdDragView(Activity context)
  {
    super(context);
    initGragView(context);
    activity = (HomeActivity)context;
  }

  public HdDragView(Activity context, AttributeSet attrs)
  {
    super(context, attrs);
    initGragView(context);
    activity = (HomeActivity)context;
  }

  /**
   * Inflates the grid layout into this view, caches the eight slot layouts and appends the ad
   * block. Long presses are heard on the scroll layout, so onLongClick works from the slot
   * recorded by the last intercepted down event, not from the view it receives.
   */
  private void initGragView(Context context)
  {
    mContext = context;

    mHandler = new Handler();

    inflater = LayoutInflater.from(context);
    View rootView = inflater.inflate(R.layout.vw_hd_drag_view2, this);
    mLayout = (RelativeLayout) rootView.findViewById(R.id.scroll_layout);
    mLayout.setOnLongClickListener(this);

    mLayout1 = (RelativeLayout) rootView.findViewById(R.id.drag_item1);

    mLayout2 = (RelativeLayout) rootView.findViewById(R.id.drag_item2);

    mLayout3 = (RelativeLayout) rootView.findViewById(R.id.drag_item3);

    mLayout4 = (RelativeLayout) rootView.findViewById(R.id.drag_item4);

    mLayout5 = (RelativeLayout) rootView.findViewById(R.id.drag_item5);

    mLayout6 = (RelativeLayout) rootView.findViewById(R.id.drag_item6);

    mLayout7 = (RelativeLayout) rootView.findViewById(R.id.drag_item7);

    mLayout8 = (RelativeLayout) rootView.findViewById(R.id.drag_item8);
    dragImageView = new ImageView(this.getContext());
    
    // The grid is measured at this view's width (a scroll view leaves it unbounded), so that the
    // fixed-width ad block gives its match-parent pager a width.
    setFillViewport(true);
    // Its layout params carry no RelativeLayout rules, so it sits at the top-left of the scroll
    // layout offset by its margins, and being added last it draws over any slot it overlaps.
    if(mAdLayout == null){
    	mAdLayout = setupGallery(context);
    	mLayout.addView(mAdLayout);
    }
  }

  /**
   * Builds the ad block in code: a fixed-size RelativeLayout holding a full-size ViewPager, a
   * bottom-aligned row of dots and a bottom shadow strip. Sizes use the rounding (int)(dp *
   * density + 0.5f); at density 1.5 the 10 dp margin becomes 15 px and the 140 dp height 210 px,
   * and the width is the screen width less two margins.
   */
  private RelativeLayout setupGallery(Context context) {
    final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    final float density = metrics.density;
    final int margin = (int) (10 * density + 0.5f);
    int screenWidth = metrics.widthPixels;
    final int galleryHeight = (int) (HdDragView.ADViewHeight * density + 0.5f);
    screenWidth = screenWidth - margin*2;
    RelativeLayout rootView = new RelativeLayout(context);
    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
        screenWidth, galleryHeight);
    rlp.setMargins(margin, margin, margin, 0);
    rootView.setLayoutParams(rlp);
    rootView.setBackgroundResource(R.drawable.home_ad_bg);
    // Hidden until setViewPagerVisibility shows it.
    rootView.setVisibility(View.GONE);
    
    RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    mViewPager = new ViewPager(mContext);
    mViewPager.setLayoutParams(llp);
    mViewPager.setBackgroundColor(Color.TRANSPARENT);
    mViewPager.setFadingEdgeLength(0);
    // mAdHandler reads this flag and skips autoplay while it is true; returning false leaves the
    // pager's own touch handling in place.
    mViewPager.setOnTouchListener(new View.OnTouchListener(){
  		@Override
  		public boolean onTouch(View v, MotionEvent event) {
  			int action = event.getAction();
  			
  			switch(action & MotionEvent.ACTION_MASK){
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:{
        	isPagerTouch = true;
        	break;
        }
        // Any other action, including up, cancel and a second pointer's down or up, clears the
        // flag.
        default:
        	isPagerTouch = false;
  			}
  					
  			return false;
  		}
    });
    mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
    	// Page offset seen at the first scroll callback of the current drag; -1 means not yet
    	// recorded.
    	float start = -1; 
			@Override
			public void onPageScrollStateChanged(int arg0) {
				mViewPagerState = arg0;
				
				// Resetting on settle or idle makes the next drag record a fresh starting offset.
				if(arg0 != ViewPager.SCROLL_STATE_DRAGGING)
					start = -1;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				boolean isMovedRight = false;
				
				// Only finger-driven scrolling is reported, not the settle animation or autoplay's
				// smooth scroll.
				if(mViewPagerState == ViewPager.SCROLL_STATE_DRAGGING){
					if(start == -1)
						start = arg1;
					
					if(mADPagerListener != null){
						//fast scroll 
						if(Math.abs(start - arg1) > 0.5f){
							// Fast swipe: the offset moved more than half a page since the drag
							// began. Example: start 0.8 and now 0.2 differ by 0.6 with a positive
							// sign, so position is reported false and position + 1 true; start 0.2
							// and now 0.8 report the reverse.
							if(start - arg1 > 0){
								mADPagerListener.onPagerScroll(arg0, false);
								mADPagerListener.onPagerScroll(arg0 + 1, true);
							}else{
								mADPagerListener.onPagerScroll(arg0, true);
								mADPagerListener.onPagerScroll(arg0 + 1, false);
							}
							
						//slow scroll
						}else if(isMovedRight){
							
							if(start - arg1 > 0){
								mADPagerListener.onPagerScroll(arg0, true);
								mADPagerListener.onPagerScroll(arg0 + 1, false);
							}else{
								mADPagerListener.onPagerScroll(arg0, false);
								mADPagerListener.onPagerScroll(arg0 + 1, true);
							}
						}
						
					}
				}
			}

			@Override
			public void onPageSelected(int arg0) {
				// Does the wrap-around jump and redraws the dots before telling the listener.
				changeViewPagerSelection(arg0);
				
				if(mADPagerListener != null)
					mADPagerListener.onPagerSelected();
			}
    });
    
    // Starts on index 1, the first real image, because index 0 is the wrap-around entry mapped to
    // the last image.
    mViewPager.setCurrentItem(1, false);
    
    rootView.addView(mViewPager);
    
    mPointLayout = new LinearLayout(mContext);
    mPointLayout.setOrientation(LinearLayout.HORIZONTAL);
    
    RelativeLayout.LayoutParams llpp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    llpp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    
    mPointLayout.setLayoutParams(llpp);
    mPointLayout.setPadding(0, 0, 0, (int) (6 * density + 0.5f));
    mPointLayout.setGravity(Gravity.CENTER_HORIZONTAL);
    
    // Highlights the dot for the pager's current index, translated from pager index to image index
    // by getRePosition.
    int pos = getRePosition(mViewPager.getCurrentItem());
    for (int i=0; i<mImageIds.length; i++) {
      ImageView pointView = new ImageView(mContext);
        
      LinearLayout.LayoutParams imParams = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      imParams.gravity = Gravity.CENTER_VERTICAL;
      imParams.rightMargin = (int) (10 * density + 0.5f);
      pointView.setLayoutParams(imParams);
      if( i == pos){
      	pointView.setBackgroundResource(R.drawable.dot_selected);
      } else {
      	pointView.setBackgroundResource(R.drawable.dot);
      }
      
      mPointLayout.addView(pointView);
    }
    
    rootView.addView(mPointLayout);
    
    // Stretched along the bottom edge and added last, so it draws over the pager and dots.
    ImageView shawdow = new ImageView(mContext);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    shawdow.setImageResource(R.drawable.line_for_pic);
    shawdow.setScaleType(ImageView.ScaleType.FIT_XY);
    rootView.addView(shawdow, lp);
    
    return rootView;
  }

  
  /**
   * Keeps the pager looping: with 7 images the pager indices run 0 to 8, landing on 0 jumps
   * without animation to 7 and landing on 8 jumps to 1, then the dots are redrawn for the
   * resulting index. The jump raises another selection callback, which finds a real index and only
   * redraws the dots and tells the listener again.
   */
  public void changeViewPagerSelection(int position){
  	int length = mImageIds.length;
    if( position == 0 ){
    	mViewPager.setCurrentItem(length, false);
    }
    else if(position == mImageIds.length+1){
    	mViewPager.setCurrentItem(1, false);
    }
    
    if( mPointLayout != null){
    	int pos = getRePosition(mViewPager.getCurrentItem());
    	for(int i = 0; i < mImageIds.length; i++){
    		// Child i of the dot row is the dot for image i, since setupGallery added them in that
    		// order.
    		ImageView pointView = (ImageView)mPointLayout.getChildAt(i);
    		if(i == pos)
    			pointView.setBackgroundResource(R.drawable.dot_selected);
    		else
    			pointView.setBackgroundResource(R.drawable.dot);
    	}
    }
  }
  
  /**
   * Maps a pager index to an image index: 0 gives the last image, length + 1 gives 0, anything
   * else gives index - 1. With 7 images, 3 gives 2, 0 gives 6 and 8 gives 0.
   */
  private int getRePosition(int position){
  	int rePosition = 0;
  	if(position == 0)
  		rePosition = mImageIds.length -1;
  	else if(position == mImageIds.length + 1)
  		rePosition = 0;
  	else
  		rePosition = position - 1;
  	
  	return rePosition;
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  protected boolean drawChild(Canvas canvas, View child, long drawingTime)
  {
    return super.drawChild(canvas, child, drawingTime);
  }

  /**
   * Derives the slot size whenever the bounds change: two columns over the width less 5 dp and
   * four rows over the height less 8 dp. Example at density 2 with a 720 x 1000 px view: (720 -
   * 10) / 2 = 355 px wide and (1000 - 16) / 4 = 246 px tall. The auto-scroll bands used while
   * dragging are the top quarter and everything past half the height.
   */
  @Override
  public void onLayout(boolean changed, int l, int t, int r, int b)
  {
    final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
    final float mDensity = metrics.density;
    
    if (changed)
    {
      this.left = l;
      this.right = r;
      this.top = t;
      this.bottom = b;

      // Makes the scroll layout at least as tall as this view.
      mLayout.setMinimumHeight(b - t);
     //判断变化的方式是layout的位置和mlayout的高度的关系
      int width = r - l - (int)(5 * mDensity + 0.5f);
      itemWidth = width / ((int) COLUMN);

      int height = b - t - (int)(8 * mDensity + 0.5f);
      itemHeight = height / ((int) ITEM_MAX_COUNT / COLUMN);

      upScrollBounce = getHeight() / 4;
      downScrollBounce = getHeight() * 2 / 4;

      //请求一次重画，改变itemLayout的宽高，itemLayout就是itemview的容器
      this.post(new Runnable() {

        @Override
        public void run()
        {
          // Runs on a later message, outside this layout pass. Each setLayoutParams requests a new
          // layout, and that pass arrives with unchanged bounds and makes the view visible again.
          for (int i = 0; i < ITEM_MAX_COUNT; i++)
          {
            setItemLayoutWidth(getItemLayout(i), itemWidth, itemHeight);
          }
          if(mAdLayout != null){
            final int margin = (int) (10 * mDensity + 0.5f);
          	
            // The ad block becomes a quarter of this view's height less one margin, e.g. 1000 / 4
            // - 20 = 230 px at density 2, and that height is also written to
            // FlyinMenu.GALLERY_HEIGHT.
            int screenHeight = getHeight()/4 - margin;
            int screenWidth = metrics.widthPixels;
            screenWidth = screenWidth - margin * 2;
            FlyinMenu.GALLERY_HEIGHT = screenHeight;
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                screenWidth, screenHeight);
             rlp.setMargins(margin, margin, margin, margin);
              mAdLayout.setLayoutParams(rlp);
          }
        }
      });
      // onlayout完成
      // 需要显示的内容已准备好
      setVisibility(View.INVISIBLE);
    } else
    {
      // Any layout pass with unchanged bounds shows the view again, including the one requested by
      // the posted resize.
      setVisibility(View.VISIBLE);
    }
    super.onLayout(true, l, t, r, b);
  }

  /**
   * Starts a drag from the slot under the last down point. An empty slot or a tile with empty
   * drag_id text ends without a drag and reports onLongTouch(false). When an item listener is set
   * and the fragment is not in edit mode, the press only goes to onItemTouchLong.
   * mLongTouchListener must be set before the first long press, since it is called with no null
   * check.
   */
  @Override
  public boolean onLongClick(View v)
  {
  	boolean flag = false;
  	
        mLongTouchListener.onLongTouch(true);
        Configure.setOnLongTouch(true);
        // A new long press clears any page change still flagged from an earlier drag, which would
        // otherwise make isValidPosition reject every slot.
        Configure.isChangingPage = false;

    // From here on onInterceptTouchEvent returns true and steers the rest of the gesture to
    // onTouchEvent.
    mDragFlag = true;

    if (isValidPosition(touchPosition))
    {
      dragging = true;
      dragPosition = touchPosition;
      View itemView = getItemLayout(dragPosition);
      int count = ((ViewGroup) itemView).getChildCount();
      if (count == 0)
      {
        mLongTouchListener.onLongTouch(false);
        return false;
      }

      TextView idText = (TextView) itemView.findViewById(R.id.drag_id);
      ImageView deleteImage = (ImageView) itemView.findViewById(R.id.drag_delete);

      deleteImage.setVisibility(View.GONE);

      itemView.invalidate();

      if (mItemTouchListener != null) {
    	  if (!HdSectionsFragment.getInstance().isEdit()) {
    		  // A press in the gap around a tile goes to the previous slot when there is one; a
    		  // press at slot 6 outside the drawn tile reports item 5.
    		  if (isValidClickPositionInItem((int) touchX, (int) touchY, touchPosition) ) {
    			  mItemTouchListener.onItemTouchLong(getItem(touchPosition), touchPosition);
    		  }
    		  else if (touchPosition > 0) {
    			  mItemTouchListener.onItemTouchLong(getItem(touchPosition-1), touchPosition-1);
    		  }
    		  return false;
    	  }
    	  else {
    		  mItemTouchListener.onItemTouchLong(getItem(touchPosition), touchPosition);
    	  }
      }

      // Only tiles whose drag_id text is non-empty can be dragged.
      if (idText.getText() != null && idText.getText().toString() != null && !idText.getText().toString().equals(""))
      {
        if (mDragListener != null)
        {
          mDragListener.startDrag();
        }

        int x = getItemX(dragPosition);
        int y = getItemY(dragPosition);

        // Offset of the finger inside the tile, kept so the overlay stays at the same grip point
        // while it moves.
        dragPointX = touchX - x;
        dragPointY = touchY - y;
        // location receives this view's screen origin and stays in use for the whole drag.
        this.getLocationOnScreen(location);
        dragViewX = location[0] + x;
        dragViewY = y;
        titleHeight = location[1] - Configure.getCurrrentTop();

        // The cache is rebuilt after the delete icon was set GONE, so the icon is not drawn into
        // the snapshot.
        itemView.destroyDrawingCache();
        itemView.setDrawingCacheEnabled(true);

        Logger.TEST.debug("delete image state: " + deleteImage.getVisibility());

        // On OutOfMemoryError dragImage keeps its earlier value, null when no overlay is active,
        // and no overlay is created below.
        try
        {
          dragImage = Bitmap.createBitmap(itemView.getDrawingCache(true));
        } catch (OutOfMemoryError e)
        {
          System.gc();
          System.gc();
          System.gc();
        }

        dragImageView.setImageBitmap(dragImage);

        if (dragImage != null)
        {
          // The tile leaves its slot while the overlay represents it; stopDrag puts it back.
          removeItemView(dragPosition);
          initDragViewLayout(itemView);
        }
        currentTouchView = getItem(dragPosition);
        // The first dragTo runs 50 ms later with the stored down point, placing the overlay and
        // possibly reordering at once.
        mHandler.postDelayed(new Runnable() {
          @Override
          public void run()
          {
            dragTo(touchX, touchY);
          }
        }, 50);
        flag = true; 
        
      } else
      {
        mLongTouchListener.onLongTouch(false);
      }
    }
    else if (isTouchValidPosition(touchPosition)) {
    	// Reached for page-0 slots 2 to 4, or 2 to 7 while a page change is flagged: they report a
    	// long touch but cannot be dragged.
    	if (mItemTouchListener != null) {
    		mItemTouchListener.onItemTouchLong(getItem(touchPosition), touchPosition);
    	}
    }else
    {
      mLongTouchListener.onLongTouch(false);
    }
    return flag;
  }

  /**
   * Sees every event on its way to the children: records the down point and slot, reports item
   * downs, and on release chooses between item click, margin click and nothing. It returns
   * mDragFlag, so it takes over the gesture only after a long press.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev)
  {
  	this.getLocalVisibleRect(rect);
  	// Refreshed on every event so onTouchEvent can tell when a drag has left the visible area.
  	Configure.viewHeight = rect.bottom - rect.top;
    switch (ev.getAction())
    {
      case MotionEvent.ACTION_DOWN:
      {
        touchX = (int) ev.getX();
        touchY = (int) ev.getY();
        touchPosition = getPosition(touchX, touchY);

        // Clears any drag left from an earlier gesture; with no overlay it only resets dragging.
        stopDrag(touchX, touchY);
        if (mItemTouchListener != null)
        {
          if (isValidPosition(touchPosition) && getItem(touchPosition) != null)
          {
            mItemTouchListener.onItemTouchDown(getItem(touchPosition), touchPosition);
          }
        }
        break;
      }

      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_OUTSIDE:
      {
        mDragFlag = false;

        if (mItemTouchListener != null)
        {
          if (dragging)
          {
            mItemTouchListener.onItemTouchUp(getItem(dragPosition), dragPosition);
          } else
          {
            // No clicks are reported while Configure's scroll state is set.
            if (!Configure.isStateScroll())
            {
              if (isValidClickPosition(touchPosition))
              {
                // Tested at the release point, so a press that starts on a tile but ends off it is
                // not a click.
                if (isValidClickPositionInItem((int) ev.getX(), (int) ev.getY(),
                    touchPosition))
                {
                  mItemTouchListener.onItemTouchUp(getItem(touchPosition),
                      touchPosition);
                  // onItemClick fires only on a real up, not on cancel or outside.
                  if (ev.getAction() == MotionEvent.ACTION_UP)
                    mItemTouchListener.onItemClick(getItem(touchPosition),
                        touchPosition);
                } else
                {
                  // A touch outside the drawn tile counts as a margin click only if the finger
                  // moved at most 15 px on each axis since the down event.
                  if (Math.abs(touchX - ev.getX()) > 15 || Math.abs(touchY - ev.getY()) > 15)
                  {
                    //触摸移动距离过大，不处理
                  } else
                  {
                    mItemTouchListener.onItemClickMargin(true);
                  }
                }
              } else
              {
                if (Math.abs(touchX - ev.getX()) > 15 || Math.abs(touchY - ev.getY()) > 15)
                {
                  //不处理
                } else
                {
                  mItemTouchListener.onItemClickMargin(true);
                }
              }
            }
          }
        }

          // Runs on every release, so a drag that ends here also loses its overlay.
          int x = (int) ev.getX();
          int y = (int) ev.getY();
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
   * Receives the gesture once a long press has made onInterceptTouchEvent return true, and also
   * events no child consumed. While dragging, each move goes to dragTo and the release ends the
   * drag and informs the drag, item and cross-view listeners; otherwise it reports a touch up and
   * falls through to the scroll view.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    switch (event.getAction())
    {

      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_OUTSIDE:
      case MotionEvent.ACTION_UP:
      {
      	 Configure.setOnLongTouch(false);
        mDragFlag = false;

        int x = (int) event.getX();
        int y = (int) event.getY();

        Logger.TEST.debug("dragging state : " + dragging);
        if (dragging)
        {
          stopDrag(x, y);
          // 延迟后通知跨页拖拽结束
          new Handler().postDelayed(new Runnable() {

            @Override
            public void run()
            {
              // mDragCrossListener must be set before a drag ends, since it is called with no null
              // check. The same 500 ms delay as the cross-view moves below makes this arrive after
              // any move already queued.
              mDragCrossListener.onStopDragCrossView();
            }
          }, 500);

          if (mDragListener != null)
          {
            mDragListener.stopDrag();
          }
          if (mItemTouchListener != null)
          {
            mItemTouchListener.onItemTouchUp(getItem(dragPosition),
                dragPosition);
          }

          return true;
        } else
        {
          if (mItemTouchListener != null)
          {
            if (isValidPosition(touchPosition))
              mItemTouchListener.onItemTouchUp(getItem(touchPosition),
                  touchPosition);
          }
        }
        break;
      }

      case MotionEvent.ACTION_MOVE:
      {
        if (dragging)
        {
          dragTo((int) event.getX(), (int) event.getY());
          
          // A move above the top or below Configure.viewHeight goes to the cross-view listener.
          // MotionEvent.obtain copies the event because the framework recycles the original after
          // dispatch. Each such move queues its own call.
          if(event.getY() < 0 || event.getY() > Configure.viewHeight )
          {
          	 final MotionEvent crossEvent = MotionEvent.obtain(event);
          	 new Handler().postDelayed(new Runnable() {

               @Override
               public void run()
               {
                 mDragCrossListener.onDragCrossView(crossEvent, currentTouchView);
               }
             }, 500);
          }
          return true;
        }
        break;
      }
    }

    return super.onTouchEvent(event);
  }

  public void addItem(View view)
  {
    items.add(view);
  }

  public void addItemToPosition(int position, View view)
  {
    items.add(position, view);
  }

  public void removeItem(View view)
  {
    items.remove(view);
  }
  
  /**
   * Empties slot layout position without touching items, so the two differ until notifyDataChanged
   * rebuilds the slots.
   */
  public synchronized void removePositionView(int position) {
	  getItemLayout(position).removeAllViews();
  }

  public void removeItem(int position)
  {
    items.remove(position);
  }

  public void removeAllItems()
  {
    items.clear();
  }

  public Gallery getGallery()
  {
    return mGallery;
  }
  
  public ViewPager getViewPager() {
  	return mViewPager;
  }

  /**
   * Returns null past the end; a negative index throws, as ArrayList.get does.
   */
  public View getItem(int position)
  {
    return position >= items.size() ? null : items.get(position);
  }

  public int getItemCount()
  {
    return items.size();
  }

  public void setAddItemView(View view)
  {
    addItemView = view;
  }

  public View getAddItemView()
  {
    return addItemView;
  }

  public boolean isShowAddItemView()
  {
    return showAddItemView;
  }

  public void setShowAddItemView(boolean show)
  {
    showAddItemView = show;
  }
  
  /**
   * Shows or hides the whole ad block, which starts GONE.
   */
  public void setViewPagerVisibility(int vis){
  	if(mAdLayout != null)
  		mAdLayout.setVisibility(vis);
  }

  /**
   * Rebuilds all eight slots from items: slot i gets item i centred, the first free slot gets
   * addItemView when showAddItemView is set, and the rest are GONE. With 5 items and the add view
   * on, slots 0 to 4 hold items, slot 5 the add view, and slots 6 and 7 are hidden. Items past
   * index 7 are not shown, and each item needs a TextView with id drag_text, read for logging.
   */
  public void notifyDataChanged()
  {
    removeAllItemView();
    int itemCount = items.size();
    Logger.UI.debug("notifyData count:::: " + itemCount);

    int len = getItemLayoutCount();
    for (int i = 0; i < len; i++)
    {
      RelativeLayout view = getItemLayout(i);
      if (i < itemCount)
      {//一般项目
      	
        // A view can have only one parent, so each item is detached first; removeAllViews empties
        // whatever layout still holds it.
        ViewGroup parent = (ViewGroup) items.get(i).getParent();
        if (parent != null)
        {
          parent.removeAllViews();
        }
        TextView text = (TextView) items.get(i).findViewById(
        		R.id.drag_text);
        
        Logger.UI.debug("norifyData ::: section:: " + text.getText().toString());

        view.addView(items.get(i), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(View.VISIBLE);

      } else if (i == itemCount && showAddItemView)
      {
        // addItemView fills its slot, while items are wrapped and centred.
        view.addView(addItemView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        view.setVisibility(View.VISIBLE);
      } else
      {
        view.setVisibility(View.GONE);
      }
    }
  }

  public ADPagerListener getADPagerListener(){
  	return mADPagerListener;
  }
  
  public void setADPagerListener(ADPagerListener aListener){
  	mADPagerListener = aListener;
  }
  
  public DragListener getDragListener()
  {
    return mDragListener;
  }

  public void setDragListener(DragListener dragListener)
  {
    this.mDragListener = dragListener;
  }

  public ItemTouchListener getItemTouchListener()
  {
    return mItemTouchListener;
  }

  public void setItemTouchListener(ItemTouchListener itemTouchListener)
  {
    this.mItemTouchListener = itemTouchListener;
  }
  
  public PageListener getPageListener(){
  	return mPageListener;
  }
  
  public void setPageListener(PageListener mPageListener){
  	this.mPageListener = mPageListener;
  }
  
  public void setCrossFlag(boolean state){
  	mCrossFlag = state;
  }
  
  public DragCrossViewListener getDragCrossListener()
	{
		return mDragCrossListener;
	}

	public void setDragCrossListener(DragCrossViewListener mDragCrossListener)
	{
		this.mDragCrossListener = mDragCrossListener;
	}  
  
  public void addMoveView(View view){
  	moveView = view;
  }

  /**
   * Continues a drag handed over from another view: the move is matched to slots through
   * dragToWithoutImage, posted to run after the current message, with no overlay. mCrossFlag is
   * set so stopCrossDragTo leaves the slots alone.
   */
  public void dragOnScreen(final int x, final int y, View view, final int flag)
  {
    moveView = view;
    mCrossFlag = true;
    mHandler.postDelayed(new Runnable() {

      @Override
      public void run()
      {
        dragToWithoutImage(x, y, flag);

      }
    }, 0);
  }

  // 将view放到首位或末位，其余项顺移
  public void rangePosition(View view, int direction)
  {
    // Negative direction makes view item 0 and moves items 0 to dragPosition - 1 one slot later;
    // positive makes view item 7 and moves items dragPosition + 1 to 7 one slot earlier. With
    // dragPosition 3 and direction -1, items 2, 1, 0 are copied to 3, 2, 1 in that order, so none
    // is overwritten before being read. A positive direction below slot 7 expects items to hold
    // entries up to index 7.
    if (direction < 0)
    {
      if (dragPosition == 0)
      {
        getItemLayout(dragPosition).addView(view);
        items.set(dragPosition, view);
      } else if (dragPosition > 0)
      {
        for (int i = dragPosition - 1; i > -1; i--)
        {

          getItemLayout(i).removeAllViews();

          View tempView = getItem(i);
          items.set(i + 1, tempView);
          ViewGroup parent = (ViewGroup) tempView.getParent();
          if (parent != null)
          {
            parent.removeAllViews();
          }

          getItemLayout(i + 1).removeAllViews();
          getItemLayout(i + 1).addView(tempView);
        }

        getItemLayout(0).removeAllViews();
        getItemLayout(0).addView(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        items.set(0, view);
      }
    }

    if (direction > 0)
    {
      if (dragPosition == 7)
      {
        getItemLayout(dragPosition).addView(view);
        items.set(dragPosition, view);
      } else if (dragPosition < 7)
      {
        for (int i = dragPosition + 1; i < ITEM_MAX_COUNT; i++)
        {
          getItemLayout(i).removeAllViews();

          View tempView = getItem(i);
          items.set(i - 1, tempView);
          ViewGroup parent = (ViewGroup) tempView.getParent();
            if (parent != null)
          parent.removeAllViews();

          getItemLayout(i - 1).removeAllViews();
          getItemLayout(i - 1).addView(tempView);
        }

        getItemLayout(7).removeAllViews();
        getItemLayout(7).addView(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        items.set(7, view);
      }
    }
    // The slots are then rebuilt from items, replacing the direct slot edits above.
    notifyDataChanged();
  }
  
  public void setDragPosition(int dragPosition){
  	this.dragPosition = dragPosition;
  }

  /**
   * Writes into the slot's existing layout params, which come from the inflated layout.
   */
  private void setItemLayoutWidth(RelativeLayout item, int width, int height)
  {
    ViewGroup.LayoutParams lp = item.getLayoutParams();
    lp.width = width;
    lp.height = height;
    item.setLayoutParams(lp);
  }

  /**
   * Shows the snapshot as a separate window at the screen position worked out in onLongClick and
   * records the current page as the drag's starting page.
   */
  private void initDragViewLayout(View itemView)
  {
    int scrollY = this.getScrollY();

    mWindowsManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

    mWindowParams = new WindowManager.LayoutParams();
    // A system overlay window, with top-left gravity so x and y are offsets from the display's
    // top-left corner; Android requires the system alert window permission for this type.
    mWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
    mWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
    mWindowParams.x = dragViewX;
    mWindowParams.y = dragViewY;
    mWindowParams.alpha = 1.0f;

    mWindowParams.format = PixelFormat.RGBA_8888;
    
    mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

    dragImageView.startAnimation(AnimationUtils.loadAnimation(getContext(), 
    		android.R.anim.fade_in));  
    
    mWindowsManager.addView(dragImageView, mWindowParams);
   
    oriPosition = Configure.getCurrentPage();
  }

  /**
   * Moves the overlay to the current drag position plus the scroll offset. For each page moved
   * since oriPosition, y shifts by one page height less this view's screen top: one page forward
   * with screenHeight 1280, page top 100 and screen top 200 moves it up by 1180 - 200 = 980 px,
   * and backward is the mirror.
   */
  private void updateDragViewLayout()
  {
    int scrollY = getScrollY();
      mWindowParams.x = dragViewX ;
    mWindowParams.y = dragViewY + scrollY;

    int desPosition = Configure.getCurrentPage();

    int movePages = desPosition - oriPosition;

    if (movePages > 0)
    {
      mWindowParams.y -= (Configure.screenHeight - Configure.getCurrrentTop()) * movePages;
      mWindowParams.y += location[1] * movePages;
    } else if (movePages < 0)
    {
      mWindowParams.y += Math.abs(movePages) * (Configure.screenHeight - Configure.getCurrrentTop());
      mWindowParams.y -= Math.abs(movePages) * location[1];
    }
    
    // The overlay is never placed above 44 dp, 88 px at density 2; the bottom value is only
    // logged.
    int top = (int)(44 * Configure.screenDensity);
    int bottom = (int)(Configure.screenHeight - Configure.getCurrrentTop() - 40 * Configure.screenDensity) - itemHeight;
       
    Logger.UI.debug("bottom: " + bottom);
    Logger.UI.debug("windows Y:  " + mWindowParams.y);
    
    if(mWindowParams.y < top)
    {
    			mWindowParams.y = top;
    }

    mWindowsManager.updateViewLayout(dragImageView, mWindowParams);
  }

  /**
   * Handles one drag move in this view's coordinates: moves the overlay, then either starts a page
   * change near a page edge, or reorders tiles toward the slot under the finger and auto-scrolls.
   * Nothing happens without an overlay.
   */
  private void dragTo(int x, int y)
  {
    if (dragImage != null)
    {
      // Overlay position is the finger less the grip offset plus this view's screen origin, less
      // the current page top; finger y 400, grip 50, origin 200 and top 100 give 450.
      dragViewX = x - dragPointX;
      dragViewY = y - dragPointY;
      dragViewX += location[0];
      dragViewY += location[1];
      dragViewY -= Configure.getCurrrentTop();
      updateDragViewLayout();

      // While a page change is flagged, isChangePage returns false and isValidPosition rejects
      // every slot, so moves neither queue another page change nor reorder until the flag is
      // cleared.
      if (isChangePage(x, y))
      {
        scrolling = true;
        changePage(x, y);
      } else
      {
        int position = getPosition(x, y);
        if (position != dragPosition)
        {
          if (isValidPosition(position))
          {
            dragTo(position);
            stopCrossDragTo();
          } else
          {
            int itemCount = getItemCount();
            // In a grid with an odd item count the cell to the right of the last item is empty;
            // with 5 items, slot 5 sits beside item 4 and is treated as 4.
            if (position == itemCount && (itemCount % 2 == 1))
            {
              //处理双列滑动时的临界值的情况
              dragTo(position - 1);
              stopCrossDragTo();
            }
          }
        }
        int scrollDy = 0;

        // Above the top quarter each move calls scrollBy(0, -5); past half the height it calls
        // scrollBy(0, 5).
        if (y < upScrollBounce)
        {
          scrollDy = 5;
        } else if (y > downScrollBounce)
        {
          scrollDy = -5;
        }

        if (scrollDy != 0)
        {
          scrollBy(0, -scrollDy);
        }
      }
    }
  }

  /**
   * Same slot matching and auto-scroll as dragTo(int, int) for a drag with no overlay here, such
   * as one handed over through dragOnScreen; there is no page-edge check. It also clears
   * Configure's first-show flag.
   */
  private void dragToWithoutImage(int x, int y, int flag)
  {
    int position = getPosition(x, y);
    if (Configure.getFirstShowView())
    {
      Configure.setFirstShowView(false);
    }
    if (position != dragPosition)
    {
      if (isValidPosition(position))
      {
        dragTo(position);
        stopCrossDragTo();
      } else if (position == items.size() && (items.size() % 2 == 1))
      {
        //处理双列滑动时的临界值的情况
        position = position - 1;
        dragTo(position);
        stopCrossDragTo();
      }
    }
    int scrollDy = 0;

    if (y < upScrollBounce)
    {
      scrollDy = 5;
    } else if (y > downScrollBounce)
    {
      scrollDy = -5;
    }

    if (scrollDy != 0)
    {
      scrollBy(0, -scrollDy);
    }
  }

  /**
   * Puts the item at dragPosition back into its slot, but only when neither a local drag nor a
   * cross-view drag is active; during a local drag the slot stays empty because the overlay
   * represents the item.
   */
  private void stopCrossDragTo()
  {
    if (!dragging && !mCrossFlag)
    {
      RelativeLayout itemView = getItemLayout(dragPosition);

      ViewGroup parent = (ViewGroup) items.get(dragPosition).getParent();
      if (parent != null)
      {
        parent.removeAllViews();
      }
      itemView.addView(items.get(dragPosition), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      itemView.setGravity(Gravity.CENTER);
    }
  }

  /**
   * Moves the dragged item from dragPosition to position in items, shifting each item in between
   * one slot toward the gap. Example, 1 to 4: slots 2, 3, 4 are emptied, items 2, 3, 4 move into
   * slots 1, 2, 3, and the dragged view is stored at index 4, whose slot stays empty. Targets of
   * -1, past the end, or equal to dragPosition are ignored.
   */
  private void dragTo(int position)
  {
    if (position == -1 || position >= items.size() || dragPosition == position)
    {
      return;
    }

    Logger.UI.debug("drag toPosition::: " + position);
    Logger.UI.debug("drag startPosition::: " + dragPosition);

    if (dragPosition < position)
    {
      View v = items.get(dragPosition);
      for (int i = dragPosition + 1; i < position + 1; i++)
      {
        getItemLayout(i).removeAllViews();
      }

      for (int i = dragPosition; i < position; i++)
      {
        View tempView = items.get(i + 1);

        items.set(i, tempView);
        getItemLayout(i).removeAllViews();

        ViewGroup parent = (ViewGroup) tempView.getParent();
        if (tempView.getParent() != null)
          parent.removeAllViews();
        getItemLayout(i).addView(tempView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        getItemLayout(i).setGravity(Gravity.CENTER);
        // Each animation starts at the cell the tile came from: for odd i, slot i + 1 is one row
        // down in the left column, hence UP from (-itemWidth, +itemHeight); for even i it is
        // directly right, hence LEFT from +itemWidth.
        if (i % 2 == 1)
        {
          anim(i, AnimDirection.UP);
        } else
        {
          anim(i, AnimDirection.LEFT);
        }
      }

      items.set(position, v);
    } else
    {
      View v = items.get(dragPosition);
      for (int i = dragPosition - 1; i > position - 1; i--)
      {
        getItemLayout(i).removeAllViews();
      }

      for (int i = dragPosition; i > position; i--)
      {
        View tempView = items.get(i - 1);

        items.set(i, tempView);
        getItemLayout(i).removeAllViews();
        ViewGroup parent = (ViewGroup) tempView.getParent();

        if (tempView.getParent() != null)
          parent.removeAllViews();

        getItemLayout(i).addView(tempView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        getItemLayout(i).setGravity(Gravity.CENTER);
        // Mirror of the forward case: for even i, slot i - 1 is the right column one row up (DOWN
        // from +itemWidth, -itemHeight); for odd i it is directly left (RIGHT from -itemWidth).
        if (i % 2 == 0)
        {
          anim(i, AnimDirection.DOWN);
        } else
        {
          anim(i, AnimDirection.RIGHT);
        }
      }

      items.set(position, v);
    }

    //when drag to other location, let listerner knows
    if (mDragListener != null)
      mDragListener.positionChanged(position, dragPosition);

    // The listener received the old index as fromPosition above; dragPosition only follows now.
    dragPosition = position;
  }

  /**
   * Ends a drag: clears dragging and, when an overlay exists, removes its window, recycles the
   * bitmap and puts the item at dragPosition back into its slot. The coordinates are only logged,
   * and with no overlay it only clears dragging.
   */
  private void stopDrag(int x, int y)
  {
    dragging = false;
    if (dragImage != null)
    {
      mWindowsManager.removeView(dragImageView);
      dragImageView.setImageBitmap(null);
      // The ImageView lets go of the bitmap before it is recycled, so the view no longer refers to
      // it.
      dragImage.recycle();
      dragImage = null;
      Logger.UI.debug("Y::: " + y);
      Logger.UI.debug("dragPosition::: " + dragPosition);

      RelativeLayout itemView = getItemLayout(dragPosition);
      ViewGroup parent = (ViewGroup) items.get(dragPosition).getParent();
      if (parent != null)
      {
        parent.removeAllViews();
      }
      itemView.addView(items.get(dragPosition), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      itemView.setGravity(Gravity.CENTER);

      TextView text = (TextView) items.get(dragPosition)
          .findViewById(R.id.drag_text);
      Logger.UI.debug("norifyData ::: section:: " + text.getText().toString());
    }
  }

  /**
   * Slides the slot layout at position from an offset of one cell, plus one row for UP and DOWN,
   * back to its own place over 500 ms.
   */
  private void anim(int position, AnimDirection direction)
  {
    int toPosition = position;
    Animation animation = null;
    
    switch (direction)
    {
      case RIGHT:
      {
        animation = new TranslateAnimation(-itemWidth, 0, 0, 0);
        toPosition++;
        break;
      }
      case LEFT:
      {
        animation = new TranslateAnimation(itemWidth, 0, 0, 0);
        toPosition--;
        break;
      }
      case UP:
      {
        animation = new TranslateAnimation(-itemWidth, 0, itemHeight, 0);
        toPosition--;
        break;
      }
      case DOWN:
      {
        animation = new TranslateAnimation(itemWidth, 0, -itemHeight, 0);
        toPosition++;
        break;
      }
      default:
        throw new IllegalArgumentException();
    }
    animation.setDuration(500);
    RelativeLayout itemlayout = getItemLayout(position);
    itemlayout.startAnimation(animation);
  }

  /**
   * Maps slot index 0 to 11 to its layout field; any other index, including -1 from getPosition,
   * throws IllegalArgumentException.
   */
  private RelativeLayout getItemLayout(int position)
  {
    RelativeLayout itemlayout = null;
    switch (position)
    {
      case 0:
      {
        itemlayout = mLayout1;
        break;
      }
      case 1:
      {
        itemlayout = mLayout2;
        break;
      }
      case 2:
      {
        itemlayout = mLayout3;
        break;
      }
      case 3:
      {
        itemlayout = mLayout4;
        break;
      }
      case 4:
      {
        itemlayout = mLayout5;
        break;
      }
      case 5:
      {
        itemlayout = mLayout6;
        break;
      }
      case 6:
      {
        itemlayout = mLayout7;
        break;
      }
      case 7:
      {
        itemlayout = mLayout8;
        break;
      }
      case 8:
      {
        itemlayout = mLayout9;
        break;
      }
      case 9:
      {
        itemlayout = mLayout10;
        break;
      }
      case 10:
      {
        itemlayout = mLayout11;
        break;
      }
      case 11:
      {
        itemlayout = mLayout12;
        break;
      }
      default:
        throw new IllegalArgumentException();
    }

    return itemlayout;
  }

  private int getItemLayoutCount()
  {
    return ITEM_MAX_COUNT;
  }

  private void removeItemView(int position)
  {
    getItemLayout(position).removeAllViews();
  }

  private void removeAllItemView()
  {
    int len = getItemLayoutCount();
    for (int i = 0; i < len; i++)
    {
      getItemLayout(i).removeAllViews();
    }
  }

  /**
   * Converts a point in this view to a slot index, row * 2 + column, from the visible rectangle
   * and scroll offset; points on or outside the rectangle's edges give -1. With 355 x 246 px
   * slots, the rectangle at 0, 0 and no scroll, (400, 300) is row 1, column 1, so slot 3.
   */
  private int getPosition(int x, int y)
  {
    int position = -1;

    int realY = y;

    this.getLocalVisibleRect(rect);
    if ((x > rect.left && realY > rect.top && x < rect.right && realY < rect.bottom))
    {
      position = ((realY - rect.top + getScrollY()) / itemHeight) * COLUMN + ((x - rect.left) / itemWidth);
    }

    return position;
  }

  /**
   * Decides whether a slot may be dragged or dropped on. On page 0 with no page change flagged
   * only slots 5, 6 and 7 pass, whatever items holds; on any other page, or while a page change is
   * flagged, slots 0 to items.size() - 1 pass unless the flag is set, in which case none do.
   */
  private boolean isValidPosition(int position)
  {
    if (Configure.getCurrentPage() == 0 && !Configure.isChangingPage)
    {
      if (position <= 4 || position >= ITEM_MAX_COUNT)
      {
        return false;
      }
    } else
    {
      if (Configure.isChangingPage)
        return false;

      if (position == -1 || position > items.size() - 1)
      {
        return false;
      }
    }

    return true;
  }
  
  /**
   * Long-press targets: slots 2 to 7 on page 0, and none on other pages.
   */
  private boolean isTouchValidPosition(int position)
  {
    if (Configure.getCurrentPage() == 0)
    {
      if (position <= 1|| position >= ITEM_MAX_COUNT)
      {
        return false;
      }
    } else
    {
      return false;
    }

    return true;
  }

  /**
   * Click targets: on page 0 slots 2 to items.size() - 1, elsewhere any index of items.
   */
  private boolean isValidClickPosition(int position)
  {
    if (Configure.getCurrentPage() == 0)
    {
      if (position <= 1 || position >= items.size())
      {
        return false;
      }
    } else
    {
      if (position == -1 || position > items.size() - 1)
      {
        return false;
      }
    }

    return true;
  }

  /**
   * Tests whether a point lies strictly inside the tile drawn in a slot, found by centring the
   * item's size in the slot; in edit mode Util.dip2px(context, 35) more is cut from the right and
   * bottom edges. Example: a slot at x 0 with itemWidth 355 and a 301 px tile gives margins of 27,
   * so x must fall between 27 and 328, or below 258 with a 70 px cut. An empty slot uses the whole
   * cell.
   */
  private boolean isValidClickPositionInItem(int x, int y, int position)
  {
  	boolean isValid = false;
  	if (HdSectionsFragment.getInstance().isEdit()) {
    int startX = getItemX(position);
    int startY = getItemY(position);
    int endX = startX + itemWidth;
    int endY = startY + itemHeight;
    ViewGroup vg = (ViewGroup) getItem(position);
    if(vg != null){
      int width = vg.getWidth();
      int height = vg.getHeight();
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)vg.getLayoutParams();
      
      int leftMargin = (itemWidth - width)/2;
      int rightMargin = (itemWidth - width)/2;
      int topMargin = (itemHeight - height)/2;
      int bottomMargin = (itemHeight - height)/2;
      
      startX += leftMargin;
      endX -= rightMargin;
      startY += topMargin;
      endY -= bottomMargin;
      
      endX -= Util.dip2px(getContext(), 35);
      endY -=Util.dip2px(getContext(), 35);
    }
    isValid = (x > startX && x < endX) &&
        (y > startY && y < endY);
  	}
  	else {
  		int startX = getItemX(position);
      int startY = getItemY(position);
      int endX = startX + itemWidth;
      int endY = startY + itemHeight;
      ViewGroup vg = (ViewGroup) getItem(position);
      if(vg != null){
        int width = vg.getWidth();
        int height = vg.getHeight();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)vg.getLayoutParams();
        
        int leftMargin = (itemWidth - width)/2;
        int rightMargin = (itemWidth - width)/2;
        int topMargin = (itemHeight - height)/2;
        int bottomMargin = (itemHeight - height)/2;
        
        startX += leftMargin;
        endX -= rightMargin;
        startY += topMargin;
        endY -= bottomMargin;
      }
      isValid = (x > startX && x < endX) &&
          (y > startY && y < endY);
  	}
    
    return isValid;
  }

  /**
   * Left edge of a slot's column: the visible rectangle's left for even slots, plus itemWidth for
   * odd ones; -1 throws.
   */
  private int getItemX(int position)
  {
    int itemX = 0;
    this.getLocalVisibleRect(rect);

    if (position == -1)
      throw new IllegalArgumentException();

    if (position % COLUMN == 0)
    {
      itemX = rect.left;
    }
    if (position % COLUMN == 1)
    {
      itemX = rect.left + itemWidth;
    }

    return itemX;
  }

  /**
   * Top of the slot's row: row * itemHeight + visible top - scroll; slot 5 with 246 px rows, top 0
   * and no scroll gives 2 * 246 = 492.
   */
  private int getItemY(int position)
  {
    int scrollY = getScrollY();
    this.getLocalVisibleRect(rect);

    if (position == -1)
    {
      throw new IllegalArgumentException();
    } else
    {
      return (position / COLUMN * itemHeight) + rect.top - scrollY;
    }
  }

  /**
   * Tells whether a drag point is close enough to a page edge to change page; always false while a
   * page change is flagged.
   */
  private boolean isChangePage(int x, int y)
  {
    boolean flag = false;

    int top = Configure.getCurrrentTop();
    int bottom = Configure.getCurrentBottom();
    int countPages = Configure.getCountPages();
    int currentPage = Configure.getCurrentPage();
    
    top = (int)(top + 50 * Configure.screenDensity);
    bottom = (int)(bottom - 100 * Configure.screenDensity);
    
    int desPosition = Configure.getCurrentPage();

    int movePages = desPosition - oriPosition;
    
    int relativeY = y;
    
    int pageHeight = Configure.screenHeight - Configure.getCurrrentTop() - (int)(44 * Configure.screenDensity);
    
    int page = currentPage - Configure.getOriEditPage();
    
    if(Configure.isChangingPage)
    	return false;
    
    // y is brought back toward the page where editing began: a negative y gains, and a y past one
    // page loses, one pageHeight per page between the current page and Configure.getOriEditPage().
    if (relativeY < 0 ) {
    	relativeY = relativeY + Math.abs(page) *(pageHeight);
    }
    else if(relativeY > pageHeight) {
    	relativeY = relativeY  - Math.abs(page) * (pageHeight); 
    }
    
    Logger.UI.debug("relative Y++++:   " +  relativeY);
    Logger.UI.debug("current page+++:  " + currentPage);
    Logger.UI.debug("count pages++++:  " + countPages);
    
    float firstBound = 44 * Configure.screenDensity;
    float secondBound = pageHeight - 51 * Configure.screenDensity;
    
    // Near the top on any page but the first, or near the bottom on any but the last. At density 2
    // with screenHeight 1280 and top 100, pageHeight is 1280 - 100 - 88 = 1092, so y below 88 or
    // above 1092 - 102 = 990 counts.
    if (relativeY < firstBound && currentPage > 0) {
      flag = true;
    } else if (relativeY > secondBound && currentPage < countPages - 1) {
    	flag = true;
    }
    
    Logger.UI.debug("flag++++:  " + flag);

    return flag;
  }

  /**
   * Draws a view into a new ARGB_8888 bitmap sized by its layout params after laying it out at the
   * origin. The params must hold positive pixel sizes, as createBitmap rejects the negative
   * MATCH_PARENT and WRAP_CONTENT values, and the view needs a drag_delete child.
   */
  private Bitmap getBitmapFromView(View v)
  {
    ImageView deleteImage = (ImageView) v.findViewById(R.id.drag_delete);
    Logger.TEST.debug("delete image visible: " + deleteImage.getVisibility());

    Bitmap b = Bitmap.createBitmap(v.getLayoutParams().width, v.getLayoutParams().height, Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(b);
    v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
    v.draw(c);

    return b;
  }

  /**
   * Repeats isChangePage's edge test and on a hit sets Configure.isChangingPage at once and asks
   * mPageListener for the neighbouring page 500 ms later, passing the dragged tile. The flag stops
   * later moves from queuing more requests until the next long press or intercepted release clears
   * it. mPageListener must be set, as it is called with no null check.
   */
  private void changePage(int x, int y)
  {
    int top = Configure.getCurrrentTop();
    int bottom = Configure.getCurrentBottom();
    int countPages = Configure.getCountPages();
    final int currentPage = Configure.getCurrentPage();

    int desPosition = Configure.getCurrentPage();

    int movePages = desPosition - oriPosition; 
    int relativeY = y;
    
    int pageHeight = Configure.screenHeight - Configure.getCurrrentTop() - (int)(44 * Configure.screenDensity);
    int page = currentPage - Configure.getOriEditPage();
    
    if (relativeY < 0 ) {
    	relativeY = relativeY + Math.abs(page) *(pageHeight);
    }
    else if(relativeY > pageHeight) {
    	relativeY = relativeY  - Math.abs(page) * (pageHeight); 
    }
    
    float firstBound = 44 * Configure.screenDensity;
    float secondBound = pageHeight - 51 * Configure.screenDensity;
    
    if (relativeY < firstBound && currentPage > 0 && !Configure.isChangingPage){
      new Handler().postDelayed(new Runnable() {

        @Override
        public void run()
        {
          mPageListener.onPage(currentPage - 1, currentTouchView);
        }
      }, 500);

      Configure.isChangingPage = true;
    }
    else if (relativeY > secondBound && currentPage < countPages - 1  && !Configure.isChangingPage) {
      new Handler().postDelayed(new Runnable() {

        @Override
        public void run()
        {
          mPageListener.onPage(currentPage + 1, currentTouchView);
        }
      }, 500);
        
        Configure.isChangingPage = true;
    } 
  }

  private enum AnimDirection
  {
    LEFT, RIGHT, UP, DOWN
  }

  /**
   * Positions passed are slot indices, which equal indices into items.
   */
  public interface ItemTouchListener
  {
    void onItemTouchDown(View view, int toPosition);

    void onItemTouchUp(View view, int toPosition);

    void onItemClick(View view, int toPosition);

    void onItemTouchLong(View view, int toPosition);
    
    void onGuestItemTouchLong(View view, int position);
    
    void onItemClickMargin(boolean isClick);
  }

  /**
   * positionChanged receives the new slot first and the old one second.
   */
  public interface DragListener
  {
    void startDrag();

    void stopDrag();

    void positionChanged(int toPosition, int fromPosition);
  }

  /**
   * toPage is the page next to Configure's current page; view is the dragged tile.
   */
  public interface PageListener
  {
    void onPage(int toPage, View view);
  }

  /**
   * Reports whether a drag has reached a page edge since the flag was last cleared.
   */
  public boolean isScrolling()
  {
    return scrolling;
  }

  public void setScrolling(boolean scrolling)
  {
    this.scrolling = scrolling;
  }

  /**
   * Runs on the Timer's thread every 5 s: it blocks while timeCondition is false, then posts a
   * message asking mAdHandler to move the pager one index on, so the page change itself runs on
   * the handler's thread.
   */
  class ImageTimerTask extends TimerTask {
	  
	  public volatile boolean timeCondition = true;
      int galleryposition = 0;
      
      @Override
      public void run() 
      {  
      	synchronized(this){
            // notifyAll from the helper thread started in setAutoplay wakes the wait, and the loop
            // then checks the flag again.
            while (!timeCondition) {
                try {
      			    Thread.sleep(300);
                    this.wait();        		
                } catch (InterruptedException e) {
                    Thread.interrupted();
                }
            }
        }
      	
        try {
          // The next index may be length + 1; with 7 images, index 7 asks for 8, which
          // changeViewPagerSelection turns into 1.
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
	   * Cancels the task and timer and ends the helper thread's loop after its current sleep; does
	   * nothing when autoplay was never started.
	   */
	  public void stopTimerTask()
	  {
		  if (mTimeTask != null) {
			  isExit = true;
			  mTimeTask.cancel();
			  mGalleryTimer.cancel();
		  }
	  }

	  /**
	   * Starts autoplay: the task first fires after 5 s and then every 5 s, and a helper thread
	   * wakes every 5 s to release a blocked task when timeFlag has been cleared, then sets
	   * timeFlag again. Each call creates a new Timer, task and thread.
	   */
	  public void setAutoplay() {
		  mTimeTask = new ImageTimerTask();
		  mGalleryTimer = new Timer();
		  mGalleryTimer.scheduleAtFixedRate(mTimeTask, 5000, 5000);
		  mGalleryTimeThread = new Thread() {
	      
	      @Override
	      public void run() {
	        while(!isExit) {
	          try {
	              Thread.sleep(5000);
	          } catch (InterruptedException e) {
	              e.printStackTrace();
	          }
	          // Locking the task object gives the monitor its wait uses, which notifyAll requires.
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

	public ImageTimerTask mTimeTask = null;
	/**
	 * Created with the view, so it runs on the thread whose looper was current then, the UI thread
	 * for views built by an activity. Messages with what 1 carry the target pager index under
	 * "pos".
	 */
	final Handler mAdHandler = new Handler() {
    
      @Override
      public void handleMessage(Message msg) {
          super.handleMessage(msg);
          switch (msg.what) {
              case 1:
            	  // Autoplay moves the pager, with animation, only when no finger is on it, the
            	  // activity's root view allows it, the activity is not hidden and its current tag
            	  // is sections_fragment.
            	  if ((!isPagerTouch) && activity.mRootView.canChangeADImage() && !activity.isHide && activity.mCurrentTAG.equals("sections_fragment")) {
            		  mViewPager.setCurrentItem(msg.getData().getInt("pos"), true);
            	  }
      			break;
          }
      }
	};
	
	/**
	 * onPagerScroll pairs a pager index with the flag computed in onPageScrolled for fast swipes.
	 */
	public interface ADPagerListener {
		void onPagerScroll(int position, boolean hasChangedSelection);
		void onPagerSelected();
	}

	/**
	 * Both calls arrive 500 ms after the move or release that caused them.
	 */
	public interface DragCrossViewListener
	{
		void onDragCrossView(MotionEvent event, View v);

		void onStopDragCrossView();
	}
	
	private LongTouchListener mLongTouchListener;

	/**
	 * onLongClick sends true at the start of every long press, and false on most paths where no
	 * drag starts.
	 */
	public interface LongTouchListener{
		void onLongTouch(boolean isTouch);
	}
	
	public void setLongTouchListener(LongTouchListener listener) {
		mLongTouchListener = listener;
	}
}
