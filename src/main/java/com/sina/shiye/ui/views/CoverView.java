/*
 * A full-screen cover that shows a bitmap, a description and five page indicators, and that slides
 * itself away upward. Tapping an indicator selects it and reports its index to the
 * CoverItemSelectedListener. A vertical swipe longer than 30 density-scaled pixels, or a tap on
 * the move view, starts a 500 ms upward slide. When the slide ends, the root view is hidden and
 * onCoverFinished is called. These paths call the listener without a null check, so it must be set
 * before the user can interact.
 */
package com.sina.shiye.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.shiye.R;
import com.sina.shiye.util.Configure;

public class CoverView extends FrameLayout {

    /**
     * Number of page indicators; initPages fills exactly this many slots, page_1 to page_5.
     */
    private static final int MAX_MAP = 5;
    
    private static final String TAG = "CoverView";
    
    private Context mContext;
    private LayoutInflater mInflater;
    private View mRootView;
    
    //animation
    private ImageView mAnimationView;
    private FrameLayout.LayoutParams mImageParams;
    
    private TextView mDescText;
    private ImageView mMoveView;
    private Animation mUpAnimation;
    private int screenHeight;
    private int screenWidth;
    
    private CoverItemSelectedListener mItemSelectedListener;
      
    //page 
    private ViewGroup mPageViewGroup;
    private ImageView[] mPages;
    
    private Bitmap map;
    private int bitmapIndex = 0;
    
    private float mLastMotionX;
    private float mLastMotionY;

    public CoverView(Context context) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        init();
    }

    public CoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        init();
    }

    public void setItemSelectedListener(CoverItemSelectedListener aListener){
        mItemSelectedListener = aListener;
    }
    
    public void setDescText(String str){
        mDescText.setText(str);
        invalidate();
    }
    
    public void setAnimationView(Bitmap bitmap){
        setCurrentAnimationView(bitmap);
        // A new bitmap resets the selection to the first indicator.
        setCurrentItem(0);
    }
    
    /**
     * Sets every indicator to normal and then marks one as selected; the index must be 0 to 4, or
     * the array access throws.
     */
    public void setCurrentItem(int index) {
        for (int i = 0; i < mPages.length; i++) {
            mPages[i].setImageResource(R.drawable.cover_point_normal);
        }
        mPages[index].setImageResource(R.drawable.cover_point_selected);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children still receive the event, but true is returned regardless, so this view keeps
        // getting the rest of the gesture.
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so children such as the indicators get their clicks; onTouchEvent
        // below sees only the events that the children do not consume.
        boolean isIntercepted = false;
        return isIntercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float currX = event.getX();
        float currY = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = currX;
                mLastMotionY = currY;
                break;
            case MotionEvent.ACTION_UP:
                int deltaX = (int) (mLastMotionX - currX);
                int deltaY = (int) (mLastMotionY - currY);
                // Only vertical distance counts, in either direction; e.g. at density 2.0,
                // releasing more than 60 pixels above or below the press point starts the slide.
                if (Math.abs(deltaY) > 30 * Configure.screenDensity) {
                    mRootView.startAnimation(mUpAnimation);//开始滑动动画
                }
                break;
            default:
                break;
        }
        boolean result = super.onTouchEvent(event); 
        return result;
    }
    
    
    private void setCurrentAnimationView(Bitmap map){
        mAnimationView.setImageBitmap(map);
        invalidate();
    }
    
    private void init(){
        // Inflating with this view as root attaches the layout and returns this view, so mRootView
        // is the CoverView itself and hiding it hides the whole cover.
        mRootView = mInflater.inflate(R.layout.vw_cover_view, this);
        
        mAnimationView = (ImageView)findViewById(R.id.animation_view);
        initPages();
        mDescText = (TextView)findViewById(R.id.cover_desc);
        mMoveView = (ImageView)findViewById(R.id.page_move_view);
        
        // Translates from its own position up by one full height of itself (y delta -1.0 relative
        // to self), over 500 ms with acceleration.
        mUpAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        mUpAnimation.setDuration(500);
        mUpAnimation.setInterpolator(mContext , android.R.anim.accelerate_interpolator);
        mUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is hidden at the end so it does not reappear in place once the
                // translation stops; then the listener is told that the cover is done.
                mRootView.setVisibility(View.GONE);
                mItemSelectedListener.onCoverFinished();
            }
        });
        
        mMoveView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mRootView.startAnimation(mUpAnimation);
            }
        });
        
        mImageParams = (FrameLayout.LayoutParams)mAnimationView.getLayoutParams();
        // setAnimationView also selects the first indicator, so initPages must have filled mPages
        // before this call.
        setAnimationView(map);

    }

    
    /**
     * Each indicator's click selects that indicator and passes its fixed index, 0 to 4, to the
     * listener.
     */
    private void initPages(){
        mPages = new ImageView[MAX_MAP];
        mPages[0] = (ImageView)findViewById(R.id.page_1);
        mPages[0].setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                setCurrentItem(0);
                mItemSelectedListener.onCovertItemSelected(0);
            }
        });
        mPages[1] = (ImageView)findViewById(R.id.page_2);
        mPages[1].setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                setCurrentItem(1);
                mItemSelectedListener.onCovertItemSelected(1);
            }
        });
        mPages[2] = (ImageView)findViewById(R.id.page_3);
        mPages[2].setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                setCurrentItem(2);
                mItemSelectedListener.onCovertItemSelected(2);
            }
        });
        mPages[3] = (ImageView)findViewById(R.id.page_4);
        mPages[3].setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                setCurrentItem(3);
                mItemSelectedListener.onCovertItemSelected(3);
            }
        });
        mPages[4] = (ImageView)findViewById(R.id.page_5);
        mPages[4].setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                setCurrentItem(4);
                mItemSelectedListener.onCovertItemSelected(4);
            }
        });

    }
    
    
    /**
     * Callback for the cover: onCovertItemSelected receives the tapped indicator's index, 0 to 4,
     * and onCoverFinished runs once the upward slide has ended.
     */
    public interface CoverItemSelectedListener{
        
       public void onCovertItemSelected(int index);
       public void onCoverFinished(); 
    }
    
}
