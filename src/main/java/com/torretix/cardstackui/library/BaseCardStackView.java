package com.torretix.cardstackui.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LayoutAnimationController;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.torretix.cardstackui.R;
import com.torretix.cardstackui.library.internal.BaseGestureViewGroup;
import com.torretix.cardstackui.library.internal.CardWrapper;
import com.torretix.cardstackui.library.internal.SimpleAnimatorListener;
import com.torretix.cardstackui.library.internal.Utils;

import java.util.ArrayList;
import java.util.List;

public class BaseCardStackView extends BaseGestureViewGroup
{
    /**
     * Stacks with fewer cards than this are always laid out expanded, one full overlap step apart,
     * because there is nothing to contract.
     */
    private static final int MIN_CARD_COUNT_FOR_CONTRACTION = 3;
    /**
     * Horizontal fling speed, in pixels per second as reported to onFling, that a fling must
     * exceed to dismiss a card.
     */
    private static final int MIN_DISMISS_VELOCITY = 2000;
    private static final int EXPAND_DURATION = 300;
    private static final int SWIPE_SNAPBACK_DURATION = 200;
    private static final int SINGLE_CARD_SHUFFLE_DURATION = 250;
    private static final int SHUFFLE_DURATION = 400;
    /**
     * Start delay, in milliseconds, before a shuffle animation begins.
     */
    private static final int ANIMATION_DELAY = 100;

    private boolean mIsStackExpanded = false;
    private boolean mIsAnimating = false;
    /**
     * Child index of the card being swiped, or -1 when no swipe is in progress. drawChild uses it
     * to pick which card to clip.
     */
    private int mCardSwipeIndex = -1;
    private boolean mIsSwiping = false;
    private boolean mIsFlinging = false;
    /**
     * Set when a layout animation is applied, because those animations move cards and the per-card
     * clipping in drawChild would cut them off. A single tap clears it again.
     */
    private boolean mDisableDrawOptimisations = false;

    /**
     * The stack's own horizontal padding is taken off the view and handed to each CardWrapper.
     * Cards then span the full width, and the padding applies inside each card.
     */
    private int mPaddingLeft, mPaddingRight;
    private int mMaxOverlapHeight;
    private int mMaxCollapsedSpace;
    private int mMaxCollapsedOverlapSpace;
    private int mDismissActivationEdge;

    private List<CardWrapper> mRecycledViews;

    public BaseCardStackView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Builds a vertical, scrollable stack. Its children are CardWrappers kept in draw order, so
     * index 0 is the back card and the last child is the front card.
     */
    public BaseCardStackView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Scrollbars are set up from the theme's View attributes because this view draws its own
        // vertical scrollbar.
        TypedArray a = context.getTheme().obtainStyledAttributes(R.styleable.View);
        initializeScrollbars(a);
        a.recycle();

        // ViewGroups skip onDraw by default. This is turned off so the scrollbar can draw.
        setWillNotDraw(false);

        (mPaddingLeft) = getPaddingLeft();
        (mPaddingRight) = getPaddingRight();
        // Horizontal padding is zeroed here after being saved above. CardWrappers apply it
        // instead, so it is not applied twice.
        setPadding(0, getPaddingTop(), 0, getPaddingBottom());

        mMaxOverlapHeight = getResources().getDimensionPixelOffset(R.dimen.max_overlap_height);
        mMaxCollapsedSpace = getResources().getDimensionPixelOffset(R.dimen.max_collapsed_space);
        mMaxCollapsedOverlapSpace = getResources().getDimensionPixelOffset(R.dimen.max_collapsed_overlap_space);
        mDismissActivationEdge = getResources().getDimensionPixelOffset(R.dimen.card_dismiss_area);

        setVerticalScrollBarEnabled(true);

        mRecycledViews = new ArrayList<CardWrapper>();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        int index = indexOfChild(child);
        boolean doRestoreCanvas = false;

        int childCount = getChildCount();

        if ((index < (childCount - 1))
                && !mIsAnimating
                && !mDisableDrawOptimisations)
        {
            // While a card is being swiped sideways, the card under it is exposed. That card is
            // clipped at the card after the swiped one rather than at the swiped card itself.
            if ((mCardSwipeIndex != -1)
                    && (index == (mCardSwipeIndex - 1)))
            {
                // If the swiped card is the front card, no card lies above it, so the card under
                // it is drawn unclipped.
                if ((index == (mCardSwipeIndex - 1)
                        && (mCardSwipeIndex < (childCount - 1))))
                {
                    CardWrapper overlappingChild = (CardWrapper) getChildAt(mCardSwipeIndex + 1);

                    canvas.save();

                    int left = child.getLeft();
                    int right = child.getRight();
                    int top = child.getTop();
                    // getCardTop marks where the visible card begins. The child's own top is
                    // shifted up by the shadow height.
                    int bottom = (int) overlappingChild.getCardTop();

                    canvas.clipRect(left, top, right, bottom);
                    doRestoreCanvas = true;
                }
            }
            else
            {
                // index is below childCount - 1 here, so index + 1 always names a child.
                CardWrapper overlappingChild = (CardWrapper) getChildAt(index + 1);

                canvas.save();

                int left = child.getLeft();
                int right = child.getRight();
                int top = child.getTop();
                int bottom = (int) overlappingChild.getCardTop();

                canvas.clipRect(left, top, right, bottom);
                doRestoreCanvas = true;
            }
        }

        // save/restore is paired through doRestoreCanvas, so the clip never leaks into the next
        // child's drawing.
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (doRestoreCanvas)
        {
            canvas.restore();
        }

        return result;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's LayoutParams are accepted. The rest of the class casts every child's
        // params to it.
        return p instanceof LayoutParams;
    }

    @Override
    public void setLayoutAnimation(LayoutAnimationController controller) {
        mDisableDrawOptimisations = true;
        super.setLayoutAnimation(controller);
    }

    @Override
    public void startLayoutAnimation() {
        mDisableDrawOptimisations = true;
        invalidate();
        super.startLayoutAnimation();
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();

        int maxWidth = 0;

        // Measure total height of children
        int heightSize = getPaddingTop() + getPaddingBottom();
        int largestChildHeight = 0;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            largestChildHeight = Math.max(child.getMeasuredHeight(), largestChildHeight);
            maxWidth = Math.max(child.getMeasuredWidth(), maxWidth);
        }

        // With no cards there is no overlap, so the height is the padding alone.
        heightSize += largestChildHeight + (Math.max(count - 1, 0) * mMaxOverlapHeight);

        // Utils.getMeasureSpecDimension reconciles the wanted size with the parent's measure spec.
        int maxHeight = Utils.getMeasureSpecDimension(heightSize, heightMeasureSpec);
        maxWidth = Utils.getMeasureSpecDimension(maxWidth, widthMeasureSpec);

        setMeasuredDimension(maxWidth, maxHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Get the width and height of the item
        int width = getRight() - getLeft();
        width = width - getPaddingLeft() - getPaddingRight();

        int count = getChildCount();

        // Iterate through all children and position them based on the child's
        // current position
        for (int i = 0; i < count; i++)
        {
            View child = getChildAt(i);

            // Reset any translation left over from animations
            ViewHelper.setTranslationY(child, 0);
            ViewHelper.setTranslationX(child, 0);

            // Params are read before the GONE check. Hidden cards keep their params but are not
            // positioned.
            LayoutParams childParams = (LayoutParams) child.getLayoutParams();

            if (child.getVisibility() == View.GONE)
            {
                continue;
            }

            int childTop = childParams.top;
            // Adjust top by shadow height so we don't draw the shadow
            childTop -= ((CardWrapper) child).getShadowHeight();

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            int childSpacingDiff = width - childWidth;

            // Cards narrower than the available width are centred horizontally.
            int childLeft = getPaddingLeft() + (childSpacingDiff / 2);

            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        }
    }

    //
    //
    // Card Wrapping and recycling
    //
    //

    public static class LayoutParams extends ViewGroup.LayoutParams
    {
        /**
         * Identity used by the listeners and by id lookups. -1 means the card has no id.
         */
        public long dataId;
        /**
         * Index of the card in the adapter's data. -1 means it is not yet assigned.
         */
        public int originalPosition;
        public int viewType;
        /**
         * Vertical offset of the card within the stack, before the shadow adjustment made in
         * onLayout.
         */
        public int top;

        // True if the card has been marked for possible reuse or recycling.
        private boolean isInvalidated;

        public LayoutParams(Context view, AttributeSet attrs)
        {
            super(view, attrs);
            top = 0;
            originalPosition = -1;
        }

        public LayoutParams(ViewGroup.LayoutParams params) {
            super(params);
            top = 0;
            originalPosition = -1;
        }

        public LayoutParams(int width, int height) {
            super(width, height);
            top = 0;
            originalPosition = -1;
        }
    }

    private OnCardClickListener mCardClickListener;
    private OnCardDismissedListener mCardDismissedListener;

    public void setOnCardClickedListener( OnCardClickListener listener )
    {
        mCardClickListener = listener;
    }

    /**
     * Set the listener for removed/dismissed cards.
     */
    public void setOnCardDismissedListener( OnCardDismissedListener listener )
    {
        mCardDismissedListener = listener;
    }

    /**
     * positionInStack counts from the front, so 0 is the front card. The inner view is passed to
     * the listener, not the wrapper.
     */
    private void invokeOnCardDismissed( View view, int positionInStack )
    {
        if( mCardDismissedListener != null )
        {
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            mCardDismissedListener.onCardDismissed( ((CardWrapper) view).getView(), params.originalPosition, positionInStack, params.dataId );
        }
    }

    private void invokeOnCardClicked( View view, int positionInStack )
    {
        if( mCardClickListener != null )
        {
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            mCardClickListener.onCardClicked(((CardWrapper) view).getView(), params.originalPosition, positionInStack, params.dataId );
        }
    }

    /**
     * This passes the wrapper itself, unlike the click and dismiss callbacks, which pass the inner
     * view.
     */
    private void invokeOnCardMovedToFront( View view )
    {
        if( mCardClickListener != null )
        {
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            mCardClickListener.onCardMovedToFront( view, params.originalPosition, params.dataId );
        }
    }

    /**
     * Wraps a view in a CardWrapper
     *
     * @param dataId An id for the card. This is used to identify the card when sorting. If value
     *               is not available, recommend using a hashcode. A value of -1 should convey
     *               that its not a valid id and disable any functions that require the identity
     *               of the card.
     * @param index The index of the card in the list.
     * @param itemViewType The viewType of the card. This is information for recycling purposes.
     * @param view The view to wrap.
     * @return The card wrapped in a CardWrapper.
     */
    private ViewGroup wrapViewInCard( long dataId, int index, int itemViewType, View view )
    {
        // let us handle the previous parent (if any)
        if (view.getParent() != null)
        {
            // remove the view
            ((ViewGroup) view.getParent()).removeView(view);
        }

        CardWrapper cardWrapper = new CardWrapper(getContext(), mPaddingLeft, mPaddingRight);
        // The inner view's params are copied into stack LayoutParams so that width and height
        // carry over to the wrapper.
        LayoutParams params = new LayoutParams(view.getLayoutParams());
        cardWrapper.setLayoutParams(params);
        cardWrapper.addView(view);

        params.originalPosition = index;
        params.isInvalidated = false;
        params.viewType = itemViewType;
        params.dataId = dataId;

        return cardWrapper;
    }

    /**
     * The stack counts as expanded when it was expanded explicitly, or when it holds fewer than
     * MIN_CARD_COUNT_FOR_CONTRACTION cards.
     */
    private boolean isInExpandedState()
    {
        return mIsStackExpanded
                || (getChildCount() < MIN_CARD_COUNT_FOR_CONTRACTION);
    }

    /**
     * Adds a card to the back of the stack.
     * @param dataId The id data item associated with the view. If there is no
     *                 associated data id, then use -1. This is needed for certain
     *                 functions to operate independently. If it is not -1, and
     *                 another card with the same id has already been added, then
     *                 an exception will be thrown.
     */
    public void appendCard( long dataId, int index, int viewType, View newCard )
    {
        ViewGroup wrappedCard = null;

        // Before performing any procedure, we can verify if the card has
        // already be added to this view. If it has been, then we will throw
        // an exception.

        if( dataId != -1 )
        {
            // A duplicate non -1 id throws before anything is changed. Cards with id -1 are never
            // checked for duplicates.
            if(getCurrentPositionOfCard( dataId ) != -1 )
            {
                throw new IllegalStateException("A card stack cannot contain duplicate ids");
            }

            // If the card id is available to use. We may already have this card
            // wrapped inside a view that has been recycled. We can reuse it if it is
            // being reused.
            ViewGroup viewParent = (ViewGroup) newCard.getParent();

            // A view whose parent is a CardWrapper came from getRecycledCard. Its wrapper is
            // reused and taken off the recycled list so it cannot be handed out twice.
            if( viewParent instanceof CardWrapper )
            {
                wrappedCard = viewParent;

                // Remove it from the recycled lists
                mRecycledViews.remove( wrappedCard );
            }
            else if( viewParent != null )
            {
                viewParent.removeView( newCard );
            }
        }

        if( wrappedCard == null )
        {
            // Cards with id -1 always get a new wrapper, even if their view already sits inside
            // one.
            wrappedCard = wrapViewInCard( dataId, index, viewType, newCard );
        }
        else
        {
            // We need to update the wrapped card
            LayoutParams params = (LayoutParams) wrappedCard.getLayoutParams();
            params.isInvalidated = false;
            params.viewType = viewType;
            params.originalPosition = index;
            params.dataId = dataId;

            // make the view fully opaque
            ViewHelper.setAlpha( wrappedCard, 1 );
        }

        // add the card as the first in the z ordering
        super.addView(wrappedCard, 0);

        // Offsets must be recomputed after any add, because adding a card can switch the stack
        // from expanded to contracted.
        setupChildOffsets();
    }

    /**
     * Inserts a card into the stack.
     * @param index The index of the card in the deck, counted from the front of the stack.
     * @param dataId The id data item associated with the view. If there is no
     *                 associated data id, then use -1. This is needed for certain
     *                 functions to operate independently. If it is not -1, and
     *                 another card with the same id has already been added, then
     *                 an exception will be thrown.
     * @param viewType The viewType of the card.
     * @param newCard The view representing the card. This can be recycled. The parent will be handled.
     */
    public void insertCard( long dataId, int index, int viewType, View newCard )
    {
        ViewGroup wrappedCard = null;

        // Before performing any procedure, we can verify if the card has
        // already be added to this view. If it has been, then we will throw
        // an exception.

        if( dataId != -1 )
        {
            if(getCurrentPositionOfCard( dataId ) != -1 )
            {
                throw new IllegalStateException("A card stack cannot contain duplicate ids");
            }

            // If the card id is available to use. We may already have this card
            // wrapped inside a view that has been recycled. We can reuse it if it is
            // being reused.
            ViewGroup viewParent = (ViewGroup) newCard.getParent();

            if( viewParent instanceof CardWrapper )
            {
                wrappedCard = viewParent;

                // Remove it from the recycled lists
                mRecycledViews.remove( wrappedCard );
            }
            else if( viewParent != null )
            {
                viewParent.removeView( newCard );
            }
        }

        if( wrappedCard == null )
        {
            wrappedCard = wrapViewInCard( dataId, index, viewType, newCard );
        }
        else
        {
            // We need to update the wrapped card
            LayoutParams params = (LayoutParams) wrappedCard.getLayoutParams();
            params.isInvalidated = false;
            params.viewType = viewType;
            params.originalPosition = index;
            params.dataId = dataId;

            // make the view fully opaque
            ViewHelper.setAlpha( wrappedCard, 1 );
        }

        // add the card at its position in the z ordering
        super.addView(wrappedCard, getChildCount() - index );

        setupChildOffsets();
        requestLayout();
    }

    public void recycleAllCards()
    {
        // We did not invalidate the cards so we can include them
        // inside the recycling data set
        int cardCount = getChildCount();

        // The loop runs backwards so that removing a child does not shift the indices still to be
        // visited.
        for( int i = cardCount - 1; i >= 0; i-- )
        {
            // Place them in the recycle queue
            mRecycledViews.add( (CardWrapper) getChildAt( i ) );

            // Remove them from the stack
            removeViewAt( i );
        }
    }

    /**
     * This method will recycle a view identified by an original position.
     *
     * @param index The index in the original list to recycle.
     */
    public void recycleViewByOriginalIndex(int index)
    {
        // Find the associated card and recycle it
        int position = getCurrentPositionOfCard( index );

        if( position != -1 )
        {
            // Place it in the recycle queue
            mRecycledViews.add( (CardWrapper) getChildAt( position ) );

            // Remove it from the list
            removeViewAt( position );
        }
    }

    /**
     * This method will recycle the card with the given id, if it exists.
     *
     * @param dataId The id to recycle.
     */
    public void recycleCardById(long dataId )
    {
        // Find the associated card and recycle it
        int position = getCurrentPositionOfCard( dataId );

        if( position != -1 )
        {
            // Place it in the recycle queue
            mRecycledViews.add( (CardWrapper) getChildAt( position ) );

            // Remove it from the list
            removeViewAt( position );
        }
    }

    /**
     * This method will retrieve a recycled card, if it exists. The inner view
     * is unwrapped and returned.
     *
     * @param itemViewType The type of card to recycle.
     * @return The recycled view.
     */
    public View getRecycledCard(int itemViewType )
    {
        View validView = null;

        // The matching wrapper stays in mRecycledViews until appendCard or insertCard reuses it.
        // Calling this twice without adding a card can return the same view.
        for (CardWrapper cardWrapper : mRecycledViews) {
            if (cardWrapper == null) continue;

            LayoutParams params = (LayoutParams) cardWrapper.getLayoutParams();

            // If viewTypes match, that is all we need to consider a reuse
            if (params != null
                    && params.viewType == itemViewType) {
                // return the card view instead of the card wrapper
                validView = cardWrapper.getView();
                break;
            }
        }

        return validView;
    }

    public void cleanupRecycledViews()
    {
        // This drops only the pool. Cards currently in the stack are untouched.
        mRecycledViews.clear();
    }

    /**
     * Marks all children as invalidated. They can be retrieved by
     * retrieving an invalidated card. In your adapter, if you would like to
     * recycle an invalidated card, be sure to call
     * {@link BaseCardStackView#updateCardsOriginalPosition(int, android.view.View)}
     * with the original position.
     */
    public void invalidateAllCards()
    {
        // Marked cards stay in the stack until recycleAllInvalidatedCards runs. Any card re-bound
        // in between must be unmarked through updateCardsOriginalPosition, or it will be recycled.
        int cardCount = getChildCount();

        // mark all children as invalidated
        for( int i = 0; i < cardCount; i++ )
        {
            View v = getChildAt(i);

            LayoutParams params = (LayoutParams) v.getLayoutParams();

            params.isInvalidated = true;
        }
    }

    public void recycleAllInvalidatedCards()
    {
        int cardCount = getChildCount();

        // The loop runs backwards because recycleCard removes the child at i.
        for( int i = cardCount - 1; i >= 0; i-- )
        {
            LayoutParams params = (LayoutParams) getChildAt( i ).getLayoutParams();
            if( params.isInvalidated )
            {
                recycleCard( (CardWrapper) getChildAt( i ) );
            }
        }

        // We should set the view up
        setupChildOffsets();
    }

    /**
     * This will represent an already visible child. There are times
     * when the view and the actual card is not the same thing.
     *
     * @param position The position we need to look up
     * @param itemViewType the type of view to initiate
     */
    public View getInvalidatedCard(int position, int itemViewType )
    {
        int cardCount = getChildCount();

        // find a matching invalidated child
        for( int i = 0; i < cardCount; i++ )
        {
            CardWrapper card = (CardWrapper) getChildAt(i);
            LayoutParams params = (LayoutParams) card.getLayoutParams();

            if( params != null
                    && params.isInvalidated
                    && params.viewType == itemViewType
                    && params.originalPosition == position )
            {
                return card.getView();
            }
        }

        return null;
    }

    /**
     * Returns a child view that represents an invalidated card. The card wrapper is scraped
     * off and the view is returned.
     *
     * @param dataId The id to find to reuse.
     * @param itemViewType the type of view to initiate
     * @return The invalidated card that has been matched by the dataId.
     */
    public View getInvalidatedCard(long dataId, int itemViewType )
    {
        int cardCount = getChildCount();

        // find a matching invalidated child
        for( int i = 0; i < cardCount; i++ )
        {
            CardWrapper cardWrapper = (CardWrapper) getChildAt(i);
            LayoutParams params = (LayoutParams) cardWrapper.getLayoutParams();

            // only retain the view inside the card wrapper
            if( params != null
                    && params.isInvalidated
                    && params.viewType == itemViewType
                    && params.dataId == dataId )
            {
                return cardWrapper.getView();
            }
        }

        return null;
    }

    /**
     * After getting a view from an original position, the original position
     * needs to be updated.
     * @param originalPosition The new original position. If this was changed after the adapter
     *                         was changed, then the data will need to match the refreshed order.
     * @param newView the view to update
     */
    public void updateCardsOriginalPosition( int originalPosition, View newView )
    {
        // Views not inside a CardWrapper are ignored. Only a wrapper's params carry the position
        // and the invalidated flag.
        ViewParent parent = newView.getParent();
        if( (parent != null)
                && (parent instanceof CardWrapper))
        {
            CardWrapper cardWrapper = (CardWrapper) parent;
            LayoutParams params = (LayoutParams) cardWrapper.getLayoutParams();

            params.isInvalidated = false;
            params.originalPosition = originalPosition;
        }
    }

    private void recycleCard( CardWrapper cardWrapper )
    {
        // The wrapper goes into the pool with its inner view still attached. That is how
        // getRecycledCard can hand the inner view back.
        mRecycledViews.add( cardWrapper );

        // remove it from our list
        removeView( cardWrapper );
    }

    /**
     * Public addView is blocked so that every child is a CardWrapper with stack LayoutParams.
     * Internal code calls super.addView directly.
     */
    @Override
    public void addView( View newCard )
    {
        throw new IllegalStateException( "An adapter must be used to add views.");
    }

    /**
     * Retrieves the position in the stack of a card.
     * @param originalPosition The data index of the card
     * @return The position in the stack, or -1 if not available
     */
    private int getCurrentPositionOfCard( int originalPosition )
    {
        int count = getChildCount();
        int position = -1;

        for( int i = 0; i < count; i++ )
        {
            View child = getChildAt( i );
            LayoutParams params = (LayoutParams) child.getLayoutParams();

            if( params != null )
            {
                if( params.originalPosition == originalPosition )
                {
                    position = i;
                    break;
                }
            }
        }

        return position;
    }

    /**
     * Retrieves the position in the stack of a card.
     * @param dataId The data index of the card
     * @return The position in the stack, or -1 if not available
     */
    private int getCurrentPositionOfCard( long dataId )
    {
        int count = getChildCount();
        int position = -1;

        for( int i = 0; i < count; i++ )
        {
            View child = getChildAt( i );
            LayoutParams params = (LayoutParams) child.getLayoutParams();

            if( params != null )
            {
                if( params.dataId == dataId )
                {
                    position = i;
                    break;
                }
            }
        }

        return position;
    }


    /**
     * Gets an invalidated child with the appropriate type.
     * @param itemViewType The type
     * @return The view in the container invalidated with that property.
     */
    private View getInvalidatedChildWithViewType( int itemViewType )
    {
        final int childCount = getChildCount();
        for( int i = 0; i < childCount; i++ )
        {
            View v = getChildAt(i);
            LayoutParams params = (LayoutParams) v.getLayoutParams();

            if( params.isInvalidated )
            {
                if( params.viewType == itemViewType )
                {
                    return v;
                }
            }
        }

        return null;
    }

    private float[] calculateCardPositions(int cardCount)
    {
        if( cardCount < MIN_CARD_COUNT_FOR_CONTRACTION )
        {
            return calculateExpandedCardPositions( cardCount );
        }

        return calculateContractedCardPositions(cardCount);
    }

    /**
     * Worked example: with an overlap of 40 px, 2 cards sit at 0 and 40.
     */
    private float[] calculateExpandedCardPositions( int cardCount )
    {
        float[] positions;

        if( cardCount == 0 )
        {
            positions = new float[0];
        }
        else
        {
            positions = new float[ cardCount ];

            for( int i = 0; i < cardCount; i++ )
            {
                positions[i] = i * mMaxOverlapHeight;
            }
        }

        return positions;
    }

    /**
     * The back cards share the collapsed space evenly, and the front card sits a full
     * overlap-space step below the last of them. Example: collapsed space 100, overlap space 40, 4
     * cards gives proportion (100 - 40) / 3 = 20, so the positions are 0, 20, 40, 80.
     */
    private float[] calculateContractedCardPositions(int cardCount)
    {
        float[] positions;

        if (cardCount == 0)
        {
            positions = new float[0];
        }
        else
        {
            // we will show the cards in contraction mode
            positions = new float[cardCount];

            if (cardCount > 1)
            {
                int overlapSpace = (mMaxCollapsedSpace - mMaxCollapsedOverlapSpace);
                // Integer division. A remainder is dropped, so the back cards may fill slightly
                // less than the available space.
                int proportion = overlapSpace / (cardCount - 1);
                int runningTop = 0;

                for (int i = 0; i < (cardCount - 1); i++)
                {
                    positions[i] = runningTop;

                    runningTop += proportion;
                }

                // The loop added one proportion step too many. That step is taken back before the
                // front card's larger gap is added.
                runningTop -= proportion;
                runningTop += mMaxCollapsedOverlapSpace;

                positions[cardCount - 1] = runningTop;
            }
            else
            {
                positions[cardCount - 1] = 0;
            }
        }

        return positions;
    }

    private void setupChildOffsets()
    {
        if( isInExpandedState() )
        {
            setupChildExpandedOffsets();
        }
        else
        {
            setupChildContractedOffsets();
        }
    }

    private void setupChildContractedOffsets()
    {
        int cardCount = getChildCount();

        float[] positions = calculateContractedCardPositions(cardCount);

        for (int i = 0; i < positions.length; i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            if (params != null) {
                params.top = Math.round(positions[i]);
            }
        }

        int height = 0;
        // With no children, getChildAt(-1) returns null and the virtual height stays 0.
        View child = getChildAt(positions.length - 1);
        if (child != null) {
            // The virtual height is the front card's top plus its height. It drives scrolling.
            height = Math.round(child.getHeight() + positions[positions.length - 1]);
        }

        setVirtualMeasuredDimensions(getWidth(), height);
    }

    private void setupChildExpandedOffsets()
    {
        int cardCount = getChildCount();
        int innerHeight = 0;

        for( int i = 0; i < cardCount; i++ )
        {
            View child = getChildAt( i );
            LayoutParams params = (LayoutParams) child.getLayoutParams();

            params.top = innerHeight;

            innerHeight += mMaxOverlapHeight;
        }

        int height = 0;
        View child = getChildAt( cardCount - 1 );
        if( child != null )
        {
            // Matches onMeasure: the front card's height plus one overlap step for each card
            // behind it.
            height = child.getHeight() + ((cardCount - 1) * mMaxOverlapHeight);
        }

        setVirtualMeasuredDimensions(getWidth(), height);
    }

    /**
     * Alpha falls linearly with horizontal offset. Example: width 1000, translation 250 gives
     * 0.75.
     */
    private float calculateChildAlpha(View view)
    {
        float translationX = ViewHelper.getTranslationX(view);
        int width = getWidth();
        return (width - Math.abs(translationX)) / width;
    }

    private void startDismissAnimation( final View child )
    {
        AnimatorSet dismissAnimatorSet = new AnimatorSet();

        float left = ViewHelper.getTranslationX( child );
        float finishLeft;

        // The card leaves by whichever side it is already moving toward. Zero offset goes left.
        if( left > 0 )
        {
            finishLeft = getWidth();
        }
        else
        {
            finishLeft = getWidth() * -1;
        }

        AnimatorSet slideOffAnimatorSet = new AnimatorSet();

        float startAlpha = ViewHelper.getAlpha(child);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(child, "Alpha", startAlpha, 0 );

        ObjectAnimator slideOffAnimator = ObjectAnimator.ofFloat(child, "TranslationX",
                left, finishLeft);

        slideOffAnimatorSet.playTogether( alphaAnimator, slideOffAnimator );

        // Duration scales with the distance still to travel. Example: width 1000, already at 300
        // gives 0.7 * 200 = 140 ms.
        float percentSwiped = (float) (getWidth() - Math.abs(left)) / getWidth();
        slideOffAnimatorSet.setDuration(Math.round((SWIPE_SNAPBACK_DURATION * percentSwiped)));

        if (isInExpandedState())
        {
            // The slide-off plays first, then the remaining cards close the gap.
            dismissAnimatorSet.playSequentially( slideOffAnimatorSet, buildSlideUpAnimatorSet(child) );
        }
        else
        {
            dismissAnimatorSet.playSequentially( slideOffAnimatorSet, buildRedistributionAnimatorSet(child) );
        }

        dismissAnimatorSet.addListener( new SimpleAnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animator)
            {
                mIsAnimating = true;
                // mIsFlinging blocks onTouchEventUp from starting a second animation on the same
                // card.
                mIsFlinging = true;

                invalidate();
            }

            @Override
            public void onAnimationEnd(Animator animator)
            {
                mIsAnimating = false;
                mIsFlinging = false;
                mCardSwipeIndex = -1;

                // The stack position is read before recycleCard removes the child, because after
                // removal indexOfChild would no longer find it.
                int position = getPositionInStack(child);

                // we have dismissed a card. Now we should remove it
                recycleCard( (CardWrapper) child );

                // perform a reset of the positions
                if( isInExpandedState() )
                {
                    setupChildExpandedOffsets();
                }
                else
                {
                    setupChildContractedOffsets();
                }

                // Layout turns the new params.top values into real positions and clears the
                // translations that the animation left behind.
                requestLayout();

                // notify our listener
                invokeOnCardDismissed(child, position);
            }
        });

        dismissAnimatorSet.start();
    }

    /**
     * Converts a child index into a position counted from the front. Example: with 5 children,
     * child index 4 is position 0.
     */
    private int getPositionInStack( View child )
    {
        int index = indexOfChild( child );
        int viewPos = getChildCount() - index - 1;
        return viewPos;
    }

    /**
     * Builds a set of animations which redistribute the remaining cards in the
     * stack.
     * <p/>
     * This is when the user flings or swipes a card off
     * the stack.
     *
     * @return The animations moving the remaining cards to their new positions.
     */
    private Animator buildRedistributionAnimatorSet( View child )
    {
        AnimatorSet redistributionAnimatorSet = new AnimatorSet();

        // Positions are computed for one card fewer, and the removed card is skipped so each
        // remaining card takes the next slot in order.
        int childToRemove = indexOfChild( child );
        int childCount = getChildCount();

        // Remove the position of the card being swiped
        float[] positions = calculateCardPositions( childCount - 1 );
        int positionIndex = 0;

        // Animate each card moving forward
        for( int i = 0; i < childCount; i++ )
        {
            if( childToRemove == i )
                continue;

            CardWrapper currentChild = (CardWrapper) getChildAt( i );
            float diffToGo = positions[positionIndex] - currentChild.getCardTop();

            // Each card moves by translation only, from 0 to the gap. Layout is untouched until
            // the dismiss ends.
            redistributionAnimatorSet.playTogether(
                    ObjectAnimator.ofFloat(currentChild, "translationY", 0, diffToGo ));

            positionIndex++;
        }

        return redistributionAnimatorSet;
    }

    /**
     * Starts a swipe snapback animation. This is used when
     * the user swipes the card partially, but not enough to
     * dismiss the card (past the dismiss activation edge).
     */
    private void startSwipeSnapBackAnimation(View view)
    {
        float startLeft = ViewHelper.getTranslationX( view );
        float startAlpha = ViewHelper.getAlpha(view);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "translationX", startLeft, 0 ),
                ObjectAnimator.ofFloat(view, "alpha", startAlpha, 1));

        // Shorter swipes snap back faster. Example: 300 px out of 1000 gives 60 ms.
        float percentSwiped = Math.abs(startLeft) / getWidth();
        animatorSet.setDuration(Math.round((SWIPE_SNAPBACK_DURATION * percentSwiped)));

        animatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                mCardSwipeIndex = -1;
                invalidate();
            }
        });
        animatorSet.start();
    }

    /**
     * Each card after the removed one moves up into the spot of the card before it. Cards behind
     * the removed one stay put.
     */
    private AnimatorSet buildSlideUpAnimatorSet( View view )
    {
        AnimatorSet cardSlideUpAnimatorSet = new AnimatorSet();
        int removedViewIndex = indexOfChild(view);

        int childCount = getChildCount();

        for (int i = removedViewIndex + 1; i < childCount; i++)
        {
            View currentChild = getChildAt(i);

            View previousChild = getChildAt(i - 1);

            ObjectAnimator slideUpAnimator = ObjectAnimator.ofFloat(currentChild, "translationY",
                    0, previousChild.getTop() - currentChild.getTop());
            cardSlideUpAnimatorSet.playTogether(slideUpAnimator);
        }

        return cardSlideUpAnimatorSet;
    }

    private void startExpandAnimation()
    {
        int cardCount = getChildCount();
        int overlay = 0;

        AnimatorSet set = new AnimatorSet();

        for( int i = 0; i < cardCount; i++ )
        {
            CardWrapper child = (CardWrapper) getChildAt(i);

            // Each card's target is one overlap step below the previous one, measured from where
            // its face is now.
            float top = overlay - child.getCardTop();

            overlay += mMaxOverlapHeight;

            set.playTogether( ObjectAnimator.ofFloat(child, "translationY", 0, top) );
        }

        set.setDuration(EXPAND_DURATION);
        set.addListener( new SimpleAnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation )
            {
                mIsAnimating = true;
                invalidate();
            }

            @Override
            public void onAnimationEnd(Animator animation )
            {
                mIsAnimating = false;
                // The expanded flag is set only once the animation ends, so offsets are recomputed
                // after the cards arrive.
                mIsStackExpanded = true;

                setupChildExpandedOffsets();
                requestLayout();
                invalidate(); // invalidate for shadow rendering

                if( mOnCardStackStateChangeListener != null )
                {
                    mOnCardStackStateChangeListener.onCardStackExpanded( getChildAt( getChildCount() - 1 ) );
                }
            }
        });
        set.start();
    }

    /**
     * Moves the given card to the front of the stack, animating the
     * remaining cards into their new positions.
     */
    private void startShuffleAnimation( final View child )
    {
        // index is read before the child is moved to the front in onAnimationStart. The loop
        // therefore skips the tapped card at its old slot.
        int index = indexOfChild(child);

        AnimatorSet redistributionAnimatorSet = new AnimatorSet();

        int childCount = getChildCount();

        // Target positions are for the same card count. Other cards fill slots from the back, and
        // the tapped card takes the last slot, which is the front.
        float[] positions = calculateCardPositions( childCount );
        int positionIndex = 0;

        // Animate each card moving forward
        for( int i = 0; i < positions.length; i++ )
        {
            if( i == index )
                continue;

            CardWrapper cardToAnimate = (CardWrapper) getChildAt( i );
            float translationY = positions[positionIndex] - cardToAnimate.getCardTop();

            redistributionAnimatorSet.playTogether(
                    ObjectAnimator.ofFloat( cardToAnimate, "translationY", 0, translationY ));

            positionIndex++;
        }

        // Move card to the front
        float translationY = positions[positions.length - 1] - ((CardWrapper) child).getCardTop();
        redistributionAnimatorSet.playTogether(
                    ObjectAnimator.ofFloat( child, "translationY", 0, translationY ));

        redistributionAnimatorSet.addListener( new SimpleAnimatorListener() {
            public void onAnimationStart( Animator animation )
            {
                mIsAnimating = true;

                // remove and add the view to make it drawn last
                removeView( child );
                BaseCardStackView.super.addView( child );

                // invalidate to redraw the list
                invalidate();
            }

            @Override
            public void onAnimationEnd( Animator animation )
            {
                mIsAnimating = false;
                // Any shuffle leaves the stack contracted. Stacks too small to contract still lay
                // out expanded through the check below.
                mIsStackExpanded = false;

                // move cards to their expected locations based on length
                if( getChildCount() < MIN_CARD_COUNT_FOR_CONTRACTION )
                {
                    setupChildExpandedOffsets();
                }
                else
                {
                    setupChildContractedOffsets();
                }

                requestLayout();

                // Invoke the on movedToFront event
                View childAtFront = getChildAt( getChildCount() - 1 );
                invokeOnCardMovedToFront( childAtFront );

                if( mOnCardStackStateChangeListener != null )
                {
                    mOnCardStackStateChangeListener.onCardStackContracted( childAtFront );
                }

                invalidate(); // invalidate for rendering fade
            }
        });

        redistributionAnimatorSet.setStartDelay(ANIMATION_DELAY);

        // The expanded branch moves many cards, so it uses the longer duration.
        if( isInExpandedState() )
        {
            redistributionAnimatorSet.setDuration(SHUFFLE_DURATION);
        }
        else
        {
            redistributionAnimatorSet.setDuration(SINGLE_CARD_SHUFFLE_DURATION);
        }

        redistributionAnimatorSet.start();
    }

    /**
     * Returns the first child whose visible strip contains the point, in view coordinates. Returns
     * null when nothing is hit.
     */
    private View getHitCard( int x, int y )
    {
        int childCount = getChildCount();
        Rect hitRect = new Rect();

        for( int i = 0; i < childCount; i++ )
        {
            getChildHitRect(hitRect, i);

            if( hitRect.contains(x, y ) )
            {
                return getChildAt( i );
            }
        }

        return null;
    }

    private void getChildHitRect(Rect hitRect, int i) {
        View targetCard = getChildAt(i);

        if( targetCard != null )
        {
            // Child bounds are in content coordinates, so scrollY is subtracted to compare them
            // with touch positions.
            hitRect.top    = targetCard.getTop() - getScrollY();
            hitRect.left   = targetCard.getLeft();
            hitRect.right  = targetCard.getRight();

            if( i < getChildCount() - 1 )
            {
                // The hit area goes to the beginning of the next card
                View next = getChildAt(i + 1);
                // A back card's tap area ends where the next card starts, because only that strip
                // of it is visible.
                hitRect.bottom = next.getTop() - getScrollY();
            }
            else
            {
                // The last card created a tap target that goes to the card's bottom.
                hitRect.bottom = targetCard.getBottom() - getScrollY();
            }
        }
    }

    @Override
    protected boolean onInterceptDownEvent( MotionEvent e )
    {
        boolean validTap = false;

        // The stacked region is the area above the front card where the
        // stacked cards are visible. A tap on the front card itself only
        // counts while the stack is expanded.
        Rect rect = new Rect();
        // With no children, getChildHitRect leaves the rectangle empty and no tap is claimed.
        getChildHitRect(rect, getChildCount() - 1);

        Rect stackedRegion = new Rect(rect);
        stackedRegion.bottom = rect.top;
        // The region runs from the top of the visible area down to the front card.
        stackedRegion.top = 0 - getScrollY();

        if( stackedRegion.contains( Math.round( e.getX() ), Math.round( e.getY() ) ) )
            validTap = true;

        if( mIsStackExpanded
                && rect.contains( Math.round( e.getX() ), Math.round( e.getY() ) ) )
            validTap = true;

        return validTap;
    }

    @Override
    protected boolean onSingleTap(MotionEvent e)
    {
        View child = getHitCard(Math.round(e.getX()), Math.round(e.getY()));

        // Taps during an animation are ignored, because the cards' hit rectangles are moving.
        if (child != null && !mIsAnimating) {
            // Re-enable draw optimisations
            mDisableDrawOptimisations = false;

            // get the position of the child in the stack
            int positionInStack = getPositionInStack( child );

            // In the expanded state a tap brings the card to the front. When contracted, a tap on
            // the front card is a click and any other tap expands the stack.
            if (isInExpandedState())
            {
                // shuffle the cards
                startShuffleAnimation(child);
            }
            else if( positionInStack == 0 )
            {
                invokeOnCardClicked( child, positionInStack );

                // route the click event to the child
                child.onTouchEvent( e );
            }
            else
            {
                // expand the cards
                startExpandAnimation();
            }
            return true;
        }

        return false;
    }

    @Override
    protected void onTouchEventUp( MotionEvent e )
    {
        // Even when there is no fling, we will check if the view
        // needs to be snapped back to be off screen.

        if( mIsSwiping && !mIsFlinging )
        {
            // The card is dismissed or snapped back based on where the finger is lifted, not on
            // how far the card moved. Lifting within mDismissActivationEdge of either side
            // dismisses it.
            View swipedView = getChildAt(mCardSwipeIndex);

            // get the position of the card
            float left = e.getX();
            int rightDismissEdge = getWidth() - mDismissActivationEdge;

            // if the event is within the dismiss area, then we should
            // snap the card back. Otherwise, dismiss and slide the card
            // away
            if( (left > mDismissActivationEdge)
                && (left < rightDismissEdge) )
            {
                // swipe snap back motion
                startSwipeSnapBackAnimation( swipedView );
            }
            else
            {
                // dismiss animation
                startDismissAnimation( swipedView );
            }
        }

        // Reset on every up event, so the next gesture must start a new swipe.
        mIsSwiping = false;
    }

    @Override
    protected boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        boolean result = false;

        if( mIsSwiping )
        {
            View swipedView = getChildAt( mCardSwipeIndex );

            float currentLeft = ViewHelper.getTranslationX( swipedView );

            // distanceX is the previous position minus the current one, so it is subtracted to
            // follow the finger.
            float nextLeft    = currentLeft - distanceX;

            ViewHelper.setTranslationX( swipedView, nextLeft );

            float nextAlpha = calculateChildAlpha( swipedView );
            ViewHelper.setAlpha(swipedView, nextAlpha);

            invalidate();

            result = true;
        }
        else if( Math.abs( distanceX ) > Math.abs( distanceY ) )
        {
            View hitChild = getHitCard( Math.round( e1.getX() ), Math.round( e1.getY() ) );

            if( hitChild != null )
            {
                mIsSwiping = true;
                float currentLeft = ViewHelper.getTranslationX( hitChild );
                float newLeft = currentLeft - distanceX;

                mCardSwipeIndex = indexOfChild( hitChild );

                ViewHelper.setTranslationX(hitChild, newLeft);

                ViewHelper.setAlpha( hitChild, calculateChildAlpha(hitChild));

                invalidate();

                result = true;
            }
        }

        return result;
    }

    @Override
    protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        boolean result = false;

        if( !mIsAnimating )
        {
            // a horizontal fling faster than the minimum dismiss velocity
            if( (Math.abs( velocityX ) > Math.abs( velocityY ))
                && (Math.abs( velocityX ) > MIN_DISMISS_VELOCITY ))
            {
                View swipeView = null;

                // A fling that continues a swipe dismisses the swiped card. Otherwise the card
                // under the initial press is dismissed.
                if( mCardSwipeIndex != -1 )
                {
                    swipeView = getChildAt( mCardSwipeIndex );
                }
                else
                {
                    // e1 is where the user pressed initially
                    swipeView = getHitCard( Math.round( e1.getX() ), Math.round( e1.getY() ) );
                }

                if( swipeView != null )
                {
                    startDismissAnimation( swipeView );

                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Sets a callback to state changes, such as card dismissal, position changes, expansion, etc.
     */
    public void setOnCardStackStateChangeListener( OnCardStackStateChangeListener listener )
    {
        mOnCardStackStateChangeListener = listener;
    }

    private OnCardStackStateChangeListener mOnCardStackStateChangeListener;

}
