/*
 * Lays out a menu child underneath and a host child on top, and slides the host horizontally to
 * uncover the menu on either side while a strip of the host stays on screen. Touches flow through
 * onInterceptTouchEvent and onTouchEvent, which track the drag with a VelocityTracker and move the
 * host through performDrag and setOffsetX. On release, or through the public animate methods,
 * smoothScrollTo starts a Scroller that mScrollerRunnable polls on mHandler every 20 ms until
 * completeScroll settles the state. mHostState (middle, left, right) and mHostOffsetX are read by
 * the touch, drawing and animation paths, and registered FlyinMenuListener objects hear when a
 * drag starts and when the host has finished opening or closing. onFinishInflate must run before
 * layout, drawing or touch handling, because it looks up both children.
 */
package com.sina.shiye.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.sina.shiye.R;
import com.sina.shiye.util.Util;

import java.util.ArrayList;

/**
 * Measures every visible child, but lays out and draws only the two children found by id in
 * onFinishInflate.
 */
public final class FlyinMenu extends ViewGroup {
    private static final String TAG = "FlyinMenu";

    /**
     * Which side the host rests on or is heading to. The animate methods switch it before the
     * scroll starts, so during a settle it already holds the destination, and completeScroll
     * reports open or closed from it.
     */
    private int mHostState = HOST_STATE_MIDDLE;
    private static final int HOST_STATE_MIDDLE = 1;
    private static final int HOST_STATE_LEFT = 2;
    private static final int HOST_STATE_RIGHT = 3;
    /**
     * Current left edge of the host in pixels, relative to this view: 0 when centred, positive
     * when pushed right to uncover the menu on the left, negative when pushed left. Layout, the
     * cached-bitmap drawing and every scroll start from this value.
     */
    private int mHostOffsetX = 0;
    /**
     * Width in dp of the host strip that stays on screen when the host is pushed aside. With
     * density 2 and a 1080 px screen the strip is 106 px.
     */
    private static final int HOST_AREA = 53;

    /**
     * Moves whose y lies within this many dp of the top are never intercepted. The field is
     * public, static and mutable, so all instances share it.
     */
    public static int GALLERY_HEIGHT = 150;

    /**
     * Resting offsets of the host when pushed right (max) or left (min). They are mirror values,
     * for example 974 and -974 for a 1080 px screen at density 2.
     */
    private int mHostMaxLeftX;
    private int mHostMinLeftX;

    private float density = 1.0f;

    /**
     * Upper bounds in ms for a settle. Both are 800, so the cap in smoothScrollTo is the same
     * whichever branch Util.useDrawingCache picks.
     */
    private static final int MAX_SETTLE_DURATION2X = 800;
    private static final int MAX_SETTLE_DURATION = 800;

    private View mMenu;
    private View mHost;

    private BitmapDrawable mLeftShadowDrawable;
    private BitmapDrawable mRightShadowDrawable;

    private static final int SHADOW_DRAWABLE_WIDTH = 10;

    private static final int INVALID_POINTER = -1;

    /**
     * Id of the pointer whose x drives the drag, or INVALID_POINTER when no drag pointer is being
     * followed.
     */
    private int mActivePointerId = INVALID_POINTER;

    public static final int SCROLL_STATE_IDLE = 0;

    public static final int SCROLL_STATE_DRAGGING = 1;

    /**
     * Indicates that the pager is in the process of settling to a final position.
     */
    public static final int SCROLL_STATE_SETTLING = 2;

    private int mScrollState = SCROLL_STATE_IDLE;

    /**
     * Ease-out curve (t-1)^5+1 for the Scroller. It maps 0 to 0 and 1 to 1, and t=0.5 already
     * gives 0.96875, so most of the travel happens early.
     */
    private static final Interpolator sInterpolator = new Interpolator() {
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    private Scroller mScroller;

    private int mTouchSlop;

    private int mMaximumVelocity;

    private int mMinimumVelocity;

    /**
     * Set to 2 dp in initRootView. A settle still farther than this from its target can be caught
     * by a new down in onInterceptTouchEvent.
     */
    private int mCloseEnough;

    /**
     * X of the down event. It is used to rebase mLastMotionX by one touch slop when a drag starts.
     */
    private float mInitialMotionX;

    private boolean mIsBeingDragged;

    /**
     * Set once the host itself can scroll for this gesture. Later events of the gesture are then
     * left to the children until a down, up or cancel resets it.
     */
    private boolean mIsUnableToDrag;

    private float mLastMotionX;

    private float mLastMotionY;

    private Paint mMenuOverlayPaint;

    private static final int MAXIMUM_MENU_ALPHA_OVERLAY = 170;

    private VelocityTracker mVelocityTracker;

    /**
     * Static, so the last constructed instance sets the screen size that every instance uses in
     * layout and drag limits.
     */
    private static int sScreenWidth;

    private static int sScreenHeight;

    private static final int DEFAULT_VELOCITY = 100;

    private static final int FRAME_RATE = 33;

    /**
     * While true, completeScroll runs a second leg toward mReboundScrollFinalX after the host
     * reaches mReboundScrollPreX, instead of going idle.
     */
    private boolean mIsReboundScroll;

    private static final int MAXIMUM_FLING_VELOCITY = 4000;

    private static final int CLOSE_ENOUGH = 2;

    private int mReboundScrollPreX;

    private int mReboundScrollFinalX;

    /**
     * Created without a Looper argument, so it posts mScrollerRunnable to the thread that
     * constructed the view.
     */
    private final Handler mHandler = new Handler();

    /**
     * When false, any drag that would move the host left of centre from the middle state is
     * refused, both in onInterceptTouchEvent and in performDrag.
     */
    private boolean mIsDragToLeft = false;

    /**
     * While true, both touch handlers return false at once, so no drag can start. The animate
     * methods still work.
     */
    private boolean mLocked = false;

    /**
     * Limits notifyStartDragHost to the first accepted step of a drag. performDrag clears it when
     * the offset crosses zero, and completeScroll clears it when the host settles in the middle.
     */
    private boolean mNotified = false;
    
    /**
     * True from the first move handled by onTouchEvent until its up event. While it is true,
     * setOffsetX applies only increases of the offset in the right state and only decreases in the
     * left state.
     */
    private boolean ismoveaction;

    /**
     * Listeners in registration order. The list accepts duplicates.
     */
    private ArrayList<FlyinMenuListener> mFlyinMenuListeners;

    /**
     * Only this two-argument constructor exists, so the view is created by XML inflation, which
     * supplies the AttributeSet. initRootView reads the metrics and resources the view needs.
     */
    public FlyinMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFlyinMenuListeners = new ArrayList<FlyinMenuListener>(1);
        initRootView();
    }

    /**
     * Sets up the Scroller, the touch thresholds, the screen-derived limits and the shadow
     * drawables. Every pixel value is scaled by the display density.
     */
    private void initRootView() {
        Context context = getContext();
        mScroller = new Scroller(context, sInterpolator);
        final ViewConfiguration configuration = ViewConfiguration.get(context);

        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);

        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();

        DisplayMetrics dm1 = context.getResources().getDisplayMetrics();
        density = dm1.density;
        // 4000 dp/s converted to pixels and rounded, which is 8000 px/s at density 2.
        mMaximumVelocity = (int) (MAXIMUM_FLING_VELOCITY * density + 0.5f);
        sScreenWidth = dm1.widthPixels;
        sScreenHeight = dm1.heightPixels;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        sScreenHeight = dm.heightPixels;

        mCloseEnough = (int) (CLOSE_ENOUGH * density);

        // The host may leave only HOST_AREA dp on screen on either side: the right limit is width
        // minus the strip, and the left limit is the strip minus the width.
        mHostMaxLeftX = (int) (sScreenWidth - density * HOST_AREA);
        mHostMinLeftX = (int) (density * HOST_AREA - sScreenWidth);

        mMenuOverlayPaint = new Paint();

        // The left shadow spans x from -width to 0, so once translated to the host's left edge it
        // lies just outside the host. The right shadow spans 0 to width and is drawn from the
        // host's right edge.
        final int shadowWitdth = (int) (SHADOW_DRAWABLE_WIDTH * density);
        mLeftShadowDrawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(),
                R.drawable.leftshadow));
        mLeftShadowDrawable.setBounds(-shadowWitdth, 0, 0, sScreenHeight);
        mRightShadowDrawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(),
                R.drawable.rightshadow));
        mRightShadowDrawable.setBounds(0, 0, shadowWitdth, sScreenHeight);
    }

    private void prepareHost() {
    }

    @Override
    protected void onFinishInflate() {
        // Both children must exist with these ids, because layout, drawing and the touch code
        // dereference them.
        mMenu = findViewById(R.id.menu);
        mHost = findViewById(R.id.host);
        mHost.setVisibility(View.VISIBLE);
        mMenu.setVisibility(View.VISIBLE);
        buildHostCache();
        mHostState = HOST_STATE_MIDDLE;
    }

    private String cachetag = "";

    /**
     * Stores the tag and rebuilds the drawing cache straight away.
     */
    public void setCacheTag(String tag) {
        cachetag = tag;
        buildHostCache();
    }

    private String ctag = "";

    /**
     * Turns caching off for this view and its children; buildHostCache turns it back on.
     */
    public void closeHostCache() {
        setDrawingCacheEnabled(false);
        setChildrenDrawingCacheEnabled(false);
    }

    /**
     * Acts only when Util.useDrawingCache is set. Switching caching off and then on discards any
     * stale cache, so the next draw builds a fresh one.
     */
    public void buildHostCache() {
        if (Util.useDrawingCache) {
            setChildrenDrawnWithCacheEnabled(true);
            setDrawingCacheEnabled(false);
            setChildrenDrawingCacheEnabled(false);
            setDrawingCacheEnabled(true);
            setChildrenDrawingCacheEnabled(true);

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int maxWidth = 0;
        int maxHeight = 0;

        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);

                maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
            }
        }

        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());

        setMeasuredDimension(
                resolveSize(Math.max(maxWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(maxHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        try {
            final int l = left;
            final int t = top;
            final View menu = mMenu;
            final View host = mHost;

            if (host == null) {
                System.out.println("host is null ");
                return;
            }

            if (menu.getVisibility() != GONE) {
                final int childLeft = l;
                final int childTop = t;
                menu.layout(childLeft, childTop, sScreenWidth, sScreenHeight);
            }

            int childLeft = mHostOffsetX;
            final int childTop = t;
            host.layout(childLeft, childTop, childLeft + sScreenWidth, sScreenHeight);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            long drawingTime = getDrawingTime();
            final View menu = mMenu;

            if (menu.getVisibility() == View.VISIBLE) {
                drawChild(canvas, menu, drawingTime);
            }

            // While dragging or settling, draw the host from its drawing cache
            if (mScrollState == SCROLL_STATE_SETTLING || mScrollState == SCROLL_STATE_DRAGGING) {
                // The bitmap is drawn at mHostOffsetX, so it follows the offset between layout
                // passes. A missing or recycled cache falls back to normal child drawing.
                final Bitmap cache = mHost.getDrawingCache();

                if (cache != null && !cache.isRecycled()) {
                    canvas.drawBitmap(cache, mHostOffsetX, 0, null);
                } else {
                    drawChild(canvas, mHost, drawingTime);
                }
            } else {
                drawChild(canvas, mHost, drawingTime);
            }

            final int hostLeft = mHost.getLeft();
            // If hostLeft > 0, the host is pushed right and the shadow goes at its left edge. If
            // hostLeft < 0, the host is pushed left and the shadow goes at its right edge. At 0 no
            // shadow is drawn.
            if (hostLeft > 0) {
                canvas.save();
                canvas.translate(hostLeft, 0);
                mLeftShadowDrawable.draw(canvas);
                canvas.restore();
            } else if (hostLeft < 0) {
                final int hostCloseLeft = mHost.getRight();
                canvas.save();
                canvas.translate(hostCloseLeft, 0);
                mRightShadowDrawable.draw(canvas);
                canvas.restore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        /* This method JUST determines whether we want to intercept the motion. 
         If we return true, onMotionEvent will be called and we do the actual 
         scrolling there. */
        if (this.mLocked) {
            return false;
        }

        int action = ev.getAction() & MotionEvent.ACTION_MASK;

        // Up and cancel end any intercept decision, so the next gesture starts from a clean state.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            // Release the drag.
            mIsBeingDragged = false;
            mIsUnableToDrag = false;
            mActivePointerId = INVALID_POINTER;

            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }

            return false;
        }

        if (action != MotionEvent.ACTION_DOWN) {
            // Don't bother with the rest of the events.

            if (mIsBeingDragged) {
                return true;
            }

            if (mIsUnableToDrag || mLocked) {
                return false;
            }

        }

        switch (action) {
        case MotionEvent.ACTION_MOVE: {

            final int activePointerId = mActivePointerId;
            if (activePointerId == INVALID_POINTER) {
                break;
            }

            final int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
            final float x = MotionEventCompat.getX(ev, pointerIndex);
            final float y = MotionEventCompat.getY(ev, pointerIndex);

            if (y < GALLERY_HEIGHT * density) { // 如果是位于gallery的区域，则直接退出
                return false;
            }

            // Positive deltaX means the finger moved right since the last recorded x.
            float deltaX = x - mLastMotionX;

            // in the middle state, dragging to the left is ignored unless enabled
            if (mHostState == HOST_STATE_MIDDLE && !mIsDragToLeft && deltaX < 0) {
                return false;
            }

            final float xDiff = Math.abs(deltaX);
            final float yDiff = Math.abs(y - mLastMotionY);

            if (deltaX != 0 && hostCanScroll((int) deltaX, (int) x)) {
                // The host scrolls by itself; let it handle this gesture
                mLastMotionX = x;
                mInitialMotionX = x;
                mLastMotionY = y;
                mIsUnableToDrag = true;
                return false;
            }

            // Needs more horizontal than vertical movement beyond the slop. mLastMotionX is
            // rebased to one slop past the down point: with a down at 200, slop 16 and a move to
            // 230, it becomes 216, so the next handled move shifts the host by its distance from
            // 216.
            if (xDiff > mTouchSlop && xDiff > yDiff) {
                mIsBeingDragged = true;
                prepareHost();
                setScrollState(SCROLL_STATE_DRAGGING);
                mLastMotionX = deltaX > 0 ? mInitialMotionX + mTouchSlop : mInitialMotionX
                        - mTouchSlop;

            }
            break;
        }

        case MotionEvent.ACTION_DOWN: {
            /* Remember location of down touch. ACTION_DOWN always refers to 
            pointer index 0. */
            mLastMotionX = mInitialMotionX = ev.getX();
            mLastMotionY = ev.getY();
            mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
            mIsUnableToDrag = false;

            // In the middle state, a down during a settle that is still more than mCloseEnough
            // from its target stops the animation and takes over as a drag. Otherwise any settle
            // is finished at once.
            if (mHostState == HOST_STATE_MIDDLE) {
                mScroller.computeScrollOffset();
                if (mScrollState == SCROLL_STATE_SETTLING
                        && Math.abs(mScroller.getFinalX() - mScroller.getCurrX()) > mCloseEnough) {
                    // Let the user 'catch' the pager as it animates.
                    mScroller.abortAnimation();
                    mHandler.removeCallbacks(this.mScrollerRunnable);
                    mIsBeingDragged = true;
                    setScrollState(SCROLL_STATE_DRAGGING);
                } else {
                    completeScroll();
                    mIsBeingDragged = false;
                }
            } else if (mHostState == HOST_STATE_RIGHT && mLastMotionX > mHostMaxLeftX) {
                return true;
            } else if (mHostState == HOST_STATE_LEFT) {
                // Host pushed left: its visible strip covers x below width + mHostMinLeftX, which
                // is 106 px at 1080 px and density 2. Downs there are claimed and downs on the
                // menu are not.
                if (mLastMotionX >= sScreenWidth + mHostMinLeftX) {
                    return false;
                }
                return true;
            } else {
                // Reached only in the right state with the down on the menu, so the menu keeps the
                // gesture.
                return false;
            }
            break;
        }

        // A new finger becomes the active pointer and the reference x jumps to it, so the host
        // does not leap by the distance between the fingers.
        case MotionEventCompat.ACTION_POINTER_DOWN: {
            final int index = MotionEventCompat.getActionIndex(ev);
            final float x = MotionEventCompat.getX(ev, index);
            mLastMotionX = x;
            mActivePointerId = MotionEventCompat.getPointerId(ev, index);
            break;
        }

        case MotionEventCompat.ACTION_POINTER_UP:
            onSecondaryPointerUp(ev);
            // Re-reads x from whichever pointer is active, since onSecondaryPointerUp may have
            // switched it.
            mLastMotionX = MotionEventCompat
                    .getX(ev, MotionEventCompat.findPointerIndex(ev, mActivePointerId));
            break;
        }

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
            return false;
        }

        if (this.mLocked) {
            return false;
        }

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        boolean needsInvalidate = false;

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        // A down that reaches here stops any settle and starts a drag at once, without waiting for
        // the touch slop.
        case MotionEvent.ACTION_DOWN: {
            // Remember where the motion event started
            mScroller.abortAnimation();
            mHandler.removeCallbacks(this.mScrollerRunnable);

            mIsBeingDragged = true;
            setScrollState(SCROLL_STATE_DRAGGING);

            mLastMotionX = mInitialMotionX = ev.getX();
            mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
            break;
        }
        case MotionEvent.ACTION_MOVE:
            ismoveaction=true;
            // Only in the middle state can a drag start late here, using the same slop and
            // direction test as onInterceptTouchEvent.
            if (!mIsBeingDragged && mHostState == HOST_STATE_MIDDLE) {// try
                                                                      // to
                                                                      // intercept
                                                                      // this
                                                                      // event
                final int pointerIndex = MotionEventCompat.findPointerIndex(ev, mActivePointerId);
                final float x = MotionEventCompat.getX(ev, pointerIndex);
                final float xDiff = Math.abs(x - mLastMotionX);
                final float y = MotionEventCompat.getY(ev, pointerIndex);
                final float yDiff = Math.abs(y - mLastMotionY);
                if (xDiff > mTouchSlop && xDiff > yDiff) {
                    mIsBeingDragged = true;
                    mLastMotionX = x - mInitialMotionX > 0 ? mInitialMotionX + mTouchSlop
                            : mInitialMotionX - mTouchSlop;
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
            }

            if (mIsBeingDragged) {// Scroll to follow the motion event
                final int activePointerIndex = MotionEventCompat.findPointerIndex(ev,
                        mActivePointerId);
                if (activePointerIndex != -1) {
                    final float x = MotionEventCompat.getX(ev, activePointerIndex);
                    final float oldMoftionX = mLastMotionX;
                    final float deltaX = x - oldMoftionX;
                    needsInvalidate = performDrag(x);
                    
                    // Host pushed left and the finger moving right past 80% of the width (864 px
                    // on a 1080 px screen, with integer division): the drag ends and the host
                    // animates back to the middle without waiting for the up.
                    if(x > (sScreenWidth / 10) * 8 && mHostState == HOST_STATE_LEFT && deltaX > 0){
                        if (mIsBeingDragged) {// 取消手势
                            mActivePointerId = -1;
                            endDrag();
                            animateOpenHostFromLeft();
                        }
                    }
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            ismoveaction=false;
            final VelocityTracker velocityTracker = mVelocityTracker;
            // Velocity in px per second, capped at mMaximumVelocity; a positive value means the
            // finger moved right.
            velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
            int initialVelocity = (int) VelocityTrackerCompat.getXVelocity(velocityTracker,
                    mActivePointerId);

            // A rightward release in the right state ends the drag here, so the general branch
            // below is skipped. The host returns to the middle if the finger ended left of the
            // strip and the host has moved; otherwise the else branch below still returns it when
            // the finger is over the strip.
            if (mIsBeingDragged && mHostState == HOST_STATE_RIGHT && initialVelocity > 0) {

                mActivePointerId = INVALID_POINTER;
                endDrag();

                if (mHostState == HOST_STATE_RIGHT && mLastMotionX < mHostMaxLeftX
                        && mHostOffsetX != mHostMaxLeftX) {
                    animateOpenHostFromRight();
                }

            } else if (mIsBeingDragged && mHostState == HOST_STATE_LEFT && initialVelocity < 0) {

                mActivePointerId = INVALID_POINTER;
                endDrag();

                // Mirror case for the left side. The host returns to the middle unless it sits
                // exactly at mHostMinLeftX, in which case the else branch below decides from the
                // finger position.
                if (mHostState == HOST_STATE_LEFT && mHostOffsetX != mHostMinLeftX) {
                    animateOpenHostFromLeft();
                }

            }

            if (mIsBeingDragged) {

                // From the middle, the release settles by the sign of the velocity and the side
                // the host is on. With the host at +30, a velocity of +5 opens it fully right and
                // a velocity of -5 returns it to 0. A leftward release with the host left of 0
                // opens it left.
                if (mHostState == HOST_STATE_MIDDLE) {

                    if (initialVelocity >= 0) {
                        if (mHostOffsetX <= 0) {
                            smoothScrollTo(0, 0, initialVelocity);
                        } else {
                            smoothScrollTo(mHostMaxLeftX, 0, initialVelocity);
                            mHostState = HOST_STATE_RIGHT;
                        }
                    } else {
                        if (mHostOffsetX >= 0) {
                            smoothScrollTo(0, 0, initialVelocity);
                        } else {
                            smoothScrollTo(mHostMinLeftX, 0, initialVelocity);
                            mHostState = HOST_STATE_LEFT;
                        }
                    }

                } else { // fling back
                    // From either side, any drag still active on release takes the host back to
                    // the middle, whatever the velocity.
                    smoothScrollTo(0, 0, initialVelocity);
                    mHostState = HOST_STATE_MIDDLE;
                }

                mActivePointerId = INVALID_POINTER;
                endDrag();

            } else { // 1）拖动没开始 2）拖动结束回调
                // A touch that never became a drag and ended on the visible host strip returns the
                // host to the middle.
                if (mHostState == HOST_STATE_RIGHT && mLastMotionX > mHostMaxLeftX) {
                    animateOpenHostFromRight();
                } else if (mHostState == HOST_STATE_LEFT
                        && mLastMotionX < density * HOST_AREA) {
                    animateOpenHostFromLeft();
                }
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            // Cancel only releases the drag. The host stays at its current offset until a later
            // gesture or animation moves it.
            if (mIsBeingDragged) {
                mActivePointerId = INVALID_POINTER;
                endDrag();
            }
            break;
        }

        return true;
    }

    /**
     * Sends the host back to 0 from either pushed-aside state and does nothing in the middle. The
     * state becomes middle before the scroll, so completeScroll reports the host as opened.
     */
    public void animateOpenHostFromRight() {
        if (mHostState == HOST_STATE_MIDDLE) {
            return;
        }

        prepareHost();

        mHostState = HOST_STATE_MIDDLE;
        smoothScrollTo(0, 0, DEFAULT_VELOCITY);
    }

    /**
     * Same as animateOpenHostFromRight but in two legs, through reboundScrollTo and
     * completeScroll: first out to the full screen width, then back to 0.
     */
    public void animateOpenHostFromRightRebound() {
        if (mHostState == HOST_STATE_MIDDLE) {
            return;
        }

        prepareHost();

        mHostState = HOST_STATE_MIDDLE;
        reboundScrollTo(sScreenWidth, 0, DEFAULT_VELOCITY);
    }

    /**
     * Works only from the middle: pushes the host right to mHostMaxLeftX at DEFAULT_VELOCITY,
     * which the cap in smoothScrollTo normally turns into 800 ms.
     */
    public void animateCloseHostToRight() {
        if (mHostState != HOST_STATE_MIDDLE) {
            return;
        }

        prepareHost();

        mHostState = HOST_STATE_RIGHT;
        smoothScrollTo(mHostMaxLeftX, 0, DEFAULT_VELOCITY);
    }

    /**
     * Same steps as animateOpenHostFromRight, including acting from either side.
     */
    public void animateOpenHostFromLeft() {
        if (mHostState == HOST_STATE_MIDDLE) {
            return;
        }

        prepareHost();

        mHostState = HOST_STATE_MIDDLE;
        smoothScrollTo(0, 0, DEFAULT_VELOCITY);
    }

    /**
     * Works only from the middle: pushes the host left to mHostMinLeftX.
     */
    public void animateCloseHostToLeft() {
        if (mHostState != HOST_STATE_MIDDLE) {
            return;
        }

        prepareHost();

        mHostState = HOST_STATE_LEFT;
        smoothScrollTo(mHostMinLeftX, 0, DEFAULT_VELOCITY);
    }

    /**
     * If the host is pushed aside to either side, returns it to the middle, with or without the
     * rebound; otherwise pushes it right. Exceptions are printed and swallowed.
     */
    public void animateToggleRight(boolean isRebound) {
        try {

            if (mHostState != HOST_STATE_MIDDLE) {
                if (isRebound) {
                    animateOpenHostFromRightRebound();
                } else {
                    animateOpenHostFromRight();
                }
            } else {
                animateCloseHostToRight();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the host is pushed aside to either side, returns it to the middle; otherwise pushes it
     * left.
     */
    public void animateToggleLeft() {

        try {

            if (mHostState != HOST_STATE_MIDDLE) {
                animateOpenHostFromLeft();
            } else {
                animateCloseHostToLeft();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds to the list rather than replacing, so several listeners can be registered, and one
     * added twice receives each call twice.
     */
    public void setFlyinMenuListener(FlyinMenuListener flyinMenuListener) {
        this.mFlyinMenuListeners.add(flyinMenuListener);
    }

    /**
     * Removes one occurrence of the listener.
     */
    public void unregisterFlyinMenuListener(FlyinMenuListener flyinMenuListener) {
        this.mFlyinMenuListeners.remove(flyinMenuListener);
    }

    public void unlock() {
        this.mLocked = false;
    }

    public void lock() {
        this.mLocked = true;
    }

    /**
     * Darkens the area left of the host with black at alpha 170 times openPercent. For example,
     * 0.5 gives alpha 85, and 0 draws nothing.
     */
    private void onDrawMenuOverlay(Canvas canvas, float openPercent) {
        final Paint menuOverlayPaint = mMenuOverlayPaint;
        final int alpha = (int) (MAXIMUM_MENU_ALPHA_OVERLAY * openPercent);
        if (alpha > 0) {
            menuOverlayPaint.setColor(Color.argb(alpha, 0, 0, 0));
            canvas.drawRect(0, 0, mHost.getLeft(), getHeight(), mMenuOverlayPaint);
        }
    }

    /**
     * Enables or disables leftward drags from the middle; the animate methods are unaffected.
     */
    public void setDragToLeft(boolean isDragToLeft) {
        this.mIsDragToLeft = isDragToLeft;
    }

    /**
     * Tests whether the host itself can be scrolled horizontally by a delta of dx.
     * 
     * @param dx
     *            Delta scrolled in pixels
     * @param x
     *            X coordinate of the active touch point
     * @return true if the host can be scrolled by delta of dx.
     */
    private boolean hostCanScroll(int dx, int x) {
        return canScroll(mHost, true, dx, x);
    }

    /**
     * Passes -dx as the direction, so a finger moving right (dx > 0) asks whether the host can
     * scroll its content left. With checkV false the answer is always false.
     */
    private boolean canScroll(View v, boolean checkV, int dx, int x) {
        if (checkV && ViewCompat.canScrollHorizontally(v, -dx)) {
            return true;
        }

        return false;
    }

    /**
     * If the lifted finger was the active one, the other of the first two pointers takes over
     * (index 1 if index 0 lifted, otherwise 0). mLastMotionX is rebased to that pointer, and
     * velocity samples from the old pointer are dropped.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
        if (pointerId == mActivePointerId) {
            // This was our active pointer going up. Choose a new active pointer
            // and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mLastMotionX = MotionEventCompat.getX(ev, newPointerIndex);
            mActivePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
            if (mVelocityTracker != null) {
                mVelocityTracker.clear();
            }
        }
    }

    /**
     * Move the Host left and right. corresponding to the host state.
     * 
     * @param offsetX
     */
	private void setOffsetX(int offsetX) {

		// Moves the host by the difference with offsetLeftAndRight rather than a relayout, then
		// records the new left in mHostOffsetX.
		if (offsetX != mHostOffsetX) {

			// During an onTouchEvent move sequence, the host in the right state may only move
			// further right and in the left state only further left. Outside such a sequence, or
			// in the middle state, every change is applied.
			if (!ismoveaction || mHostState != HOST_STATE_RIGHT || offsetX > mHostOffsetX) {
			
			if (!ismoveaction || mHostState != HOST_STATE_LEFT || offsetX < mHostOffsetX) {

			final int dx = offsetX - mHostOffsetX;
			final View host = mHost;
			host.offsetLeftAndRight(dx);
			mHostOffsetX = offsetX;
			invalidate();
			}				
			}
		}

	}

    /**
     * Applies the finger's movement since mLastMotionX to the host offset, after a series of
     * limits. The result is false when the step was refused or ignored.
     */
    private boolean performDrag(float x) {
        boolean needsInvalidate = true;

        final float deltaX = x - mLastMotionX;
        mLastMotionX = x;
        float oldScrollX = mHostOffsetX;
        float scrollX = oldScrollX + deltaX;

        // When the offset moves from zero or one side to the other, the start-drag notice may fire
        // again for the new side.
        if (//
        (mHostState == HOST_STATE_MIDDLE && oldScrollX >= 0 && scrollX < 0) //
                || (oldScrollX <= 0 && scrollX > 0)//
        ) {
            // dragging past the middle to the left is ignored unless enabled
            if (!mIsDragToLeft && oldScrollX >= 0 && scrollX < 0) {
                return false;
            }
            mNotified = false;
        }

        if (mHostState == HOST_STATE_LEFT) {
            // 左床打开
            // 手指右滑，互动不增加
            if (scrollX > 0 || oldScrollX < -(sScreenWidth - HOST_AREA * density)) {
                return false;
            }

        } else if (mHostState == HOST_STATE_RIGHT) {
            // 右床打开
            // 手指左滑，互动不增加
            if (scrollX < 0 || scrollX > sScreenWidth - HOST_AREA * density) {
                return false;
            }
        }

        if (mHostState == HOST_STATE_LEFT && deltaX < 0) {
            // 左床打开
            needsInvalidate = false;
        } else if (mHostState == HOST_STATE_RIGHT && deltaX > 0) {
            // 右床打开
            needsInvalidate = false;
        } else if (!(x > mHostMaxLeftX) && !(x < 0)) {
            // Only finger positions between 0 and mHostMaxLeftX move the host. The first accepted
            // step reports the side: a negative offset passes false and a positive one passes
            // true.
            if (!mNotified) {
                if (scrollX < 0) {
                    notifyStartDragHost(false);
                } else if (scrollX > 0) {
                    notifyStartDragHost(true);
                }
                mNotified = true;
            }
            setOffsetX((int) scrollX);
        }
        return needsInvalidate;
    }

    /**
     * Clears the drag flags and releases the velocity tracker. It changes neither the scroll state
     * nor the host position.
     */
    private void endDrag() {
        mIsBeingDragged = false;
        mIsUnableToDrag = false;

        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Drives the settle on mHandler. Each run copies the Scroller's current x into setOffsetX and
     * reposts itself 20 ms later; once the Scroller reports finished, it hands over to
     * completeScroll.
     */
    private Runnable mScrollerRunnable = new Runnable() {
        @Override
        public void run() {
            final Scroller scroller = mScroller;
            if (scroller.isFinished()) {
                completeScroll();
            } else {
                scroller.computeScrollOffset();
                setOffsetX(scroller.getCurrX());

                // Keep on drawing until the animation has finished.
                mHandler.postDelayed(this, 20);
            }
        }
    };

    /**
     * Finishes a settle: jumps the host to the Scroller's target, then either starts the second
     * rebound leg or goes idle and notifies listeners. It returns at once when the view is already
     * idle.
     */
    private void completeScroll() {

        if (mScrollState == SCROLL_STATE_IDLE) {
            return;
        }

        // Read before abortAnimation so the start of the leg is still known. A leg that starts
        // right of 0 and ends in the middle is reported as opened from the right.
        final int preStartX = mScroller.getStartX();
        mScroller.abortAnimation();
        mHandler.removeCallbacks(this.mScrollerRunnable);

        final int oldX = mHostOffsetX;
        final int x = mScroller.getCurrX();
        final View host = mHost;
        final int curLeft = host.getLeft();

        if (oldX != x) {
            setOffsetX(x);
        }

        if (!mIsReboundScroll) {
            setScrollState(SCROLL_STATE_IDLE);
            // The drawing cache of this view is turned off once the host is at rest;
            // buildHostCache turns it back on.
            setDrawingCacheEnabled(false);
            if (mHostState == HOST_STATE_MIDDLE) {
                if (preStartX > 0) {
                    notifyOpenedHost(true);
                } else {
                    notifyOpenedHost(false);
                }
                mNotified = false;
            } else if (mHostState == HOST_STATE_LEFT) {
                notifyClosedHost(false);
            } else if (mHostState == HOST_STATE_RIGHT) {
                notifyClosedHost(true);
            }
        } else {
            // x is the target of the leg that just ended. The second leg runs when the first leg
            // has brought the host to mReboundScrollPreX; otherwise the rebound ends where it is.
            if (x == mReboundScrollPreX) {
                // continue to rebound scroll
                smoothScrollTo(mReboundScrollFinalX, 0, DEFAULT_VELOCITY);
            } else {
                mIsReboundScroll = false;
                setDrawingCacheEnabled(false);
                // real complete rebound scroll
                setScrollState(SCROLL_STATE_IDLE);
                if (mHostState == HOST_STATE_MIDDLE) {
                    if (preStartX > 0) {
                        notifyOpenedHost(true);
                    } else {
                        notifyOpenedHost(false);
                    }
                    mNotified = false;
                } else if (mHostState == HOST_STATE_LEFT) {
                    notifyClosedHost(false);
                } else if (mHostState == HOST_STATE_RIGHT) {
                    notifyClosedHost(true);
                }
            }
        }
    }

    /**
     * Only records the state and triggers nothing else.
     */
    private void setScrollState(int newState) {
        if (mScrollState == newState) {
            return;
        }
        mScrollState = newState;
    }

    /**
     * Marks a two-leg settle: first to preFinalX, after which completeScroll sends the host to
     * finalX.
     */
    private void reboundScrollTo(int preFinalX, int finalX, int velocity) {
        mIsReboundScroll = true;
        mReboundScrollPreX = preFinalX;
        mReboundScrollFinalX = finalX;

        smoothScrollTo(preFinalX, 0, velocity);
    }

    /**
     * Starts a Scroller leg from mHostOffsetX to x and posts mScrollerRunnable; y is ignored. With
     * the host 1080 px wide and dx 974, the ratio is 0.90, the influence is sin(0.19), about 0.19,
     * and the distance is 642. A velocity of 3000 then gives 4*214 = 856 ms, which is capped to
     * 800.
     */
    private void smoothScrollTo(int x, int y, int velocity) {
        if (getChildCount() == 0) {
            // Nothing to do.
            return;
        }

        final int sx = mHostOffsetX;
        final int dx = x - sx;
        final int dy = 0;
        // Already at the target: completeScroll finishes at once, which also runs the next rebound
        // leg or the notifications.
        if (dx == 0 && dy == 0) {
            completeScroll();
            setScrollState(SCROLL_STATE_IDLE);
            return;
        }

        setScrollState(SCROLL_STATE_SETTLING);

        final View v = mHost;
        final int width = v.getWidth();
        final int halfWidth = width / 2;
        final float distanceRatio = Math.min(1f, 1.0f * Math.abs(dx) / width);
        final float distance =
                halfWidth + halfWidth
                        * distanceInfluenceForSnapDuration(distanceRatio);

        int duration = 0;
        final int absVelocity = Math.abs(velocity);
        // A velocity of 0 leaves the duration at 0, so the host jumps to the target on the first
        // poll of mScrollerRunnable.
        if (absVelocity > 0) {
            duration = 4 * Math.round(1000 * Math.abs(distance / absVelocity));
        }
        if (Util.useDrawingCache)
            duration = Math.min(duration, MAX_SETTLE_DURATION2X);
        else
            duration = Math.min(duration, MAX_SETTLE_DURATION);

        // fixed duration for a rebound scroll starting from the right
        if (mIsReboundScroll) {
            // A fixed 600 ms applies only to a rebound leg that starts at the right resting
            // offset.
            if (sx == mHostMaxLeftX)
                duration = 3 * 200;
        }

        mScroller.startScroll(sx, 0, dx, dy, duration);
        mHandler.post(mScrollerRunnable);
    }

    /**
     * Maps a distance ratio from 0 to 1 onto sine values of about -0.23 to 0.23. The effective
     * distance in smoothScrollTo therefore ranges from about 77% to 123% of half the width.
     */
    private float distanceInfluenceForSnapDuration(float f) {
        f -= 0.5f; // center the values about 0.
        f *= 0.3f * Math.PI / 2.0f;
        return (float) Math.sin(f);
    }

    /**
     * Skips null entries; every notify method walks the list in registration order.
     */
    private void notifyStartDragHost(boolean fromRight) {
        for (FlyinMenuListener listener : mFlyinMenuListeners) {
            if (listener != null) {
                listener.onStartDragHost(fromRight);
            }
        }
    }

    /**
     * The argument is true when the host settled in the right state.
     */
    private void notifyClosedHost(boolean opennedToRight) {
        for (FlyinMenuListener listener : mFlyinMenuListeners) {
            if (listener != null) {
                listener.onClosedHost(opennedToRight);
            }
        }
    }

    /**
     * The argument is true when the leg that just finished started at a positive offset.
     */
    private void notifyOpenedHost(boolean closedFromRight) {
        for (FlyinMenuListener listener : mFlyinMenuListeners) {
            if (listener != null) {
                listener.onOpenedHost(closedFromRight);
            }
        }
    }

    /**
     * onStartDragHost comes from performDrag on the first accepted step, and again after the
     * offset crosses zero. The other two callbacks come from completeScroll when a settle ends.
     */
    public interface FlyinMenuListener {
        /**
         * The start of dragging host
         * 
         * @param fromRight
         *            true if it is from right otherwise it is from left
         */
        public void onStartDragHost(boolean fromRight);

        /**
         * @param closedFromRight
         *            true if the host came back from the right side,
         *            otherwise from the left side
         */
        public void onOpenedHost(boolean closedFromRight);

        /**
         * @param opennedToRight
         *            true if the host moved to the right side, otherwise
         *            to the left side
         */
        public void onClosedHost(boolean opennedToRight);
    }

    // 用于判断是否处于hostmiddle状态
    public boolean canChangeADImage() {
        // True only in the middle state with the offset exactly 0. During a settle toward the
        // middle the state is already middle, so the offset check is what waits for the host to
        // arrive.
        return mHostState == HOST_STATE_MIDDLE && mHostOffsetX == 0;
    }
}
