package com.torretix.cardstackui.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.widget.ListAdapter;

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
import java.util.Hashtable;

public class CardStackView extends BaseGestureViewGroup {

    private static final int MIN_CARD_COUNT_FOR_CONTRACTION = 3;
    private static final int SINGLE_CARD_SHUFFLE_DURATION = 250;
    private static final int EXPAND_DURATION = 300;
    private static final int SHUFFLE_DURATION = 400;
    private static final int SWIPE_SNAPBACK_DURATION = 200;
    private static final int ANIMATION_DELAY = 100;
    private static final int MIN_DISMISS_VELOCITY = 2000;

    private int mPaddingLeft;
    private int mPaddingRight;
    private int mMaxOverlapHeight;
    private int mMaxCollapsedSpace;
    private int mMaxCollapsedOverlapSpace;
    private int mDismissActivationEdge;

    private boolean mIsStackExpanded = false;
    private boolean mIsAnimating = false;
    private boolean mIsPendingRefresh;
    private boolean mIsPendingViewRemoval;

    private int mCardSwipeIndex = -1;
    private boolean mIsSwiping = false;
    private boolean mIsFlinging = false;
    private boolean mDisableDrawOptimisations = false;

    private OnCardClickListener mCardClickedListener;
    private OnCardStackStateChangeListener mOnCardStackStateChangeListener;
    private OnCardDismissedListener mCardDismissedListener;

    private ListAdapter mListAdapter;
    private DataSetObserver mDataSetObserver = new MyDatasetObserver();

    private class MyDatasetObserver extends DataSetObserver {
        /**
         * An adapter change that arrives during an animation is deferred through these flags.
         * checkForPendingActions applies it when the animation ends, so views are not removed
         * while animators hold them.
         */
        public void onInvalidated() {
            if (mIsAnimating) {
                mIsPendingViewRemoval = true;
            } else {
                removeAllViews();
            }
        }

        public void onChanged() {
            if (mIsAnimating) {
                mIsPendingRefresh = true;
            } else {
                refreshChildViews();
            }
        }
    }

    public CardStackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardStackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray a = context.getTheme().obtainStyledAttributes(
                R.styleable.View);
        initializeScrollbars(a);
        a.recycle();

        // Enable drawing on this view group so the scrollbars get rendered
        setWillNotDraw(false);


        mPaddingLeft = getPaddingLeft();
        mPaddingRight = getPaddingRight();
        // The horizontal padding is taken from this view and handed to each CardWrapper instead.
        // This keeps this view's own content area full width.
        setPadding(0, getPaddingTop(), 0, getPaddingBottom());

        mMaxOverlapHeight = getResources().getDimensionPixelOffset(R.dimen.max_overlap_height);
        mMaxCollapsedSpace = getResources().getDimensionPixelOffset(R.dimen.max_collapsed_space);
        mMaxCollapsedOverlapSpace = getResources().getDimensionPixelOffset(R.dimen.max_collapsed_overlap_space);
        mDismissActivationEdge = getResources().getDimensionPixelOffset(R.dimen.card_dismiss_area);

        setVerticalScrollBarEnabled(true);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        int i = indexOfChild(child);
        boolean requiresRealignment = false;
        int childCount = getChildCount();

        // We are going to clip the next item in the list from the rendering based on the
        // card overlap, ensuring we don't have weird visual oddities (ie shadows).
        if (i < childCount - 1 && !mIsAnimating && !mDisableDrawOptimisations) {
            // While a card is being swiped, the card behind it is clipped to the top of the card
            // in front of the swiped one, so it stays visible through the gap the swiped card
            // leaves. When the swiped card is the front card, nothing is clipped.
            if (mCardSwipeIndex != -1 && i == mCardSwipeIndex - 1) {
                if (i == mCardSwipeIndex - 1 && mCardSwipeIndex < childCount - 1) {
                    CardWrapper nextChild = (CardWrapper) getChildAt(mCardSwipeIndex + 1);
                    canvas.save();
                    // The clip must be restored after drawing. requiresRealignment records that
                    // canvas.save() ran so that restore() is only called when it is matched.
                    canvas.clipRect(child.getLeft(), child.getTop(), child.getRight(), nextChild.getCardTop());
                    requiresRealignment = true;
                }
            } else {
                CardWrapper nextChild = (CardWrapper) getChildAt(i + 1);
                canvas.save();
                canvas.clipRect(child.getLeft(), child.getTop(), child.getRight(), nextChild.getCardTop());
                requiresRealignment = true;
            }
        }

        boolean result = super.drawChild(canvas, child, drawingTime);

        if (requiresRealignment) {
            canvas.restore();
        }

        return result;
    }

    @Override
    public void setLayoutAnimation(LayoutAnimationController controller) {
        // Disable our draw optimizations so the clipping does not interfere with the
        // layout animation.
        mDisableDrawOptimisations = true;
        super.setLayoutAnimation(controller);
    }

    @Override
    public void startLayoutAnimation() {
        // Disable our draw optimisations so the clipping does not interfere with the
        // layout animation.
        mDisableDrawOptimisations = true;
        // Force a redraw so the children are drawn without clipping.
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
        // Figure out measured height of the layout.
        int height = getPaddingTop() + getPaddingBottom();
        // The width and the tallest child height start at 0, which is what they stay at with no
        // children.
        int width = 0;
        int measuredMaxChildHeight = 0;
        final int childHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Children are measured UNSPECIFIED in height so each card reports its natural height. The
        // stack itself overlaps the cards rather than fitting them into the parent height.
        final int childHeightMode = MeasureSpec.UNSPECIFIED;
        final int childHeightSpec = MeasureSpec.makeMeasureSpec(childHeightSize, childHeightMode);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, childHeightSpec);
            measuredMaxChildHeight = Math.max(child.getMeasuredHeight(), measuredMaxChildHeight);
            width = Math.max(child.getMeasuredWidth(), width);
        }

        // Calculate height based on total number of children and displayed overlap + first child
        int totalOverlapHeight = (Math.max(childCount - 1, 0) * mMaxOverlapHeight);
        height += totalOverlapHeight + measuredMaxChildHeight;

        int layoutHeight = Utils.getMeasureSpecDimension(height, heightMeasureSpec);
        int layoutWidth = Utils.getMeasureSpecDimension(width, widthMeasureSpec);

        setMeasuredDimension(layoutWidth, layoutHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // total width of this view
        final int totalWidth = getRight() - getLeft();
        final int width = totalWidth - getPaddingLeft() - getPaddingRight();
        final int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            // Reset view transformations when laying out views
            ViewHelper.setTranslationY(child, 0);
            ViewHelper.setTranslationX(child, 0);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (child.getVisibility() != GONE) {
                // Each card is raised by its wrapper's shadow height so the card itself, not its
                // shadow, sits at the stored top.
                final int childTop = lp.top - ((CardWrapper) child).getShadowHeight();
                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();

                final int childSpacingDiff = (width - childWidth);
                int childLeft = getPaddingLeft() + (childSpacingDiff / 2);

                child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
            }
        }
    }

    public void setOnCardClickedListener(OnCardClickListener l) {
        mCardClickedListener = l;
    }

    public void setOnCardStackStateChangeListener(OnCardStackStateChangeListener l) {
        mOnCardStackStateChangeListener = l;
    }

    public void setOnCardDismissedListener(OnCardDismissedListener l) {
        mCardDismissedListener = l;
    }

    private void invokeOnCardDismissed(View v, int index) {
        if (mCardDismissedListener != null) {
            LayoutParams params = (LayoutParams) v.getLayoutParams();
            // params.adapterPosition is passed straight to getItemId, so a listener call assumes
            // an adapter is still set.
            mCardDismissedListener.onCardDismissed(v, params.adapterPosition, index, mListAdapter.getItemId(params.adapterPosition));
        }
    }

    private void invokeOnCardClicked(View v, int index) {
        if (mCardClickedListener != null) {
            LayoutParams params = (LayoutParams) v.getLayoutParams();
            mCardClickedListener.onCardClicked(v, params.adapterPosition, index, mListAdapter.getItemId(params.adapterPosition));
        }
    }

    private void invokeOnCardMovedToFront(View v) {
        if (mCardClickedListener != null) {
            LayoutParams params = (LayoutParams) v.getLayoutParams();
            mCardClickedListener.onCardMovedToFront(v, params.adapterPosition, mListAdapter.getItemId(params.adapterPosition));
        }
    }

    public void setAdapter(ListAdapter adapter) {
        if (mListAdapter != null) {
            mListAdapter.unregisterDataSetObserver(mDataSetObserver);
        }

        mListAdapter = adapter;
        if (mListAdapter != null) {
            mListAdapter.registerDataSetObserver(mDataSetObserver);
        }

        // The children are rebuilt from scratch and the offsets recomputed before layout, because
        // onLayout only reads LayoutParams.top.
        initAllChildren();
        if (isInExpandedState()) {
            setupChildExpandedOffsets();
        } else {
            setupChildContractedOffsets();
        }
        requestLayout();
    }

    /**
     * Iterates the adapter and creates the wrapping views
     */
    private void initAllChildren() {
        removeAllViews();
        if (mListAdapter == null) {
            return;
        }
        // Each wrapper records which element of the list adapter it is associated to.
        int totalChildCount = mListAdapter.getCount();
        // Adapter items are walked from last to first and each is appended, so adapter position 0
        // ends up as the last child, which is the front of the stack.
        for (int i = totalChildCount - 1; i >= 0; i--) {
            View childView = mListAdapter.getView(i, null, this);
            if (childView != null) {
                ViewGroup.LayoutParams childParams = childView.getLayoutParams();
                if (childParams == null) {
                    childView.setLayoutParams(generateDefaultLayoutParams());
                }

                // Wrap the client view within a CardWrapper inside the CardStackView
                ViewGroup wrapper = wrapViewInCard(i, childView);

                // We add it to the Super class to avoid the addView check we are doing on CardStackView#addView
                super.addView(wrapper);
            }
        }
    }

    private ViewGroup wrapViewInCard(int index, View original) {
        // Just in case the client fails to clean up their own mess ;)
        if (original.getParent() != null) {
            ((ViewGroup) original.getParent()).removeView(original);
        }

        CardWrapper wrapper = new CardWrapper(getContext(), mPaddingLeft, mPaddingRight);
        LayoutParams wrapperParams = new LayoutParams(original.getLayoutParams());
        wrapper.setLayoutParams(wrapperParams);
        wrapper.addView(original);

        wrapperParams.adapterPosition = index;
        wrapperParams.isInvalidated = false;
        wrapperParams.viewType = mListAdapter.getItemViewType(index);
        // dataId is only filled in when the adapter reports stable ids. Otherwise it keeps its
        // default of 0.
        if (mListAdapter.hasStableIds()) {
            wrapperParams.dataId = mListAdapter.getItemId(index);
        }

        return wrapper;
    }

    private void refreshChildViews() {
        // Mark all items invalid
        for (int i = 0; i < getChildCount(); i++) {
            ((LayoutParams) getChildAt(i).getLayoutParams()).isInvalidated = true;
        }

        // Now process the underlying adapter to track which items were removed, added, etc
        if (mListAdapter.hasStableIds()) {
            refreshItemsWithStableId();
        } else {
            refreshItemsWithUnstableId();
        }

        // If something is still invalid, it no longer exists so remove it from the backing cache
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            LayoutParams childParams = (LayoutParams) child.getLayoutParams();
            if (childParams.isInvalidated) {
                removeViewAt(i);
            }
        }

        // Reorder the views properly
        if (isInExpandedState()) {
            setupChildExpandedOffsets();
        } else {
            setupChildContractedOffsets();
        }
        requestLayout();
    }

    private boolean isInExpandedState() {
        // With fewer than MIN_CARD_COUNT_FOR_CONTRACTION cards, the stack is always treated as
        // expanded, whatever the flag says.
        return mIsStackExpanded || getChildCount() < MIN_CARD_COUNT_FOR_CONTRACTION;
    }

    /**
     * Iterates the currently backed views and their associated items,  looking to see if items have
     * moved, changed, or been removed and updates accordingly.  Internally we track the adapter
     * position of each item.
     */
    private void refreshItemsWithUnstableId() {
        int childCount = getChildCount();
        Hashtable<Integer, Integer> previousPositionsTable = new Hashtable<Integer, Integer>();
        ArrayList<Integer> newItemsList = new ArrayList<Integer>();
        for (int i = 0; i < childCount; i++) {
            LayoutParams childParams = (LayoutParams) getChildAt(i).getLayoutParams();
            childParams.isInvalidated = true;
            // Adapter positions map to child indices. Duplicate positions keep only the last child
            // seen.
            previousPositionsTable.put(childParams.adapterPosition, i);
        }

        // Loop through what the adapter is telling us
        int adapterCount = mListAdapter.getCount();
        for (int i = 0; i < adapterCount; i++) {
            int itemViewType = mListAdapter.getItemViewType(i);
            // If the row already existed, just call the adapter back to get the view re-populated
            if (previousPositionsTable.containsKey(i)) {
                int childIndex = previousPositionsTable.get(i);
                CardWrapper wrapper = (CardWrapper) getChildAt(childIndex);
                LayoutParams params = (LayoutParams) wrapper.getLayoutParams();
                if (params.viewType == itemViewType) {
                    mListAdapter.getView(i, wrapper.getView(), this);
                    params.isInvalidated = false;
                } else {
                    // View type mismatch (could it arrive here?)
                    View itemView = mListAdapter.getView(i, null, this);
                    View wrappedView = wrapViewInCard(i, itemView);
                    // The child at the same index is replaced so that the stack order is kept.
                    super.removeViewAt(childIndex);
                    super.addView(wrappedView, childIndex);

                }
            } else {
                // Collect all the items that are new, there could be multiple
                newItemsList.add(i);
            }
        }
        addNewAdapterViewsToBackOfStack(newItemsList);
    }

    /**
     * Iterates the currently backed views and their associated items, looking to see if items have
     * moved, changed, or been removed and updates accordingly. This assumes the items IDs are stable
     * and we notice changes (additions, removals, etc) to avoid what would be unnecessary work
     * by the adapter.
     */
    private void refreshItemsWithStableId() {
        int childCount = getChildCount();
        Hashtable<Long, Integer> previousPositionsTable = new Hashtable<Long, Integer>();
        ArrayList<Integer> newItemsList = new ArrayList<Integer>();
        for (int i = 0; i < childCount; i++) {
            LayoutParams childParams = (LayoutParams) getChildAt(i).getLayoutParams();
            childParams.isInvalidated = true;
            // Keyed by item id. Children sharing an id collapse to a single entry, and the other
            // children stay invalid and are removed or recycled.
            previousPositionsTable.put(childParams.dataId, i);
        }

        // Loop through what the adapter is telling us
        int adapterCount = mListAdapter.getCount();
        for (int i = 0; i < adapterCount; i++) {
            long itemId = mListAdapter.getItemId(i);
            int itemViewType = mListAdapter.getItemViewType(i);
            // If the row already existed, just call the adapter back to get the view re-populated
            if (previousPositionsTable.containsKey(itemId)) {
                int childIndex = previousPositionsTable.get(itemId);
                CardWrapper convertView = (CardWrapper) getChildAt(childIndex);
                LayoutParams params = (LayoutParams) convertView.getLayoutParams();
                if (params.viewType == itemViewType) {
                    mListAdapter.getView(i, convertView.getView(), this);
                    params.isInvalidated = false;
                    // The item may have moved in the adapter, so its position is stored again.
                    params.adapterPosition = i;
                } else {
                    // View Type mismatch (could it arrive here?)
                    View itemView = mListAdapter.getView(i, null, this);
                    View wrappedView = wrapViewInCard(i, itemView);
                    // The child at the same index is replaced so that the stack order is kept.
                    super.removeViewAt(childIndex);
                    super.addView(wrappedView, childIndex);

                }
            } else {
                // Collect all the items that are new, there could be multiple
                newItemsList.add(i);
            }
        }
        addNewAdapterViewsToBackOfStack(newItemsList);
    }

    /**
     * When an adapter advertises changes, we key off the previous state to ensure we do not
     * unnecessarily recreate views on the adapter.  The newly added items to the adapter are added
     * to the bottom of the stack to allow a nice animation insertion at the front of the stack.
     *
     * @param newItemsList the list of new items
     */
    private void addNewAdapterViewsToBackOfStack(ArrayList<Integer> newItemsList) {
        // Add all our new items with no offsets
        int newItemsCount = newItemsList.size();
        for (int i = 0; i < newItemsCount; i++) {
            int adapterPosition = newItemsList.get(i);
            // Invalidated children of a matching view type are rebound rather than recreated.
            // Because the lookup takes the first invalidated child, a recycled card must be marked
            // valid before the next lookup.
            CardWrapper newChild = (CardWrapper) getInvalidatedChildWithViewType(mListAdapter.getItemViewType(adapterPosition));
            if (newChild != null) {
                // a recycled view...  remove and let adapter rebind it
                removeView(newChild);
                mListAdapter.getView(adapterPosition, newChild.getView(), this);
                LayoutParams params = (LayoutParams) newChild.getLayoutParams();
                params.isInvalidated = false;
                params.adapterPosition = adapterPosition;
                if (mListAdapter.hasStableIds()) {
                    params.dataId = mListAdapter.getItemId(adapterPosition);
                }
                // Index 0 is the back of the stack, so new cards enter behind the existing ones.
                super.addView(newChild, 0);
            } else {
                // a true new view... insert it at the back
                View newView = mListAdapter.getView(adapterPosition, null, this);
                View wrappedView = wrapViewInCard(adapterPosition, newView);
                super.addView(wrappedView, 0);
            }
        }
    }

    private View getInvalidatedChildWithViewType(int itemViewType) {
        View view;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            view = getChildAt(i);
            LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
            if (layoutParams.isInvalidated && layoutParams.viewType == itemViewType) {
                return view;
            }
        }
        return null;
    }

    /**
     * Based on the number of children we should perform a different layout.
     *
     * @param childCount the number of cards to position
     * @return an array of floats describing the relative top position for each child
     */
    private float[] calculateCardPostions(int childCount) {
        // Fewer than MIN_CARD_COUNT_FOR_CONTRACTION cards are always laid out expanded, with one
        // full overlap between each card.
        if (childCount < MIN_CARD_COUNT_FOR_CONTRACTION) {
            return calculateExpandedCardPositions(childCount);
        } else {
            return calculateContractedCardPositions(childCount);
        }
    }

    private float[] calculateExpandedCardPositions(int childCount) {
        float cardPositions[];
        if (childCount == 0) {
            cardPositions = new float[0];
        } else {
            cardPositions = new float[childCount];
            for (int i = 0; i < childCount; i++) {
                cardPositions[i] = i * mMaxOverlapHeight;
            }
        }
        return cardPositions;
    }

    private float[] calculateContractedCardPositions(int childCount) {
        float cardPositions[];
        if (childCount == 0) {
            cardPositions = new float[0];
        } else {
            cardPositions = new float[childCount];
            if (childCount > 1) {
                // Distribute the available space over the number of cards
                int displayedCardsHeight = (mMaxCollapsedSpace - mMaxCollapsedOverlapSpace);
                // Integer division spreads the collapsed space over the gaps between cards. For
                // example, 100px of space over 5 cards gives gaps of 25px, so the cards sit at 0,
                // 25, 50, 75. Any remainder is dropped.
                int proportionalSpace = displayedCardsHeight / (childCount - 1);

                // Allocate evenly available space to the contracted cards
                int offset = 0;
                for (int i = 0; i < childCount - 1; i++) {
                    cardPositions[i] = offset;
                    offset += proportionalSpace;
                }
                // The final offset just needs to adjust to fit the space now that it's settled
                offset -= proportionalSpace;
                offset += mMaxCollapsedOverlapSpace;
                cardPositions[childCount - 1] = offset; // final card
            } else {
                // A single card sits at the top
                cardPositions[childCount - 1] = 0; // first and final card
            }
        }
        return cardPositions;
    }

    /**
     * When our state is contracted, we need to manually position our children at the appropriate
     * offsets to achieve the appearance of a contracted card set.
     */
    private void setupChildContractedOffsets() {
        int childCount = getChildCount();
        float[] cardPositions = calculateContractedCardPositions(childCount);

        // Now apply the top positioning for our cards
        for (int i = 0; i < cardPositions.length; i++) {
            View child = getChildAt(i);
            LayoutParams childParams = (LayoutParams) child.getLayoutParams();
            if (childParams != null) {
                childParams.top = Math.round(cardPositions[i]);
            }
        }

        // The scrollable height reaches down to the bottom of the last card in the stack.
        int scrollableHeight = 0;
        // With no children, index -1 returns null and the scrollable height stays 0.
        View lastChild = getChildAt(cardPositions.length - 1);
        if (lastChild != null) {
            scrollableHeight = Math.round(lastChild.getHeight() + cardPositions[cardPositions.length - 1]);
        }
        setVirtualMeasuredDimensions(getWidth(), scrollableHeight);
    }

    /**
     * When our state is expanded, we need to manually position our children at the appropriate
     * offsets to achieve the appearance of an expanded card set.
     */
    private void setupChildExpandedOffsets() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            LayoutParams childParams = ((LayoutParams) child.getLayoutParams());
            childParams.top = i * mMaxOverlapHeight;
        }

        // The scrollable height reaches down to the bottom of the last card in the stack.
        int scrollableHeight = 0;
        View lastChild = getChildAt(childCount - 1);
        if (lastChild != null) {
            scrollableHeight = lastChild.getHeight() + (childCount - 1) * mMaxOverlapHeight;
        }
        setVirtualMeasuredDimensions(getWidth(), scrollableHeight);
    }

    // Returns the alpha to use for the provided child based on the horizontal offset of the touch.
    // The further the distance from the center, the smaller the alpha.
    private float calculateChildAlpha(View child) {
        float childTranslationX = ViewHelper.getTranslationX(child);
        // The alpha falls linearly with horizontal drag. A card dragged halfway across the width
        // gets alpha 0.5.
        return (getWidth() - Math.abs(childTranslationX)) / getWidth();
    }

    @Override
    public void addView(View child) {
        throw new IllegalStateException("An adapter must be used to add views.");
    }

    /**
     * Coordinates an animation of a child view which is triggered as a result of
     * a dismissal swipe gesture.
     *
     * @param v the view to animate.
     */
    private void startDismissAnimation(final View v) {
        AnimatorSet animatorSet = new AnimatorSet();
        float translation = ViewHelper.getTranslationX(v);
        float translationProposed;

        // The card leaves toward the side it was dragged, and a drag of exactly 0 goes left. The
        // target is one full view width, enough to move it off screen.
        if (translation > 0) {
            translationProposed = getWidth();
        } else {
            translationProposed = getWidth() * -1;
        }

        AnimatorSet translateAnimatorSet = new AnimatorSet();

        float currentAlpha = ViewHelper.getAlpha(v);
        Animator alphaAnim = ObjectAnimator.ofFloat(v, "Alpha", currentAlpha, 0);
        Animator translateAnim = ObjectAnimator.ofFloat(v, "TranslationX", translation, translationProposed);
        translateAnimatorSet.playTogether(alphaAnim, translateAnim);

        float alpha = (getWidth() - Math.abs(translation)) / getWidth();
        // The further the card is already dragged, the shorter the exit. At half the width the
        // exit takes 100ms.
        translateAnimatorSet.setDuration(Math.round(SWIPE_SNAPBACK_DURATION * alpha));
        if (isInExpandedState()) {
            // If we're in an expanded state, we just use a linear "slide up" into position
            animatorSet.playSequentially(translateAnimatorSet, buildSlideUpAnimatorSet(v));
        } else {
            // If we're in the contracted state, we actively redistribute the cards in our
            // dynamic space
            animatorSet.playSequentially(translateAnimatorSet, buildRedistributionAnimatorSet(v));
        }
        animatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsAnimating = true;
                mIsFlinging = true;
                invalidate();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimating = false;
                mIsFlinging = false;
                mCardSwipeIndex = -1;
                // The listener is called before removeView so that indexOfChild still gives the
                // card's index.
                invokeOnCardDismissed(v, indexOfChild(v));
                removeView(v);
                if (isInExpandedState()) {
                    setupChildExpandedOffsets();
                } else {
                    setupChildContractedOffsets();
                }
                requestLayout();
                // After an animation finishes, check to see if there are any pending changes.
                checkForPendingActions();
            }
        });

        animatorSet.start();
    }

    /**
     * Builds up an animation to redistribute the cards in the contracted state (typically after a
     * dismiss).
     *
     * @param skipChild the child view to skip.
     * @return the <code>Animator</code> to apply on the children.
     */
    private Animator buildRedistributionAnimatorSet(final View skipChild) {
        AnimatorSet redistributionAnimatorSet = new AnimatorSet();

        int skipIndex = indexOfChild(skipChild);

        int childCount = getChildCount();
        // The positions are computed for the stack as it will be without the dismissed card.
        // offsetIndex walks them in order, skipping that card.
        float[] nextCardPositions = calculateCardPostions(childCount - 1);

        int offsetIndex = 0;
        for (int i = 0; i < childCount; i++) {
            if (skipIndex != i) {
                CardWrapper childToAnimate = (CardWrapper) getChildAt(i);

                // Translations are relative to each card's current card top, and onLayout later
                // resets them once the new tops are in LayoutParams.
                float yTranslationProposed = nextCardPositions[offsetIndex] - childToAnimate.getCardTop();

                redistributionAnimatorSet.playTogether(ObjectAnimator.ofFloat(childToAnimate, "translationY", 0, yTranslationProposed));
                offsetIndex++;
            }
        }
        return redistributionAnimatorSet;
    }

    /**
     * Applies a "snapback" animation on the provided view.
     *
     * @param v the view to reset back to "default" position/alpha.
     */
    private void startSwipeSnapBackAnimation(final View v) {
        float translation = ViewHelper.getTranslationX(v);
        float alpha = ViewHelper.getAlpha(v);
        AnimatorSet set = new AnimatorSet();

        set.playTogether(
                ObjectAnimator.ofFloat(v, "translationX", translation, 0),
                ObjectAnimator.ofFloat(v, "alpha", alpha, 1)
        );

        // The snap-back time is proportional to the distance left to travel. A card at rest
        // returns in 0ms.
        float fraction = (Math.abs(translation)) / getWidth();
        set.setDuration(Math.round(SWIPE_SNAPBACK_DURATION * fraction));
        set.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCardSwipeIndex = -1;
                invalidate();
                checkForPendingActions();
            }
        });
        set.start();
    }

    /**
     * Builds up an animation to slide up the children cards into their layout position
     *
     * @param skipChild the child view to skip.
     * @return the <code>AnimatorSet</code> to apply on the children.
     */
    private AnimatorSet buildSlideUpAnimatorSet(final View skipChild) {
        AnimatorSet cardSlideUpSet = new AnimatorSet();
        int skipChildIndex = indexOfChild(skipChild);
        int childCount = getChildCount();

        for (int i = skipChildIndex + 1; i < childCount; i++) {
            final View child = getChildAt(i);
            // Each card below the dismissed one moves to the top of the child just before it,
            // closing the gap one slot at a time.
            View previousChild = getChildAt(i - 1);
            float curYTranslation = child.getTop();
            float yTranslationProposed = previousChild.getTop() - curYTranslation;

            cardSlideUpSet.playTogether(
                    ObjectAnimator.ofFloat(child, "translationY", 0, yTranslationProposed)
            );
        }
        return cardSlideUpSet;
    }

    /**
     * Starts the expand animation based on the current card layout
     */
    private void startExpandAnimation() {
        final int childCount = getChildCount();
        // Start the animation with the top card
        int topPosition = 0;
        AnimatorSet animatorSet = new AnimatorSet();
        for (int i = 0; i < childCount; i++) {
            final CardWrapper child = (CardWrapper) getChildAt(i);
            float curTop = child.getCardTop();
            // Each card moves from its current card top to a multiple of mMaxOverlapHeight,
            // matching setupChildExpandedOffsets.
            float offset = topPosition - curTop;
            topPosition += mMaxOverlapHeight;

            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(child, "translationY", 0, offset);
            animatorSet.playTogether(objectAnimator);
        }
        animatorSet.setDuration(EXPAND_DURATION);
        animatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsAnimating = true;
                invalidate();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimating = false;
                mIsStackExpanded = true;
                setupChildExpandedOffsets();
                invokeOnCardStackExpanded();
                requestLayout();
                invalidate();
                // After an animation finishes, check to see if there are any pending changes.
                checkForPendingActions();
            }
        });
        animatorSet.start();
    }

    /**
     * Notifies the listeners that the stack has expanded
     */
    private void invokeOnCardStackExpanded() {
        if (mOnCardStackStateChangeListener != null) {
            mOnCardStackStateChangeListener.onCardStackExpanded(this);
        }
    }

    /**
     * Notifies the listeners that the stack has contracted
     */
    private void invokeOnCardStackContracted() {
        if (mOnCardStackStateChangeListener != null) {
            mOnCardStackStateChangeListener.onCardStackContracted(this);
        }
    }

    /**
     * Builds and starts the animations needed for us to shuffle the card to the front of the stack
     *
     * @param v the card to move to the front
     */
    private void startShuffleAnimation(final View v) {
        final int childIndex = indexOfChild(v);
        AnimatorSet animatorSet = new AnimatorSet();
        int childCount = getChildCount();
        float[] cardPositions = calculateCardPostions(childCount);
        int childOffsetIndex = 0;
        for (int i = 0; i < cardPositions.length; i++) {
            // The other cards take the first slots in order. The tapped card takes the last slot,
            // the front. This relies on the loop skipping exactly one index.
            if (i != childIndex) {
                CardWrapper child = (CardWrapper) getChildAt(i);
                float yTranslationProposed = cardPositions[childOffsetIndex] - child.getCardTop();
                animatorSet.playTogether(ObjectAnimator.ofFloat(child, "translationY", 0, yTranslationProposed));
                childOffsetIndex++;
            }
        }


        float yTranslationFinalProposed
                = cardPositions[cardPositions.length - 1]
                - ((CardWrapper) v).getCardTop();
        animatorSet.playTogether(ObjectAnimator.ofFloat(v, "translationY", 0, yTranslationFinalProposed));

        animatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsAnimating = true;
                // Move the selected view to the end of the layout
                removeView(v);
                CardStackView.super.addView(v);
                invalidate();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimating = false;
                mIsStackExpanded = false;
                if (getChildCount() < MIN_CARD_COUNT_FOR_CONTRACTION) {
                    setupChildExpandedOffsets();
                } else {
                    setupChildContractedOffsets();
                }
                requestLayout();
                View frontChild = getChildAt(getChildCount() - 1);
                invokeOnCardMovedToFront(frontChild);
                invokeOnCardStackContracted();
                invalidate();
                // After an animation finishes, check to see if there are any pending changes.
                checkForPendingActions();
            }
        });
        animatorSet.setStartDelay(ANIMATION_DELAY);
        // A tap on a card whose stack is expanded moves that card to the front and contracts the
        // stack. In the contracted state this branch is reached only from another path, and the
        // shorter duration is used.
        if (isInExpandedState()) {
            animatorSet.setDuration(SHUFFLE_DURATION);
        } else {
            animatorSet.setDuration(SINGLE_CARD_SHUFFLE_DURATION);
        }

        animatorSet.start();
    }

    /**
     * If there any pending changes as a result of an adapter change, we'll process them as soon as
     * our animations are complete.
     */
    private void checkForPendingActions() {
        // A refresh takes priority over a removal and covers it, since it rebuilds the cards from
        // the adapter as it is now.
        if (mIsPendingRefresh) {
            mIsPendingRefresh = false;
            mIsPendingViewRemoval = false;
            refreshChildViews();
        } else if (mIsPendingViewRemoval) {
            mIsPendingViewRemoval = false;
            removeAllViews();
        }
    }

    /**
     * Returns the hit card (if any) for the coordinates provided.
     *
     * @param x the horizontal coordinate within this view.
     * @param y the vertical coordinate within this view.
     * @return the {@code View} for the hit testing, otherwise <code>null</code>.
     */
    private View getHitCard(int x, int y) {
        int childCount = getChildCount();
        Rect hit = new Rect();
        for (int i = 0; i < childCount; i++) {
            getChildHitRect(hit, i);
            if (hit.contains(x, y)) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private void getChildHitRect(Rect rect, int i) {
        View card = getChildAt(i);
        if (card != null) {
            rect.top = card.getTop() - getScrollY();
            rect.left = card.getLeft();
            rect.right = card.getRight();
            // If it's anything other than the final card in the list, only use the displayable
            // height to allow interactions.  The remaining cards beneath it can only use the
            // displayable space.
            if (i < getChildCount() - 1) {
                // Only use the host card displayable height
                View nextSibling = getChildAt(i + 1);
                rect.bottom = nextSibling.getTop() - getScrollY();
            } else {
                // This is the final card, expand to include it all
                rect.bottom = card.getBottom() - getScrollY();
            }
        }
    }

    protected boolean onInterceptDownEvent(MotionEvent e) {
        Rect lastCardChildHit = new Rect();
        getChildHitRect(lastCardChildHit, getChildCount() - 1);

        // The area above the front card covers the visible strips of the back cards. The front
        // card itself is intercepted only while the stack is expanded.
        Rect collapsedStackHit = new Rect(lastCardChildHit);
        collapsedStackHit.bottom = lastCardChildHit.top;
        collapsedStackHit.top = -getScrollY();


        return (collapsedStackHit.contains(Math.round(e.getX()), Math.round(e.getY()))
                || (mIsStackExpanded && lastCardChildHit.contains(Math.round(e.getX()), Math.round(e.getY()))));

    }

    protected boolean onSingleTap(MotionEvent e) {
        boolean result = false;
        View hitCard = getHitCard(Math.round(e.getX()), Math.round(e.getY()));
        if (hitCard != null && !mIsAnimating) {
            mDisableDrawOptimisations = false;
            int index = indexOfChild(hitCard);
            if (isInExpandedState()) {
                startShuffleAnimation(hitCard);
            } else {
                // In the contracted state, a tap on the front card is a click and is passed on to
                // the card. A tap on any other card expands the stack instead.
                if (index == getChildCount() - 1) {
                    invokeOnCardClicked(hitCard, index);
                    hitCard.onTouchEvent(e);
                } else {
                    startExpandAnimation();
                }
            }

            result = true;
        }
        return result;
    }

    protected void onTouchEventUp(MotionEvent e) {
        // A swipe already flinging has its own dismiss animation running, so the release is
        // ignored.
        if (mIsSwiping && !mIsFlinging) {
            View child = getChildAt(mCardSwipeIndex);
            float x = e.getX();

            int dismissActivationStartEdge = mDismissActivationEdge;
            int dismissActivationEndEdge = getWidth() - mDismissActivationEdge;

            // If the touch is released between the activation edges we snap back, otherwise we
            // animate off screen.
            if (x > dismissActivationStartEdge && x < dismissActivationEndEdge) {
                // We haven't reached the start or end edge, we need to reset (since we're set to 0)
                startSwipeSnapBackAnimation(child);
            } else {
                startDismissAnimation(child);
            }
        }
        mIsSwiping = false;
    }

    protected boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean result = true;
        if (mIsSwiping) {
            View chosenCard = getChildAt(mCardSwipeIndex);
            float newTranslation = ViewHelper.getTranslationX(chosenCard) - distanceX;
            ViewHelper.setTranslationX(chosenCard, newTranslation);
            ViewHelper.setAlpha(chosenCard, calculateChildAlpha(chosenCard));
            invalidate();
        } else {
            // A swipe starts only when the horizontal movement outweighs the vertical, leaving
            // vertical scrolls to the parent.
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                View hitCard = getHitCard(Math.round(e1.getX()), Math.round(e1.getY()));
                if (hitCard != null) {
                    mIsSwiping = true;
                    float newTranslation = ViewHelper.getTranslationX(hitCard) - distanceX;
                    mCardSwipeIndex = indexOfChild(hitCard);
                    ViewHelper.setTranslationX(hitCard, newTranslation);
                    ViewHelper.setAlpha(hitCard, calculateChildAlpha(hitCard));
                    invalidate();
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = true;
        if (!mIsAnimating) {
            if (Math.abs(velocityX) > Math.abs(velocityY) && Math.abs(velocityX) > MIN_DISMISS_VELOCITY) {
                // An ongoing swipe keeps its card. Otherwise the card is hit-tested using the down
                // x and the current y.
                View hitCard = mCardSwipeIndex != -1
                        ? getChildAt(mCardSwipeIndex)
                        : getHitCard(Math.round(e1.getX()), Math.round(e2.getY()));
                if (hitCard != null) {
                    startDismissAnimation(hitCard);
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Custom LayoutParams
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        // Vertical offset of the card within the stack.
        private int top = 0;

        private int adapterPosition = -1;
        private boolean isInvalidated;
        private int viewType;
        private long dataId;

        /**
         * {@inheritDoc}
         */
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * {@inheritDoc}
         */
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        /**
         * {@inheritDoc}
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

    }

}
