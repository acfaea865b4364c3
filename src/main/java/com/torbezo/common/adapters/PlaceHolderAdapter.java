package com.torbezo.common.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * An empty section that holds a MergeAdapter position until its data is available, when
 * MergeAdapter.replaceAdapter puts the real adapter in its place.
 */
public class PlaceHolderAdapter extends BaseAdapter {

	@Override
	public int getCount() {
		// No rows, so this section takes no MergeAdapter positions until replaceAdapter puts a
		// real adapter in.
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Not reached while the count is zero.
		return null;
	}
}
