/*
 * Turns a cursor of search results into list rows that each show one name. newView inflates the
 * global search row, hides its second text field and keeps the name view in a holder set as the
 * row's tag. bindView reads that tag back and fills the name from the column the subclass gives
 * through getNameFieldIndex.
 */
package com.torbezo.sportingpulse.lib;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbezo.sportingpulse.R;

public abstract class SearchCursorAdapter extends CursorAdapter {
	
	private static class SearchResultHolder
	{		
		private TextView name;	
	}

	public SearchCursorAdapter(Context context, Cursor cursor) {
		// Passing false leaves auto-requery off.
		super(context, cursor, false);
	}

	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.globalsearch_row_view, parent, false);
				
		SearchResultHolder holder = new SearchResultHolder();				
		holder.name = (TextView) v.findViewById(R.id.textViewName);
		TextView compName = (TextView) v.findViewById(R.id.textViewCompName);
		// INVISIBLE rather than GONE, so the hidden field still keeps its space in the row layout.
		compName.setVisibility(View.INVISIBLE);
		
		v.setTag(holder);
		
		return v;
	}

	public void bindView(View view, Context context, Cursor cursor)
	{		
		SearchResultHolder resultHolder = (SearchResultHolder) view.getTag();		
		resultHolder.name.setText(cursor.getString(getNameFieldIndex()));
	}
	
	public abstract int getNameFieldIndex();
}
