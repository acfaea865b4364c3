/*
 * Maps a sport id to an icon drawable. The constructor records each id's position in the sport_ids
 * array, and lookups read the resource id at that same position in sport_icons, so the two
 * resource arrays must list sports in the same order.
 */
package com.torbezo.sportingpulse.lib;

import android.content.Context;
import android.content.res.TypedArray;

import com.torbezo.sportingpulse.R;

import java.util.Hashtable;

public class SportIconLookup {
	
	private TypedArray mSportIconArray;
	private Hashtable<Integer, Integer> mIconLookupTable = new Hashtable<Integer, Integer>();
	
	public SportIconLookup(Context context)
	{		
		int[] sportIdArray = context.getResources().getIntArray(R.array.sport_ids);
		
		for (int i = 0; i < sportIdArray.length; ++i)
		{
			int sportId = sportIdArray[i];
			// If an id appears twice in sport_ids, its last position wins.
			mIconLookupTable.put(sportId, i);						
		}
		
		mSportIconArray = context.getResources().obtainTypedArray(R.array.sport_icons);
	}
	
	public int lookupSportIconResId(int sportId)
	{
		Integer index = mIconLookupTable.get(sportId);
				
		// An id absent from sport_ids gives a null index, which gets the blank icon.
		if (index == null)
		{
			return R.drawable.ic_blanksport;
		}
		return mSportIconArray.getResourceId(index, R.drawable.ic_blanksport);			
	}
}
