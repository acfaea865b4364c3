package com.torretix.cardstackui.library.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.torretix.cardstackui.R;

/**
 * Wraps a card and provides additional functionality to help facilitate gesture distinction
 * between action taken on cards and the cards itself. This can be subclassed if more custom
 * functionality is desired than what the default implementation provides.
 */
public class CardWrapper extends ViewGroup {
    //The height of the shadow drawn at the top of the wrapped view
    private int mTopShadowHeight;
    //The height of the shadow drawn at the bottom of the wrapped view
    private int mBottomShadowHeight;
    //Horizontal inset of the top shadow
    private int mTopShadowPadding;
    private Drawable mTopShadowGradient;
    private Drawable mBottomShadowGradient;

    /**
     * Creates a new card wrapper that draws shadows above and below the card.
     * @param context The context creating this card wrapper.
     * @param leftPadding The left padding to apply to the card wrapper.
     * @param rightPadding The right padding to apply to the card wrapper.
     */
    public CardWrapper(Context context, int leftPadding, int rightPadding) {
        super(context);

        setPadding(leftPadding, 0, rightPadding, 0);

        // ViewGroups skip onDraw by default. The shadows are drawn in onDraw, so drawing must be
        // enabled.
        setWillNotDraw(false);

        mTopShadowGradient = context.getResources().getDrawable(R.drawable.card_shadow_top_gradient);
        mBottomShadowGradient = context.getResources().getDrawable(R.drawable.card_shadow_bottom_gradient);

        mTopShadowHeight = this.getResources().getDimensionPixelOffset(R.dimen.top_shadow_height);
        mBottomShadowHeight = this.getResources().getDimensionPixelOffset(R.dimen.bottom_shadow_height);

        mTopShadowPadding = this.getResources().getDimensionPixelOffset(R.dimen.top_shadow_padding);

        //Consume all touch events on the wrapper
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Return true to indicate the motion event is consumed
                return true;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //Top drop shadow
        mTopShadowGradient.setBounds(mTopShadowPadding + getPaddingLeft(),
                0, getWidth() - mTopShadowPadding - getPaddingRight(), mTopShadowHeight);
        mTopShadowGradient.draw(canvas);

        //Bottom drop shadow
        mBottomShadowGradient.setBounds(getPaddingLeft(), getHeight() - mBottomShadowHeight,
                getWidth() - getPaddingRight(), getHeight());
        mBottomShadowGradient.draw(canvas);
    }

    /**
     * @return The height of the shadow at the top of this card wrapper.
     */
    public int getShadowHeight() {
        return mTopShadowHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // More than one child is rejected. With no child, getChildAt returns null and measuring
        // throws.
        if (getChildCount() > 1) {
            throw new IllegalStateException("CardWrapper can only contain one child");
        }

        // find out how big everyone wants to be
        View child = getChildAt(0);
        // First pass- measure child to determine total area.
        measureChild(child, widthMeasureSpec, heightMeasureSpec);

        // The width is the child width plus padding, the height adds the shadow heights.
        //MeasureSpecDimension just determines the true dimensions to use based on the specs
        int childWidth = child.getMeasuredWidth();
        int preferredWidth = childWidth + getPaddingLeft() + getPaddingRight();
        int width = Utils.getMeasureSpecDimension(preferredWidth, widthMeasureSpec);
        // The height includes both shadow bands and ignores the height spec. Example: child 300,
        // shadows 8 and 12 give 320.
        int height = child.getMeasuredHeight() + mTopShadowHeight + mBottomShadowHeight;

        // Now save away our total size.
        this.setMeasuredDimension(width, height);

        //Second pass - measure the child again

        measureChild(child, widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        //This accounts for the top shadow
        child.layout(getPaddingLeft(), mTopShadowHeight, getPaddingLeft() + child.getMeasuredWidth(), mTopShadowHeight + child.getMeasuredHeight());
    }

    /**
     *
     * @return the top location of the card, which sits below the top shadow of this wrapper.
     */
    public float getCardTop() {
        // Parent coordinates. Example: wrapper top 100, shadow 8 gives a card top of 108.
        return getTop() + mTopShadowHeight;
    }

    /**
     * @return the wrapped view of this card.
     */
    public View getView() {
        return getChildAt(0);
    }


}
