/*
 * Shows a fixed set of views, given directly or inflated from a layout, as list items; each item
 * returns its own stored view, and each view has its own view type. Views whose visibility is GONE
 * are left out of the count and skipped when a position is mapped to a view. All views must be
 * added before the type count is first read, because that count equals the number of stored views
 * and the first read locks the list.
 */
package com.torbezo.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewAdapter extends BaseAdapter {
    /**
     * Set by the first getViewTypeCount call; after that, addView throws.
     */
    private boolean mHasViewTypesBeenCalled = false;
    private List<View> mViewList = new ArrayList<View>();
    /**
     * Runs parallel to mViewList: entry k is the enabled flag of view k.
     */
    private List<Boolean> mIsEnabledList = new ArrayList<Boolean>();

    public ViewAdapter() {}

    public ViewAdapter(View view, boolean isEnabled) {
        this();
        addView(view, isEnabled);
    }

    public ViewAdapter(Context context, int resource, boolean isEnabled) {
        this();
        addView(context, resource, isEnabled);
    }

    public void addView(View view) {
        addView(view, true);
    }

    public void addView(Context context, int resource) {
        addView(context, resource, true);
    }

    public void addView(View view, boolean isEnabled) {
        if (mHasViewTypesBeenCalled) {
            throw new RuntimeException("Cannot add a view after setAdapter has been called");
        }

        mViewList.add(view);
        mIsEnabledList.add(Boolean.valueOf(isEnabled));
        // Observers, such as a MergeAdapter holding this adapter, recount after each added view.
        notifyDataSetChanged();
    }

    public void addView(Context context, int resource, boolean isEnabled) {
        if (mHasViewTypesBeenCalled) {
            throw new RuntimeException("Cannot add a view after setAdapter has been called");
        }

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with no parent, so it is not attached to any layout.
        mViewList.add(li.inflate(resource, null));
        mIsEnabledList.add(Boolean.valueOf(isEnabled));
        notifyDataSetChanged();
    }

    /**
     * indexOf finds the first equal view, so a view added twice always gets the flag of its first
     * entry.
     */
    @Override
    public boolean isEnabled(int position) {
        // The flag belongs to the view shown at this position, which skips GONE views.
        return mIsEnabledList.get(mViewList.indexOf(getView(position, null, null)));
    }


    @Override
    public int getCount() {
        int count = 0;
        for (View v : mViewList) {
            if (v.getVisibility() != View.GONE) {
                count++;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) { return mViewList.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View theView;
        int index = 0;
        // Walks the views from the first, skipping GONE ones, to the i-th visible view; the walk
        // stops at the last view even if that view is GONE.
        do {
            // Example: with views A (GONE), B and C and i = 1, A is skipped without touching i, B
            // takes i from 1 to 0, and C fails i-- > 0 and is returned.
            theView =  mViewList.get(index++);
        } while ((theView.getVisibility() == View.GONE || i-- > 0) && index < mViewList.size());
        // The stored view itself is returned, and convertView and the parent are not used; an
        // empty list throws on the first get.
        return theView;
    }

    @Override
    public int getViewTypeCount() {
        mHasViewTypesBeenCalled = true;
        // Each stored view, GONE or not, counts as one type.
        return mViewList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The position serves as the type, so each visible position has its own type below the
        // type count.
        return position;
    }
}
