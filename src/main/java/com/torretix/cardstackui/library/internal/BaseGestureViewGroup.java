package com.torretix.cardstackui.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.torretix.cardstackui.R;

/**
 * A basic view group that implements base functionality to provide scrolling support for view
 * groups you would intend to use when the view group is larger than the current bounds of the
 * displayed view group. This view group also provides callbacks to some base gesture detection
 * listeners while removing some of the clutter you would typically code around for use with a
 * gesture detector. Also, this provides some information on various touch events which aren't
 * available via the gesture listener.
 *
 * If you wish to handle the end of a touch cycle, override onTouchEventUp.
 */
public abstract class BaseGestureViewGroup extends ViewGroup {

    //Virtual (scrollable) content dimensions
    private int mVirtualWidth;
    private int mVirtualHeight;

    private GestureDetectorCompat mGestureDetector;
    private ScrollerCompat mScroller;
    private FlingScroller mFlingScroller;
    private float mLastXPos;
    private float mLastYPos;
    private int mTouchSlop;
    private boolean mIsScrolling = false;
    private boolean mIsInitialOnScroll = false;

    public BaseGestureViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseGestureViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        //Initialize the scrollbars from the theme's View attributes
        TypedArray a = context.getTheme().obtainStyledAttributes(R.styleable.View);
        initializeScrollbars(a);
        a.recycle();

        // Use setWillNotDraw(false) if your container derives from ViewGroup and does not draw.
        setWillNotDraw(false);

        mGestureDetector = new GestureDetectorCompat(context, new BaseGestureListener());
        mScroller = ScrollerCompat.create(context);
        mFlingScroller = new FlingScroller();

        // The paging touch slop, not the regular slop, decides when a move becomes a scroll. This
        // makes interception less eager.
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context)) ;
    }

    @Override
    protected int computeVerticalScrollOffset() {
        // Offsets are clamped at 0, so negative scroll positions never shrink the scrollbar thumb.
        return Math.max(0, super.computeVerticalScrollOffset());
    }

    @Override
    protected int computeVerticalScrollRange() {
        return mVirtualHeight;
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return Math.max(0, super.computeHorizontalScrollOffset());
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return mVirtualWidth;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        /*
         * This method JUST determines whether we want to intercept the motion.
         * If we return true, onTouchEvent will be called and we do the actual
         * scrolling there.
         */

        /*
         * Shortcut the most recurring case: the user is in the dragging
         * state and he is moving his finger.  We want to intercept this
         * motion.
         */
        final int action = ev.getAction();
        // Once scrolling has begun, every move is intercepted. The flag makes the first delivered
        // onScroll ignore distances built up before the takeover.
        if ((action == MotionEvent.ACTION_MOVE) && mIsScrolling) {
            intercept = true;
            //Mark the next onScroll as the first one of this scroll so its distances are ignored
            mIsInitialOnScroll = true;
        } else {
            switch (action) {
                case MotionEvent.ACTION_MOVE: {
                    final float yDiff = Math.abs(ev.getY() - mLastYPos);
                    final float xDiff = Math.abs(ev.getX() - mLastXPos);

                    //if it has exceeded its touch slop, start scrolling
                    if (xDiff > mTouchSlop || yDiff > mTouchSlop) {
                        mIsScrolling = true;
                        mLastXPos = ev.getX();
                        mLastYPos = ev.getY();
                    }
                } break;
                case MotionEvent.ACTION_DOWN: {
                    /*
                 * Remember location of down touch
				 */

                    mLastXPos = ev.getX();
                    mLastYPos = ev.getY();

                    //Pass the down event to the gesture detector so it starts a new gesture
                    mGestureDetector.onTouchEvent(ev);

                    //Reset the scrolling flag for the new touch cycle
                    mIsScrolling = false;

                    //Let the subclass decide whether to intercept
                    intercept = onInterceptDownEvent(ev);

                } break;
            }
        }

        return intercept;
    }

    /**
     * Triggered on the down touch event. Gives the subclass the ability to determine a
     * desired intercept based on the down touch event.
     * @param ev The down touch event
     * @return Return true to intercept the touch cycle starting with this event. By default this
     * class returns false.
     */
    protected boolean onInterceptDownEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        //Handle our gesture detector's behaviour
        boolean result = mGestureDetector.onTouchEvent(event);

        // Cancel is treated like up, so subclasses always see the end of a touch cycle.
        if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                event.getAction() == MotionEvent.ACTION_UP) {
            //Let the subclass process the end of the touch cycle
            this.onTouchEventUp(event);
        }

        return result;
    }

    protected void setVirtualMeasuredDimensions(int virtualWidth, int virtualHeight) {
        mVirtualWidth = virtualWidth;
        mVirtualHeight = virtualHeight;
    }

    /**
     * Triggered when a touch cycle ends with an up or cancel event.
     * @param event The up or cancel motion event
     */
    protected void onTouchEventUp(MotionEvent event) {

    }

    /**
     * Triggered for each scroll event before the default scrolling is applied.
     * @return Return true if the scroll was handled by the subclass, which skips the default
     * scrolling, otherwise false. The default returns false.
     */
    protected boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    /**
     * See mGestureDetector.onFling.
     * @return Return true if the fling was handled by the subclass, which skips the default
     * fling scrolling, otherwise false. The default returns false.
     */
    protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * See mGestureDetector.onSingleTapUp.
     * @return Return true if the tap was handled, otherwise false. The default returns false.
     */
    protected boolean onSingleTap(MotionEvent e) {
        return false;
    }

    /**
     * See mGestureDetector.onDoubleTapEvent
     * @return Return true if the event was handled, otherwise false. The default returns false.
     */
    protected boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    /**
     * See mGestureDetector.onLongPress
     */
    protected void onLongPress(MotionEvent e) {

    }

    /**
     * The first touch event down that begins a touch cycle.
     * @param e The down touch event.
     */
    protected void onTouchEventStarted(MotionEvent e) {

    }

    /**
     * Implementation of a GestureDetector.SimpleOnGestureListener to process touch events to
     * scroll horizontally and vertically.
     */
    private class BaseGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * The starting point for touch events too
         * @param e The touch event details
         * @return Always true so the rest of the gesture is received
         */
        @Override
        public boolean onDown(MotionEvent e) {
            if (!mScroller.isFinished()){
                mScroller.abortAnimation();
            }

            onTouchEventStarted(e);

            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return BaseGestureViewGroup.this.onSingleTap(e);
        }

        /**
         * The scroll motion when the user touches the screen and a scroll happens
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            boolean handled = false;

            float dx = distanceX;
            float dy = distanceY;

            //The distances of the first scroll event after intercepting are ignored
            if (mIsInitialOnScroll) {
                //Reset the flag so we are no longer processing initial scroll code
                mIsInitialOnScroll = false;
                // Example: after the takeover, a first delta of 40px would make the content jump
                // by that much, so it is zeroed.
                dx = 0;
                dy = 0;
            }

            //Process the custom scroll and stop if handled
            handled = BaseGestureViewGroup.this.onScroll(e1, e2, dx, dy);

            if (handled) {
                // A scroll the subclass has handled reports false to the detector.
                return false;
            } else {
                int scrollx = getScrollX();
                int scrolly = getScrollY();

                // Scroll is clamped to 0 to mVirtualHeight minus the view height. Example: virtual
                // 1000, height 400, scrollY 580, dy 50 gives 600.
                if (dy < 0 && BaseGestureViewGroup.this.getScrollY() > 0) {
                    scrolly = Math.max(Math.round(BaseGestureViewGroup.this.getScrollY() + dy), 0);
                } else if (dy > 0 && BaseGestureViewGroup.this.getScrollY() < mVirtualHeight - BaseGestureViewGroup.this.getHeight()) {
                    scrolly = Math.min(Math.round(BaseGestureViewGroup.this.getScrollY() + dy), mVirtualHeight - BaseGestureViewGroup.this.getHeight());
                }

                if (dx < 0 && BaseGestureViewGroup.this.getScrollX() > 0) {
                    scrollx = Math.max(Math.round(BaseGestureViewGroup.this.getScrollX() + dx), 0);
                } else if (dx > 0 && BaseGestureViewGroup.this.getScrollX() < mVirtualWidth - BaseGestureViewGroup.this.getWidth()) {
                    scrollx = Math.min(Math.round(BaseGestureViewGroup.this.getScrollX() + dx), mVirtualWidth - BaseGestureViewGroup.this.getWidth());
                }

                // scrollTo is called only when the position actually changes, so scrollbars are
                // not woken at the edges.
                if (scrollx != BaseGestureViewGroup.this.getScrollX() || scrolly != BaseGestureViewGroup.this.getScrollY()) {
                    BaseGestureViewGroup.this.scrollTo(scrollx, scrolly);
                    BaseGestureViewGroup.this.awakenScrollBars();
                    handled = true;
                }

            }

            return handled;

        }

        /**
         * The  motion from the user flinging at a high velocity around the screen
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            boolean handled = BaseGestureViewGroup.this.onFling(e1, e2, velocityX, velocityY);

            if (!handled) {
                // Velocities are negated because a finger moving down means content scrolling up.
                // Maxima of at least 0 keep the bounds valid when the content is smaller than the
                // view.
                mScroller.fling(getScrollX(), getScrollY(), Math.round(velocityX * -1), Math.round(velocityY * -1),
                        0, Math.max(mVirtualWidth - getWidth(), 0),
                        0, Math.max(mVirtualHeight - getHeight(), 0));

                // The fling is driven by reposting a Runnable, not by computeScroll.
                BaseGestureViewGroup.this.post(mFlingScroller);
            }

            //Indicate the fling is handled
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return BaseGestureViewGroup.this.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            BaseGestureViewGroup.this.onLongPress(e);
        }
    }

    private class FlingScroller implements Runnable {
        @Override
        public void run()  {
            if (!mScroller.isFinished()) {
                boolean isMore = mScroller.computeScrollOffset();

                int scrollX = mScroller.getCurrX();
                int scrollY = mScroller.getCurrY();

                if (scrollX != BaseGestureViewGroup.this.getScrollX() || scrollY != BaseGestureViewGroup.this.getScrollY()){
                    BaseGestureViewGroup.this.scrollTo(scrollX, scrollY);
                    BaseGestureViewGroup.this.awakenScrollBars();
                }

                //Keep running until it reaches its destination
                if (isMore) {
                    // Each frame reposts itself until the scroller reports no more movement.
                    // Aborting the scroller in onDown stops the loop.
                    BaseGestureViewGroup.this.post(BaseGestureViewGroup.this.mFlingScroller);
                }
            }
        }
    }




}
